/*
 * Builds one full-screen popup from the pop_good_desc layout and reuses it for several kinds of
 * order information. Each show method picks which sections are visible and fills their text. The
 * sections are ll_detail, ll_ziqu, ll_virtual, ll_coupon and ll_post, and they share one root
 * view, so each call sets the visibility of the other sections to hide what an earlier call
 * showed. Every show method toggles on isShowing. If the popup is already open, it is dismissed
 * and its content is left as it was. Otherwise the sections are filled. Both paths then go on to
 * update and showAtLocation centred over the constructor's parent view.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.R;

public class PopGoodDesc {
	private Context mContext;
	private View mRootView;
	private PopupWindow mPopupWindow;
	private TextView cancel;
	private TextView tv_personName;
	private TextView tv_phoneNumber;
	private TextView tv_address;
	private TextView tv_state;
	private LinearLayout ll_virtual;
	private LinearLayout ll_detail;
	private LinearLayout ll_post;
	private TextView tv_courier;
	private TextView tv_courier_num;
	private LinearLayout ll_ziqu;
	private TextView tv_ziqu_time;
	private TextView tv_ziqu_address;
	private TextView tv_ziqu_remark;
	/**
	 * Anchor for showAtLocation; PopupWindow takes the window token from this view, so it must be
	 * attached to a window whenever a show method runs.
	 */
	private View parentView;
	private LinearLayout ll_coupon;

	public PopGoodDesc(Context context, View parent) {
		mContext = context;
		parentView = parent;
		// Inflated with a null root, so the layout's own root size attributes are ignored and the
		// size comes from the PopupWindow below.
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.pop_good_desc, null);
		mRootView.setFocusableInTouchMode(true);
		cancel = (TextView) mRootView.findViewById(R.id.more_exchangeHistory_cancel);
		tv_personName=(TextView)mRootView.findViewById(R.id.tv_personName);
		tv_phoneNumber=(TextView)mRootView.findViewById(R.id.tv_phoneNumber);
		tv_address=(TextView)mRootView.findViewById(R.id.tv_address);
		tv_state=(TextView)mRootView.findViewById(R.id.tv_state);
		ll_virtual = (LinearLayout) mRootView.findViewById(R.id.ll_virtual);
		ll_detail=(LinearLayout)mRootView.findViewById(R.id.ll_detail);
		ll_post=(LinearLayout)mRootView.findViewById(R.id.ll_post);
		tv_courier=(TextView)mRootView.findViewById(R.id.tv_courier);
		tv_courier_num=(TextView)mRootView.findViewById(R.id.tv_courier_num);
		ll_ziqu=(LinearLayout)mRootView.findViewById(R.id.ll_ziqu);
		tv_ziqu_time=(TextView)mRootView.findViewById(R.id.tv_ziqu_time);
		tv_ziqu_address=(TextView)mRootView.findViewById(R.id.tv_ziqu_address);
		tv_ziqu_remark=(TextView)mRootView.findViewById(R.id.tv_ziqu_remark);
		// Both dimensions are MATCH_PARENT, so the popup covers the whole window rather than
		// shrinking to its content.
		mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setOutsideTouchable(false);
		// A focusable popup receives key events, so Back closes it; touches outside are not used
		// to close it.
		mPopupWindow.setFocusable(true);
		// The isShowing check makes a click that arrives after the popup has already closed do
		// nothing.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		ll_coupon = (LinearLayout) mRootView.findViewById(R.id.ll_coupon);
	}

	/**
	 * Shows only the detail section with name, phone, address and the caller's state text.
	 * Example: two calls in a row first show it, then the second dismisses and at once shows it
	 * again with the old text unchanged.
	 */
	public void showdetails(String personName,String phoneNumber,String address,String state) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			ll_detail.setVisibility(View.VISIBLE);
			ll_virtual.setVisibility(View.GONE);
			ll_ziqu.setVisibility(View.GONE);
			ll_post.setVisibility(View.GONE);
			ll_coupon.setVisibility(View.GONE);
			tv_personName.setText(personName);
			tv_phoneNumber.setText(phoneNumber);
			tv_address.setText(address);
			tv_state.setText(state);
		}
		// Reached on both branches, so a popup closed just above is shown again straight away at
		// the centre with zero offsets.
		mPopupWindow.update();
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Shows only the pickup section. Example: startTime "10:00" and endTime "12:00" give "10:00 -
	 * 12:00"; a null startTime gives "null - 12:00" through string concatenation.
	 */
	public void showSelf(String address,String startTime,String endTime,String remark) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			ll_coupon.setVisibility(View.GONE);
			ll_detail.setVisibility(View.GONE);
			ll_virtual.setVisibility(View.GONE);
			ll_ziqu.setVisibility(View.VISIBLE);
			ll_post.setVisibility(View.GONE);
			tv_ziqu_address.setText(address);
			tv_ziqu_time.setText(startTime+" - "+endTime);
			tv_ziqu_remark.setText(remark);
		}
		mPopupWindow.update();
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Shows only the virtual section; no text view is filled here.
	 */
	public void showVirtual(String status) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			ll_coupon.setVisibility(View.GONE);
			ll_virtual.setVisibility(View.VISIBLE);
			ll_detail.setVisibility(View.GONE);
			ll_ziqu.setVisibility(View.GONE);
			ll_post.setVisibility(View.GONE);
		}
		mPopupWindow.update();
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows only the coupon section; no text view is filled here.
	 */
	public void showCoupon() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			ll_coupon.setVisibility(View.VISIBLE);
			ll_virtual.setVisibility(View.GONE);
			ll_detail.setVisibility(View.GONE);
			ll_ziqu.setVisibility(View.GONE);
			ll_post.setVisibility(View.GONE);
		}
		mPopupWindow.update();
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	public void dismiss(){
		mPopupWindow.dismiss();
	}

	/**
	 * Like showdetails, but the state line always gets the fixed text "准备发货" instead of a caller
	 * value.
	 */
	public void showRemark(String personName,String phoneNumber,String address) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			ll_detail.setVisibility(View.VISIBLE);
			ll_virtual.setVisibility(View.GONE);
			ll_ziqu.setVisibility(View.GONE);
			ll_post.setVisibility(View.GONE);
			tv_personName.setText(personName);
			tv_phoneNumber.setText(phoneNumber);
			tv_address.setText(address);
			tv_state.setText("准备发货");
		}
		mPopupWindow.update();
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows the detail section together with the post section, adding courier name and tracking
	 * number to the receiver fields.
	 */
	public void showCourier(String personName,String phoneNumber,String address,String state,String courier,String courierNum) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			ll_virtual.setVisibility(View.GONE);
			ll_detail.setVisibility(View.VISIBLE);
			ll_post.setVisibility(View.VISIBLE);
			ll_ziqu.setVisibility(View.GONE);
			tv_personName.setText(personName);
			tv_phoneNumber.setText(phoneNumber);
			tv_address.setText(address);
			tv_state.setText(state);
			tv_courier.setText(courier);
			tv_courier_num.setText(courierNum);
		}
		mPopupWindow.update();
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
}
