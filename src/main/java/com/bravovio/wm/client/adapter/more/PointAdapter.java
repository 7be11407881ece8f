/*
 * Shows a list of point changes, one row per entry, with the creation time, the reason and the
 * signed score. The adapter keeps the caller's list itself, so edits to that list appear after
 * notifyDataSetChanged.
 */
package com.bravovio.wm.client.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.MorePonit;

import java.util.List;

public class PointAdapter extends BaseAdapter {
	private Context mContext;
	private List<MorePonit.PointList> PointList; 
	private ListView mlistView;
	public PointAdapter(Context context,List<MorePonit.PointList> list, ListView mlistView){
		this.mContext = context;  
        this.mlistView = mlistView;
        // The reference is kept, not copied. A null list makes getCount throw a
        // NullPointerException.
        PointList=list;
	}
	@Override
	public int getCount() {	
		return PointList.size();
	}
	@Override
	public MorePonit.PointList getItem(int position) { 
		return PointList.get(position);
	}
	@Override
	public long getItemId(int position) {	
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_point, null);
			holder.tv_point_date = (TextView) convertView.findViewById(R.id.tv_point_date);
			holder.tv_point_value = (TextView) convertView.findViewById(R.id.tv_point_value);
			holder.tv_point_type = (TextView) convertView.findViewById(R.id.tv_point_type);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MorePonit.PointList item = getItem(position);
		holder.tv_point_date.setText(item.createTime);
		holder.tv_point_type.setText(item.reason);
		// A negative score shows in orange22 as it is: -20 gives "-20". Zero and positive scores
		// show in main_tab_black with a plus sign: 0 gives "+0" and 15 gives "+15". The colour is
		// set in both branches because recycled rows keep the last colour.
		if(item.score<0){
			holder.tv_point_value.setTextColor(mContext.getResources().getColor(R.color.orange22));
			holder.tv_point_value.setText(String.valueOf(item.score));
		}else{
			holder.tv_point_value.setTextColor(mContext.getResources().getColor(R.color.main_tab_black));
			holder.tv_point_value.setText("+"+String.valueOf(item.score));
		}
		return convertView;
	}
	private class ViewHolder{
		private TextView tv_point_date,tv_point_value,tv_point_type;
	}
}
