/*
 * Shows message-board entries, one row per entry, with an optional title image, a lead line, a
 * title and an open time. The title image's height is set when a row is inflated, from the screen
 * width divided by AdImgSize, using one static DisplayMetrics shared by every instance. Images
 * load through Universal Image Loader with ImageOptions.options2. A MessageOnItemClick listener
 * can be stored through setMessageOnItemClick.
 */
package com.bravovio.wm.client.adapter.more;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.MoreMessageBorad;
import com.bravovio.wm.client.constant.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelfMessageAdapter extends BaseAdapter {
	private Context mContext;
	private List<MoreMessageBorad.ListMessage> messagetList;
	private ListView mlistView;
	/**
	 * This divides the screen width to get the image height. A 1080 px wide screen gives ceil(1080
	 * / 3.2) = ceil(337.5) = 338 px.
	 */
	private static final float AdImgSize = 3.2f;
	/**
	 * This is public and static, so every instance shares it. It is created on the first inflation
	 * and refilled from the default display on each inflation after that.
	 */
	public static DisplayMetrics displayMetrics;
	public SelfMessageAdapter(Context context, List<MoreMessageBorad.ListMessage> list,
			ListView mlistView) {
		this.mContext = context;
		this.messagetList = list;
		this.mlistView = mlistView;
	}
 
	@Override
	public int getCount() {
		return messagetList.size();
	}

	@Override
	public MoreMessageBorad.ListMessage getItem(int position) {
		return messagetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private MessageOnItemClick messageOnItemClick;
	public interface MessageOnItemClick{
		public void MessageItemClick(int position );
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_message, null);
			holder.tv_guanggao = (TextView) convertView
					.findViewById(R.id.tv_guanggao);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_lead = (TextView) convertView.findViewById(R.id.tv_lead);
			holder.ll_tip = (LinearLayout) convertView
					.findViewById(R.id.ll_tip);
			holder.ll_date = (LinearLayout) convertView
					.findViewById(R.id.ll_date);
			holder.iv_titleImage = (ImageView) convertView
					.findViewById(R.id.iv_titleImage);
			holder.ll_view_item =(LinearLayout) convertView.findViewById(R.id.ll_view_item);
			// Scale the title image height to the screen width
			ViewGroup.LayoutParams ms=holder.iv_titleImage.getLayoutParams();
			if (displayMetrics == null) {
				displayMetrics = new DisplayMetrics();
			}
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			// The height is computed only when a row is inflated, so a recycled row keeps the
			// height it was given then. Math.ceil rounds up, so the height is never short by a
			// fraction of a pixel.
			ms.height=  (int)Math.ceil(displayMetrics.widthPixels/AdImgSize);
			holder.iv_titleImage.setLayoutParams(ms);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MoreMessageBorad.ListMessage item = getItem(position);
		// A null or empty image URL hides the image with GONE, so the row collapses. Visibility is
		// set in both branches because rows are recycled.
		if(item.image != null && !item.image.isEmpty()){
			Log.e("-------",item.image);
			holder.iv_titleImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.image,
					holder.iv_titleImage, ImageOptions.options2);
		}else{
			holder.iv_titleImage.setVisibility(View.GONE);
		}
		holder.tv_lead.setText(item.lead);
		holder.tv_guanggao.setText(item.title);
		// tv_date is set only when openTime is not null; otherwise the view keeps whatever text it
		// already had.
		if(item.openTime!=null){
			holder.tv_date.setText(item.openTime);
		}

		return convertView;
	}
	/**
	 * Holds the child views of one row, found once at inflation.
	 */
	public final class ViewHolder {
		public TextView tv_dateTime;
		public TextView tv_guanggao;
		public TextView tv_date;
		public LinearLayout ll_view_item;
		public TextView tv_lead;
		public LinearLayout ll_tip, ll_date,ll_img;
		public TextView tv_read;
		public ImageView iv_titleImage;
		public Button btn_read;
	}
	/**
	 * Stores the listener given here, replacing any earlier one.
	 */
	public void setMessageOnItemClick(MessageOnItemClick messageOnItemClick) {
		this.messageOnItemClick = messageOnItemClick;
	}

}
