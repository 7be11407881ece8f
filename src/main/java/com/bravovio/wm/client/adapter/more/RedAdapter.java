/*
 * Shows MoreRed.ReaData.RedList entries as rows. Each row shows a signed amount with a currency
 * symbol, a formatted creation time and the entry's explain text. The adapter keeps the caller's
 * list itself, so a null list makes getCount throw.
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
import com.bravovio.wm.client.bean.result.MoreRed;
import com.bravovio.wm.client.util.TimeStringUtil;

import java.util.List;

public class RedAdapter extends BaseAdapter {
	private Context mContext;
	private List<MoreRed.ReaData.RedList> list;
	private ListView mlistView;

	public RedAdapter(Context context, List<MoreRed.ReaData.RedList> list, ListView mlistView) {
		this.mContext = context;
		this.mlistView = mlistView;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MoreRed.ReaData.RedList getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_red, null);
			holder.red_time = (TextView) convertView.findViewById(R.id.red_time);
			holder.red_amoney = (TextView) convertView
					.findViewById(R.id.red_amoney);
			holder.red_name = (TextView) convertView.findViewById(R.id.red_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MoreRed.ReaData.RedList item = getItem(position);
		// Types 1 and 3 show as additions ("+", red_org), and type 2 as a deduction ("-", black).
		// Currency 1 uses "¥"; currencies 2 and 3 use "$". So type 2, currency 3, money 5 gives "$
		// -5", and type 1, currency 1 gives "¥ +5" with a single space.
		if (item.type == 1||item.type == 3) {
			if (item.currency == 1) {
				holder.red_amoney
						.setText("¥" + " +" + item.money);
				holder.red_amoney.setTextColor(mContext.getResources().getColor(
						R.color.red_org));
			} else if(item.currency == 2||item.currency == 3){
				holder.red_amoney
						.setText("$"+"  +" + item.money);
				holder.red_amoney.setTextColor(mContext.getResources().getColor(
						R.color.red_org));
			}
			
		} else if (item.type == 2) {
			if (item.currency == 1) {
				holder.red_amoney.setText("¥" + 
						"  -" + item.money);
				holder.red_amoney.setTextColor(mContext.getResources().getColor(
						R.color.black));
			} else if(item.currency == 2|| item.currency == 3){
				holder.red_amoney.setText("$" + 
						"  -" + item.money);
				holder.red_amoney.setTextColor(mContext.getResources().getColor(
						R.color.black));
			}
		}

		// createTime is converted by stringTostring3, and the leading "" turns a null result into
		// the text "null".
		holder.red_time.setText("" + TimeStringUtil.stringTostring3(item.createTime));
		holder.red_name.setText(item.explain);
		return convertView;
	}

	/**
	 * Holds the three text views of one row, found once at inflation.
	 */
	public final class ViewHolder {
		public TextView red_amoney;
		public TextView red_name;
		public TextView red_time;
	}

}
