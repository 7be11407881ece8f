/*
 * Builds one full-screen PopupWindow from the pop_product_desc layout and fills it to describe a
 * product: a title, an optional description, zero, one or two images loaded through Universal
 * Image Loader, serving-time ranges, serving-type labels and an optional coupon line. The
 * constructor inflates the layout once, finds every view and keeps it in a field. Each show method
 * then overwrites those same views, so it must set the visibility of every section it relies on,
 * because values and visibilities from an earlier call otherwise remain. Every show method acts as
 * a toggle: if the popup is already showing it only dismisses it; otherwise it fills the views and
 * shows the popup centred in the window that holds parentView. The variants differ only in whether
 * they load images, whether the time row is visible, and whether a serving-type line is built.
 */
package com.bravovio.wm.client.view;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.FoodListDataBean.FoodListDatas.BigMenu.Product.ServiceTime;
import com.bravovio.wm.client.constant.ImageOptions;
import com.bravovio.wm.client.util.PixUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * All members touch Android views or the PopupWindow, so instances must be created and called on
 * the UI thread.
 */
public class PopProductDesc {

	private Context mContext;
	private View parentView;
	private View mRootView;
	private PopupWindow mPopupWindow;
	private LinearLayout ll_popContent;
	private LinearLayout ll_coupon;
	private LinearLayout ll_image;
	private TextView tv_title;
	private TextView tv_desc;
	private ImageView iv_coupon;
	private TextView tv_coupon;
	private ImageView iv_product;
	private ImageView iv_product2;
	public TextView tv_title_content;
	public TextView tv_oneTime;
	public TextView tv_moreTime;
	public TextView tv_supplyTime;
	private LinearLayout ll_supplytime;
	private TextView tv_serviceTimeType;
	private TextView tv_time;

	private Display display;
	private int mScreenWidth;
	private int mScreenHeight;

	LinearLayout.LayoutParams mParams;

	/**
	 * context must be an Activity, since it is cast to one below to reach the window manager;
	 * parentView is used only as the anchor whose window the popup is shown in.
	 */
	public PopProductDesc(Context context, View parentView) {
		mContext = context;
		this.parentView = parentView;
		// Inflated with a null parent, so the root view's own layout_ attributes are not applied;
		// only the content panel's size is adjusted below.
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.pop_product_desc, null);
		ll_popContent = (LinearLayout) mRootView
				.findViewById(R.id.pop_product_desc_content);
		// The content panel is made narrower than the screen by the pixel value PixUtil.dip2pix
		// returns for 50, so if that value were 150, a 1080px-wide screen would give a 930px
		// panel; height follows its content.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll_popContent
				.getLayoutParams();
		linearParams.width = context.getResources().getDisplayMetrics().widthPixels
				- PixUtil.dip2pix(context, 50);
		linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		ll_popContent.setLayoutParams(linearParams);
		ll_coupon = (LinearLayout) mRootView
				.findViewById(R.id.ll_pop_desc_coupon);
		ll_image = (LinearLayout) mRootView.findViewById(R.id.ll_image);
		tv_title = (TextView) mRootView
				.findViewById(R.id.tv_pop_desc_title);
		tv_desc = (TextView) mRootView
				.findViewById(R.id.tv_pop_desc_destitle);
		iv_coupon = (ImageView) mRootView
				.findViewById(R.id.iv_pop_desc_coupon);
		tv_coupon = (TextView) mRootView
				.findViewById(R.id.tv_pop_desc_coupon);
		iv_product = (ImageView) mRootView
				.findViewById(R.id.iv_pop_desc_product);
		iv_product2 = (ImageView) mRootView
				.findViewById(R.id.iv_pop_desc_product2);
		// tv_supplyTime and tv_time below both look up R.id.tv_pop_desc_time, so the two fields
		// hold the same view.
		tv_supplyTime = (TextView) mRootView
				.findViewById(R.id.tv_pop_desc_time);
		tv_oneTime = (TextView) mRootView
				.findViewById(R.id.tv_pop_desc_oneTime);
		tv_title_content = (TextView) mRootView
				.findViewById(R.id.tv_pop_desc_content);
		ll_supplytime = (LinearLayout) mRootView
				.findViewById(R.id.ll_supplyTime);
		tv_serviceTimeType = (TextView) mRootView
				.findViewById(R.id.tv_pop_desc_serviceTimeType);
		tv_time = (TextView) mRootView
				.findViewById(R.id.tv_pop_desc_time);
		mRootView.setFocusableInTouchMode(true);

		display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();

		mScreenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		mScreenHeight = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getHeight();

		// MATCH_PARENT in both directions makes the inflated root cover the whole window, so the
		// root's click listener receives taps around the narrower content panel.
		mPopupWindow = new PopupWindow(mRootView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow.setOutsideTouchable(true);
		// A focusable PopupWindow takes key input, which lets the back key close it; outside-touch
		// is set true here, but every show method switches it to false before showing.
		mPopupWindow.setFocusable(true);

		// tapping anywhere on the root view closes the popup
		mRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Shows one product image from url together with the joined serving-time ranges; url must be
	 * non-null because equals is called on it, and ServiceTimeTypelist must be non-null because
	 * its size is read.
	 */
	public void showOne(String title, String url, String desc,
			List<ServiceTime> ServiceTimeTypelist,String couponName) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			// This variant has no serving-type line, so the view is hidden in case a Content
			// variant showed it earlier.
			tv_serviceTimeType.setVisibility(View.GONE);
			// When TimeStringUtil.isNullOrEmpty is true for desc, tv_desc becomes INVISIBLE and
			// keeps its space, while tv_title_content becomes GONE; the VISIBLE set just above
			// therefore only stands in the non-empty branch.
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
			}

			// With a non-empty url the loaded image is stretched with FIT_XY to fill the view;
			// with an empty url CENTER is kept so the loading drawable stays at its own size.
			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}

			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			ll_image.setVisibility(View.VISIBLE);
			// The loading drawable replaces an earlier product's image at once, before ImageLoader
			// starts the asynchronous load into the same view.
			iv_product.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);
			// The second image view is hidden because this variant loads only one image; showTow
			// and showTowNoTime make it visible again.
			iv_product2.setVisibility(View.GONE);
			String timeStr = new String();
			// Joins each start-end pair with " , " between entries, so entries 10:00/14:00 and
			// 17:00/21:00 give "10:00-14:00 , 17:00-21:00"; an empty list gives an empty string.
			for (int i = 0; i < ServiceTimeTypelist.size(); i++) {
				ServiceTime time = ServiceTimeTypelist.get(i);
				String range = time.startTime + "-" + time.endTime;
				if (i > 0 && i < ServiceTimeTypelist.size()) {
					timeStr += " , ";
				}
				timeStr += range;
			}
			tv_oneTime.setText(timeStr);
			// Only null hides the coupon row; an empty string still shows the row with empty text.
			if (couponName!=null) {
			ll_coupon.setVisibility(View.VISIBLE);
			tv_coupon.setText(couponName);
			}else {
			ll_coupon.setVisibility(View.GONE);

			}
			// update() runs before the popup is shown; outside touches are then turned off for
			// this showing, leaving the root click listener, the back key or dismiss() to close
			// it.
			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Same steps as showOne, except the loading drawable is not set first, so iv_product keeps its
	 * previous content until ImageLoader changes it, which depends on ImageOptions.options3.
	 */
	public void showOtherOne(String title, String url, String desc,
			List<ServiceTime> ServiceTimeTypelist,String couponName) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.GONE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
			}

			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}

			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			ll_image.setVisibility(View.VISIBLE);
			// The load goes straight into iv_product without a placeholder being set here first.
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);

			iv_product2.setVisibility(View.GONE);
			String timeStr = new String();
			for (int i = 0; i < ServiceTimeTypelist.size(); i++) {
				ServiceTime time = ServiceTimeTypelist.get(i);
				String range = time.startTime + "-" + time.endTime;
				if (i > 0 && i < ServiceTimeTypelist.size()) {
					timeStr += " , ";
				}
				timeStr += range;
			}
			tv_oneTime.setText(timeStr);
			if (couponName!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(couponName);
				}else {
				ll_coupon.setVisibility(View.GONE);
				}

			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Shows two product images, url in iv_product and url2 in iv_product2; both must be non-null
	 * because equals is called on each.
	 */
	public void showTow(String title, String url, String url2, String desc,
			List<ServiceTime> ServiceTimeTypelist,String couponName) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.GONE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_title_content.setVisibility(View.VISIBLE);
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);

			}
			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}

			// Each image gets its own scale type, so an empty url2 centres the placeholder in the
			// second view even when the first image is stretched.
			if (!url2.equals("")) {
				iv_product2.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product2.setScaleType(ScaleType.CENTER);
			}

			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			ll_image.setVisibility(View.VISIBLE);
			iv_product.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);

			// iv_product2 must be made visible here because the one-image and no-image variants
			// leave it GONE.
			iv_product2.setVisibility(View.VISIBLE);
			iv_product2.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url2, iv_product2, ImageOptions.options3);
			String timeStr = new String();
			for (int i = 0; i < ServiceTimeTypelist.size(); i++) {
				ServiceTime time = ServiceTimeTypelist.get(i);
				String range = time.startTime + "-" + time.endTime;
				if (i > 0 && i < ServiceTimeTypelist.size()) {
					timeStr += " , ";
				}
				timeStr += range;
			}
			tv_oneTime.setText(timeStr);
			if (couponName!=null) {
			ll_coupon.setVisibility(View.VISIBLE);
			tv_coupon.setText(couponName);
			}else {
			ll_coupon.setVisibility(View.GONE);

			}
			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/*
	 * 无产品的图片
	 */
	public void show(String title, String desc,
			List<ServiceTime> ServiceTimeTypelist,String couponName) {
		// No image is loaded: iv_product only shows the loading drawable, and its scale type stays
		// whatever an earlier call last set.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.GONE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);
			}
			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			// The image area stays visible even without a url, showing the loading drawable as the
			// product picture.
			ll_image.setVisibility(View.VISIBLE);
			iv_product
					.setImageResource(R.drawable.image_loading);
			iv_product2.setVisibility(View.GONE);
			String timeStr = new String();
			for (int i = 0; i < ServiceTimeTypelist.size(); i++) {
				ServiceTime time = ServiceTimeTypelist.get(i);
				String range = time.startTime + "-" + time.endTime;
				if (i > 0 && i < ServiceTimeTypelist.size()) {
					timeStr += " , ";
				}
				timeStr += range;
			}
			tv_oneTime.setText(timeStr);
			if (couponName!=null) {
			ll_coupon.setVisibility(View.VISIBLE);
			tv_coupon.setText(couponName);
			}else {
			ll_coupon.setVisibility(View.GONE);

			}

			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Closes the popup directly; unlike the show methods it never opens it.
	 */
	public void dismiss() {
		mPopupWindow.dismiss();
	}

	/*
	 * 隐藏可用时段部分
	 */

	public void showOneNoTime(String title, String url, String desc,
			String coupon) {
		// Shows one image but hides the time section; tv_oneTime is not rewritten here, so it may
		// still hold an earlier product's ranges while hidden.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.GONE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);
			}

			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}
			ll_image.setVisibility(View.VISIBLE);
			iv_product
					.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);

			iv_product2.setVisibility(View.GONE);
			// Both the time row and tv_time go GONE, so no time list is needed and none is read.
			ll_supplytime.setVisibility(View.GONE);
			tv_time.setVisibility(View.GONE);

			// The coupon row follows the same rule as the timed variants: null hides it, any other
			// value is shown.
			if (coupon!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(coupon);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}
			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	public void showTowNoTime(String title, String url, String url2,
			String desc, String coupon) {
		// Two-image form of showOneNoTime; url and url2 must both be non-null.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.GONE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);
			}
			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}
			ll_image.setVisibility(View.VISIBLE);
			iv_product
					.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);

			// Made visible and reset to the loading drawable before url2 is loaded, as the
			// single-image variants leave it GONE.
			iv_product2.setVisibility(View.VISIBLE);
			iv_product2.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url2, iv_product2, ImageOptions.options3);
			ll_supplytime.setVisibility(View.GONE);
			tv_time.setVisibility(View.GONE);

			if (coupon!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(coupon);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}

			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/*
	 * 无产品的图片，隐藏可用时段部分
	 */
	public void showNotime(String title, String desc, String coupon) {
		// Text-only form: no image load and no time section, leaving the loading drawable in
		// iv_product.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.GONE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);
			}
			ll_image.setVisibility(View.VISIBLE);
			iv_product
					.setImageResource(R.drawable.image_loading);
			// The second image and the whole time section are hidden so nothing from an earlier
			// product shows through.
			iv_product2.setVisibility(View.GONE);
			ll_supplytime.setVisibility(View.GONE);
			tv_time.setVisibility(View.GONE);
			if (coupon!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(coupon);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}

			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	public void showOtherOneNoTime(String title, String url, String desc,
			String coupon) {
		// Performs the same steps as showOneNoTime: one image from url, time section hidden,
		// coupon row by the same null rule.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.GONE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);
			}

			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}

			ll_image.setVisibility(View.VISIBLE);
			iv_product
					.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);
			iv_product2.setVisibility(View.GONE);
			ll_supplytime.setVisibility(View.GONE);
			tv_time.setVisibility(View.GONE);
			if (coupon!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(coupon);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}

			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Like showOne, but also shows a serving-type line built from listServiceType; both lists and
	 * url must be non-null.
	 */
	public void showOneContent(String title, String url, String desc,
			List<ServiceTime> ServiceTimeTypelist, List<String> listServiceType,
			byte ServiceTimeType,String couponName) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			// The Content variants turn this line on; the other variants turn it off, so each call
			// sets it explicitly.
			tv_serviceTimeType.setVisibility(View.VISIBLE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);

			}

			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}

			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			ll_image.setVisibility(View.VISIBLE);
			// iv_product is made visible explicitly so the image shows regardless of its earlier
			// state.
			iv_product.setVisibility(View.VISIBLE);
			iv_product.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);
			iv_product2.setVisibility(View.GONE);
			String timeStr = new String();
			for (int i = 0; i < ServiceTimeTypelist.size(); i++) {
				ServiceTime time = ServiceTimeTypelist.get(i);
				String range = time.startTime + "-" + time.endTime;
				if (i > 0 && i < ServiceTimeTypelist.size()) {
					timeStr += " , ";
				}
				timeStr += range;
			}

			// type 2 joins the entries as a range, others as a list
			String typeStr = new String();
			// With ServiceTimeType 2, entries "Mon" and "Fri" give "Mon ~ Fri"; with any other
			// value they give "Mon , Fri"; a single entry gives just that entry with no separator.
			for (int i = 0; i < listServiceType.size(); i++) {
				String time = listServiceType.get(i);
				if (i > 0 && i < listServiceType.size()) {
					if (ServiceTimeType == 2) {
						typeStr += " ~ ";
					} else {
						typeStr += " , ";
					}
				}
				typeStr += time;
			}
			tv_serviceTimeType.setText(typeStr);
			// The type text and the time text are set separately, so tv_serviceTimeType and
			// tv_oneTime can show different lists.
			tv_oneTime.setText(timeStr);

			if (couponName!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(couponName);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}

			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Performs the same steps as showOneContent: one image, time ranges and the serving-type line.
	 */
	public void showOtherOneContent(String title, String url, String desc,
			List<ServiceTime> ServiceTimeTypelist, List<String> listServiceType,
			byte ServiceTimeType,String couponName) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.VISIBLE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);
			}

			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}

			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			ll_image.setVisibility(View.VISIBLE);
			iv_product.setVisibility(View.VISIBLE);
			iv_product.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);
			iv_product2.setVisibility(View.GONE);
			String timeStr = new String();
			for (int i = 0; i < ServiceTimeTypelist.size(); i++) {
				ServiceTime time = ServiceTimeTypelist.get(i);
				String range = time.startTime + "-" + time.endTime;
				if (i > 0 && i < ServiceTimeTypelist.size()) {
					timeStr += " , ";
				}
				timeStr += range;
			}

			String typeStr = new String();
			for (int i = 0; i < listServiceType.size(); i++) {
				String time = listServiceType.get(i);
				// Same separator rule as showOneContent: " ~ " for ServiceTimeType 2, " , " for
				// any other value.
				if (i > 0 && i < listServiceType.size()) {
					if (ServiceTimeType == 2) {
						typeStr += " ~ ";
					} else {
						typeStr += " , ";
					}
				}
				typeStr += time;
			}
			tv_serviceTimeType.setText(typeStr);
			tv_oneTime.setText(timeStr);
			if (couponName!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(couponName);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}
			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/*
	 * 无产品的图片
	 */
	public void showContent(String title, String desc,
			List<ServiceTime> ServiceTimeTypelist, List<String> listServiceType,
			byte ServiceTimeType,String couponName) {
		// iv_product shows the loading drawable and iv_product2 is hidden. tv_desc is made visible
		// when a description is given.
		if (mPopupWindow.isShowing()) {
			// The toggle check comes first, so a second call while showing closes the popup
			// without rebuilding any text.
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.VISIBLE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);

			}
			// The time row stays visible here because both the ranges and the serving-type line
			// are filled.
			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);

			ll_image.setVisibility(View.VISIBLE);
			iv_product.setVisibility(View.VISIBLE);
			iv_product
					.setImageResource(R.drawable.image_loading);
			iv_product2.setVisibility(View.GONE);
			String timeStr = new String();
			for (int i = 0; i < ServiceTimeTypelist.size(); i++) {
				ServiceTime time = ServiceTimeTypelist.get(i);
				String range = time.startTime + "-" + time.endTime;
				if (i > 0 && i < ServiceTimeTypelist.size()) {
					timeStr += " , ";
				}
				timeStr += range;
			}

			// The serving-type line is built even though no image is loaded; an empty
			// listServiceType leaves it as an empty string.
			String typeStr = new String();
			for (int i = 0; i < listServiceType.size(); i++) {
				String time = listServiceType.get(i);
				if (i > 0 && i < listServiceType.size()) {
					if (ServiceTimeType == 2) {
						typeStr += " ~ ";
					} else {
						typeStr += " , ";
					}
				}
				typeStr += time;
			}
			tv_serviceTimeType.setText(typeStr);
			tv_oneTime.setText(timeStr);
			if (couponName!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(couponName);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}
			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * No time ranges are passed: the serving-time row shows its label and the content, and the
	 * times of an earlier product are cleared.
	 */
	public void showOneNoTimeContent(String title, String url, String desc,
			List<String> listServiceType, byte ServiceTimeType,String couponName) {
		// Unlike showOneNoTime, the time row stays visible here, since it holds the serving-type
		// line.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.VISIBLE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);
			}

			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}
			ll_image.setVisibility(View.VISIBLE);
			iv_product.setVisibility(View.VISIBLE);
			iv_product
					.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);

			iv_product2.setVisibility(View.GONE);
			// The row is shown rather than hidden, so tv_oneTime has to be written on every call
			// to replace earlier content.
			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			tv_oneTime.setText("");
			String typeStr = new String();
			// Separator choice follows ServiceTimeType as in the other Content variants, giving,
			// for example, "Mon ~ Fri" for type 2.
			for (int i = 0; i < listServiceType.size(); i++) {
				String time = listServiceType.get(i);
				if (i > 0 && i < listServiceType.size()) {
					if (ServiceTimeType == 2) {
						typeStr += " ~ ";
					} else {
						typeStr += " , ";
					}
				}
				typeStr += time;
			}
			tv_serviceTimeType.setText(typeStr);

			if (couponName!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(couponName);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}

			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Two-image form of showOneNoTimeContent; url and url2 must be non-null and listServiceType
	 * must be non-null.
	 */
	public void showTowNoTimeContent(String title, String url, String url2,
			String desc, List<String> listServiceType, byte ServiceTimeType,String couponName) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.VISIBLE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);
			}
			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}
			ll_image.setVisibility(View.VISIBLE);
			iv_product.setVisibility(View.VISIBLE);
			iv_product
					.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);

			// The second image view is made visible and given the loading drawable before url2 is
			// loaded.
			iv_product2.setVisibility(View.VISIBLE);
			iv_product2.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url2, iv_product2, ImageOptions.options3);
			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			// tv_oneTime is emptied because this variant receives no time ranges.
			tv_oneTime.setText("");
			String typeStr = new String();
			for (int i = 0; i < listServiceType.size(); i++) {
				String time = listServiceType.get(i);
				if (i > 0 && i < listServiceType.size()) {
					if (ServiceTimeType == 2) {
						typeStr += " ~ ";
					} else {
						typeStr += " , ";
					}
				}
				typeStr += time;
			}
			tv_serviceTimeType.setText(typeStr);

			if (couponName!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(couponName);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}

			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/*
	 * 无产品的图片
	 */
	public void showNotimeContent(String title, String desc,
			List<String> listServiceType, byte ServiceTimeType,String couponName) {
		// Text-only form with the serving-type line: no image is loaded, and the time ranges are
		// emptied.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.VISIBLE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);
			}
			ll_image.setVisibility(View.VISIBLE);
			iv_product.setVisibility(View.VISIBLE);
			iv_product
					.setImageResource(R.drawable.image_loading);

			// The loading drawable is also set as the background; no other method here sets or
			// clears this background, so it stays on iv_product for later shows.
			iv_product.setBackgroundResource(R.drawable.image_loading);
			iv_product2.setVisibility(View.GONE);
			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			// Emptied so ranges from an earlier product do not appear beside this product's type
			// line.
			tv_oneTime.setText("");
			String typeStr = new String();
			for (int i = 0; i < listServiceType.size(); i++) {
				String time = listServiceType.get(i);
				if (i > 0 && i < listServiceType.size()) {
					if (ServiceTimeType == 2) {
						typeStr += " ~ ";
					} else {
						typeStr += " , ";
					}
				}
				typeStr += time;
			}
			tv_serviceTimeType.setText(typeStr);
			if (couponName!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(couponName);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}
			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	public void showOtherOneNoTimeContent(String title, String url,
			String desc, List<String> listServiceType, byte ServiceTimeType,String couponName) {
		// Performs the same steps as showOneNoTimeContent: one image from url, empty time ranges,
		// serving-type line and coupon row.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// 2、设置显示数值
			tv_title.setText(title);
			tv_title_content.setVisibility(View.VISIBLE);
			tv_serviceTimeType.setVisibility(View.VISIBLE);
			if (TimeStringUtil.isNullOrEmpty(desc)) {
				tv_desc.setVisibility(View.INVISIBLE);
				tv_title_content.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_title_content.setText(desc);
				tv_title_content.setVisibility(View.VISIBLE);
			}
			if (!url.equals("")) {
				iv_product.setScaleType(ScaleType.FIT_XY);
			} else {
				iv_product.setScaleType(ScaleType.CENTER);
			}
			ll_image.setVisibility(View.VISIBLE);
			iv_product.setVisibility(View.VISIBLE);
			iv_product
					.setImageResource(R.drawable.image_loading);
			ImageLoader.getInstance()
					.displayImage(url, iv_product, ImageOptions.options3);

			iv_product2.setVisibility(View.GONE);
			ll_supplytime.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			// Cleared because the row stays visible and this variant has no ranges to show.
			tv_oneTime.setText("");

			String typeStr = new String();
			for (int i = 0; i < listServiceType.size(); i++) {
				String time = listServiceType.get(i);
				if (i > 0 && i < listServiceType.size()) {
					if (ServiceTimeType == 2) {
						typeStr += " ~ ";
					} else {
						typeStr += " , ";
					}
				}
				typeStr += time;
			}
			tv_serviceTimeType.setText(typeStr);
			// The coupon rule is the same in every variant: null hides the row, any other value,
			// even empty, is shown.
			if (couponName!=null) {
				ll_coupon.setVisibility(View.VISIBLE);
				tv_coupon.setText(couponName);
				}else {
				ll_coupon.setVisibility(View.GONE);

				}
			mPopupWindow.update();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

}
