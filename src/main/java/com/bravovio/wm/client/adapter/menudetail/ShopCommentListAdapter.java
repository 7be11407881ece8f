/*
 * Binds a shop's history comments to list rows in the same way as ShopCommentAdapter, showing the
 * user name in the row's phone view, a formatted time, a delivery-speed label, a star rating and
 * the text. A row layout is inflated only when no recycled row is given, and the holder of its
 * child views is kept as the row's tag for reuse.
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
import com.bravovio.wm.client.bean.result.ShopHistoryComment.CommentItem;
import com.bravovio.wm.client.util.TimeStringUtil;

import java.util.List;

/**
 * 商户历史评价适配器
 * 
 */
public class ShopCommentListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommentItem> data;

	/**
	 * The list is kept as given rather than copied, and it must not be null because getCount reads
	 * its size.
	 */
	public ShopCommentListAdapter(Context context, List<CommentItem> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only once per inflated row, and recycled rows get them back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shopcommentlist_adapter_item, null);
			holder.phone = (TextView) convertView
					.findViewById(R.id.shop_historycomment_phone);
			holder.time = (TextView) convertView
					.findViewById(R.id.shop_historycomment_time);
			holder.speed = (TextView) convertView.
					findViewById(R.id.shop_history_comment_speed);
			holder.content = (TextView) convertView
					.findViewById(R.id.shop_histotycomment_cotent);
			holder.rat = (RatingBar) convertView
					.findViewById(R.id.shop_historycomment_rat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentItem commentItem = data.get(position);
		holder.phone.setText(commentItem.userName);
		//时间格式化
		String timeStr = TimeStringUtil.formatTimeStr(commentItem.createTime,
				"yyyy-MM-dd HH:mm", "MM-dd HH:mm");
		holder.time.setText(timeStr);
		
		//餐送时间，服务器发过来的时间是15分钟的倍数，需要换算成实际时间（分钟）
		int time = commentItem.speedType * 15;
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
			holder.speed.setText(String.format(timeStr2, time));
			// Both branches set visibility, so a reused row never keeps the label state of an
			// earlier item.
			holder.speed.setVisibility(View.VISIBLE);
		} else {
			holder.speed.setVisibility(View.INVISIBLE);//保持占位（Invisible）
		}
		// The rating is half the grade, so a grade of 10 fills 5 stars.
		holder.rat.setRating(commentItem.grade / 2);
		holder.content.setText(commentItem.content);
		return convertView;
	}

	private class ViewHolder {
		private TextView phone, time, content, speed;
		private RatingBar rat;
	}

}
