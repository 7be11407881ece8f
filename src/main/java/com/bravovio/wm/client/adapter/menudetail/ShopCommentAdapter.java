/*
 * Binds a list of shop comments to list rows, where each row shows the commenter's name, a star
 * rating, a formatted time, an optional delivery-speed label and the comment text. getView
 * inflates the row layout only when no recycled row is given. It finds the child views once, keeps
 * them in a ViewHolder and stores that holder as the row's tag, so a recycled row only needs the
 * tag read back. The constructor keeps the caller's list itself rather than a copy, so getCount
 * and getView see later changes to it once the list view redraws.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.ShopData;
import com.bravovio.wm.client.bean.result.ShopData.StoreData.ShopComments;
import com.bravovio.wm.client.util.TimeStringUtil;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ShopCommentAdapter extends BaseAdapter {

	// 上下文
	private Context mContext;
	// 适配器集合
	private ArrayList<ShopData.StoreData.ShopComments> data;

	/**
	 * The list must not be null, because getCount calls size on it.
	 */
	public ShopCommentAdapter(Context mContext, ArrayList<ShopComments> data) {
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the item id.
		return arg0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View conView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A null view means there is no recycled row, so the layout is inflated and its children
		// are looked up once before the holder is attached as the tag.
		if (conView == null) {
			viewHolder = new ViewHolder();
			conView = LayoutInflater.from(mContext).inflate(
					R.layout.shop_comment_itme, null);
			viewHolder.user = (TextView) conView
					.findViewById(R.id.shop_comment_user);
			viewHolder.time = (TextView) conView
					.findViewById(R.id.shop_comment_time);
			viewHolder.speed = (TextView) conView.
					findViewById(R.id.shop_comment_speed);
			viewHolder.content = (TextView) conView
					.findViewById(R.id.shop_comment_content);
			viewHolder.foodRat = (RatingBar) conView
					.findViewById(R.id.shop_comment_foodrat);
			conView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conView.getTag();
		}

		// The item is read again on every call, so each field below must be set on every pass; the
		// star rating is half the grade, so a grade of 8 shows 4 stars.
		ShopComments shopComments = data.get(position);

		viewHolder.user.setText(shopComments.userName);
		//评论分数除以2得到星级数
		viewHolder.foodRat.setRating(shopComments.grade / 2);
		// 设置评论时间
		String timeStr = TimeStringUtil.formatTimeStr(shopComments.createTime,
				"yyyy-MM-dd HH:mm", "MM-dd HH:mm");
		viewHolder.time.setText(timeStr);

		//餐送时间，服务器发过来的时间是15分钟的倍数，需要换算成实际时间（分钟）
		int time = shopComments.speedType * 15;
		// speedType counts 15-minute steps, so time is in minutes. speedType 3 gives 45, which
		// uses the first string formatted with 45. speedType 5 gives 75, which uses the second
		// string and is shown as 60. A speedType of zero or less hides the label.
		if (time > 0) {
			String timeStr2 = "";
			if (time <= 60) {
				timeStr2 = mContext.getResources().getString(
						R.string.shop_comment_speed1);
			} else {
				timeStr2 = mContext.getResources().getString(
						R.string.shop_comment_speed2);
				time = 60;
			}
			viewHolder.speed.setText(String.format(timeStr2, time));
			// Visibility is set in both branches because a recycled row may still carry the state
			// of the item it showed before.
			viewHolder.speed.setVisibility(View.VISIBLE);
		} else {
			viewHolder.speed.setVisibility(View.INVISIBLE);//保持占位（Invisible）
		}

		viewHolder.content.setText(shopComments.content);

		return conView;
	}

	/**
	 * 缓存控件类
	 */
	private class ViewHolder {
		private TextView user;
		private TextView time;
		private TextView content;
		private TextView speed;
		private RatingBar foodRat;
	}

}
