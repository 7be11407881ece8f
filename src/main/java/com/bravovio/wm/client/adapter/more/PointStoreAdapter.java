/*
 * Shows points-store goods, one cell per PointStroeGood. Each cell shows the good's name, a tag
 * chosen by goods type and postage mode, the remaining stock or a sold-out text, the point price,
 * and an image loaded by Universal Image Loader. The image height comes from the screen width and
 * is recomputed on every bind. The adapter keeps the caller's list itself.
 */
package com.bravovio.wm.client.adapter.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.MoreGetPointStroeGood;
import com.bravovio.wm.client.constant.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 积分商城适配器
 */
public class PointStoreAdapter extends BaseAdapter{
	private List<MoreGetPointStroeGood.PointStroeGood> GoodList; 
	private Context mContext;
	private Bitmap tempBitmap;
	public PointStoreAdapter(Context context,List<MoreGetPointStroeGood.PointStroeGood> list){
		this.mContext = context;  
        GoodList=list;
	}
	@Override
	public int getCount() { 
		return GoodList.size();
	}

	@Override
	public Object getItem(int position) {
		return GoodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null==convertView){
			holder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_point_store, null);
			holder.good=(ImageView) convertView.findViewById(R.id.iv_good);
			holder.goodName=(TextView) convertView.findViewById(R.id.tv_goodName);
			holder.state=(TextView) convertView.findViewById(R.id.adapter_pointstore_state);
			holder.surplus=(TextView) convertView.findViewById(R.id.tv_surplus);
			holder.integral=(TextView) convertView.findViewById(R.id.tv_integral);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		MoreGetPointStroeGood.PointStroeGood item=GoodList.get(position);
		
		holder.goodName.setText(item.name);
		
		// For goodsType 0 the tag depends on isPostage, and values 0, 1 and 2 each have their own
		// text and background. goodsType 1 and 2 share the bg_xuni background but use different
		// texts.
		if (item.goodsType==0) {
			if (item.isPostage == 0) {
				holder.state.setText(mContext.getResources().getString(R.string.point_baoyou));
				holder.state.setBackgroundResource(R.drawable.bg_baoyou);
			} else if (item.isPostage == 1) {
				holder.state.setText(mContext.getResources().getString(R.string.point_baoyou_no));
				holder.state.setBackgroundResource(R.drawable.bg_baoyou_no);
			} else if (item.isPostage == 2){
				holder.state.setText(mContext.getResources().getString(R.string.point_ziqu));
				holder.state.setBackgroundResource(R.drawable.bg_ziqu);
			}
		} else if (item.goodsType==1) {
			holder.state.setText(mContext.getResources().getString(R.string.point_xuni));
			holder.state.setBackgroundResource(R.drawable.bg_xuni);
		} else if (item.goodsType == 2) {
			holder.state.setText(mContext.getResources().getString(R.string.point_store_type_coupon));
			holder.state.setBackgroundResource(R.drawable.bg_xuni);
		}
		
		// Stock is shown only when surplus is at least consumptionNum. For example, surplus 3 with
		// consumptionNum 5 shows point_surplus_no; otherwise surplus is formatted into
		// point_surplus.
		if (item.surplus >= item.consumptionNum) {
			String surplus = mContext.getResources().getString(R.string.point_surplus);
			holder.surplus.setText(String.format(surplus,item.surplus));
		} else {
			holder.surplus.setText(R.string.point_surplus_no);
		}
		// point_integral is a format string that receives item.integral as its argument.
		String integral=mContext.getResources().getString(R.string.point_integral);
		holder.integral.setText(String.format(integral, item.integral));
		
		// The image fills the parent's width, and its height is half the screen width minus 8 px.
		// A 1080 px wide screen gives 540 - 8 = 532 px.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth/2-8);
		holder.good.setLayoutParams(params);
		
		// A null or blank logo still calls displayImage, with a null URI. The loader then applies
		// what options2 sets for an empty URI, instead of leaving the recycled view showing the
		// previous good's picture.
		if(null!=item.logo && item.logo.trim().length()>0){
			ImageLoader.getInstance().displayImage(item.logo,
					holder.good, ImageOptions.options2);
		}else{
			ImageLoader.getInstance().displayImage(null,
					holder.good, ImageOptions.options2);
		}
		holder.good.setVisibility(View.VISIBLE);
		return convertView;
	}
	/**
	 * Holds the child views of one cell, found once at inflation.
	 */
	public final class ViewHolder{
		public ImageView good;
		public TextView goodName;
		public TextView state;
		public TextView surplus;
		public TextView integral;
	}
}
