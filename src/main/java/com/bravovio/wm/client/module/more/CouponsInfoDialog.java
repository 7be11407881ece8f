/*
 * Builds a custom-styled Dialog describing one coupon. It shows a headline chosen by offset type,
 * then sections for eligible products, usable dates and times, usage conditions, stores and the
 * end time. The constructor inflates and fills everything at once, so a caller only needs show().
 * Each section container is cleared before its rows are added, and every row is a plain TextView
 * from getTextView. Tapping anywhere on the root layout dismisses the dialog.
 */
package com.bravovio.wm.client.module.more;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.CouponBean;
import com.bravovio.wm.client.bean.result.CouponDateBean;
import com.bravovio.wm.client.bean.result.CouponItemBean;
import com.bravovio.wm.client.bean.result.CouponStoreBean;
import com.bravovio.wm.client.bean.result.CouponTimeBean;
import com.bravovio.wm.client.util.NumberFormatUtil;

import java.util.List;

public class CouponsInfoDialog {

	private Dialog dialog;
	private LinearLayout allLayout;
	private Context mContext;
	private ImageView img_iconCoupon;
	private TextView tv_nameCoupon;
	private LinearLayout ll_products;
	private LinearLayout ll_times;
	private LinearLayout ll_rq;
	private LinearLayout ll_store;
	/**
	 * The coupon passed to the constructor; showData reads both this field and its parameter,
	 * which refer to the same object.
	 */
	private CouponBean myBean;

	private TextView tv_data;

	public CouponsInfoDialog(Context context, CouponBean couponBean) {

		mContext = context;
		myBean = couponBean;
		initDialogView(mContext);
		showData(myBean);

	}

	private void initDialogView(Context context) {
		dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_coupondetails);
		allLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
		img_iconCoupon = (ImageView) dialog.findViewById(R.id.img_iconCoupon);
		tv_nameCoupon = (TextView) dialog.findViewById(R.id.tv_nameCoupon);
		ll_products = (LinearLayout) dialog.findViewById(R.id.ll_products);
		ll_times = (LinearLayout) dialog.findViewById(R.id.ll_times);
		ll_rq = (LinearLayout) dialog.findViewById(R.id.ll_rq);
		ll_store = (LinearLayout) dialog.findViewById(R.id.ll_store);
		tv_data = (TextView) dialog.findViewById(R.id.tv_data);

		// A tap anywhere on the root layout closes the dialog.
		allLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void showData(CouponBean couponBean) {

		// Type 0 shows "$" plus NumberFormatUtil.isInt of the offset money at 33sp, and type 1
		// shows a fixed name at 22sp. Any other value leaves the icon and text as the layout
		// defines them.
		byte offsetType = myBean.getCoupon().offsetType;
		if (offsetType == 0) {// 可抵金额
			img_iconCoupon.setImageResource(R.drawable.jian_coupon);
			tv_nameCoupon.setText("$"
					+ NumberFormatUtil.isInt(couponBean.getCoupon()
							.getOffsetMoney()));
			tv_nameCoupon.setTextSize(33f);
		} else if (offsetType == 1) {// 送菜
			img_iconCoupon.setImageResource(R.drawable.send_coupons);
			tv_nameCoupon.setText(R.string.name_coupon_item);
			tv_nameCoupon.setTextSize(22f);
		}

		// The products section starts hidden and becomes visible only when at least one product
		// row is added, which happens only for type 1.
		ll_products.removeAllViews();
		ll_products.setVisibility(View.GONE);
		if (offsetType == 1) {// 送菜的有可用商品
			List<CouponItemBean.CouponName> products = couponBean.coupon.products;

			for (int i = 0; i < products.size(); i++) {
				CouponItemBean.CouponName couponName = products.get(i);
				String langType = "";
				// langType 2 selects aliasName; any other value selects productName.
				if (GlobalValues.instans.langType == 2) {
					langType = couponName.aliasName;
				} else {
					langType = couponName.productName;
				}
				// Each product row reads "·", a tab, the name, a tab, then the num_coupon string.
				String text = langType + "\t"
						+ mContext.getString(R.string.num_coupon);

				TextView textView = getTextView(mContext);
				text = "·" + "\t" + text;
				textView.setText(text);
				ll_products.addView(textView);
				ll_products.setVisibility(View.VISIBLE);
			}

		}

		ll_times.removeAllViews();

		if (couponBean.getCoupon().getUseDateTime() != null) {
			List<CouponDateBean> dates = myBean.getCoupon().getUseDateTime()
					.getDates();
			List<CouponTimeBean> times = myBean.getCoupon().getUseDateTime()
					.getTimes();
			if (dates != null && dates.size() != 0) {
				for (int i = 0; i < dates.size(); i++) {
					String name = dates.get(i).getName();
					// Only the first date row gets the bullet, and later rows are indented with a
					// tab, so the dates read as one bulleted item.
					if (i == 0) {
						name = "·" + "\t" + name;
					} else {
						name = "\t" + name;
					}
					TextView textView = getTextView(mContext);
					textView.setText(name);
					ll_times.addView(textView);
				}

			}
			if (times != null && times.size() != 0) {

				for (int i = 0; i < times.size(); i++) {
					CouponTimeBean couponTimeBean = times.get(i);
					// Time rows have no bullet; each shows "\tstart~end" under the dates in the
					// same container.
					String time = "\t" + couponTimeBean.getStartTime() + "~"
							+ couponTimeBean.getEndTime();
					TextView textView = getTextView(mContext);
					textView.setText(time);
					ll_times.addView(textView);
				}

			}

		}

		ll_rq.removeAllViews();

		float couponMinMoney = couponBean.getCoupon().getMinMoney();

		// The minimum-spend row appears only for a positive amount; for example, 30 shows
		// term_price2 filled with "$" plus isInt(30).
		if (couponMinMoney > 0) {
			String priceMoney = mContext.getString(R.string.term_price2, "$"
					+ NumberFormatUtil.isInt(couponMinMoney));
			priceMoney = "·" + "\t" + priceMoney;
			TextView textView = getTextView(mContext);
			textView.setText(priceMoney);
			ll_rq.addView(textView);
		}

		// Exactly one of the two condition rows is always added, chosen by canUseWithPre.
		if (couponBean.getCoupon().canUseWithPre) {
			String conditionV = "·"
					+ "\t"
					+ mContext
							.getString(R.string.rq2_coupon_item);
			TextView textView = getTextView(mContext);
			textView.setText(conditionV);
			ll_rq.addView(textView);
		} else {

			String conditionV = "·"
					+ "\t"
					+ mContext
							.getString(R.string.rq3_coupon_item);
			TextView textView = getTextView(mContext);
			textView.setText(conditionV);
			ll_rq.addView(textView);
		}

		ll_store.removeAllViews();

		// 可用店铺
		List<CouponStoreBean> useIds = couponBean.getCoupon().getUseIds();
		// A null or empty store list gives a single all_store row with no bullet instead of the
		// per-store bulleted rows.
		if (useIds != null && useIds.size() != 0) {

			for (int i = 0; i < useIds.size(); i++) {
				String name = "·" + "\t" + useIds.get(i).getName();
				TextView textView2 = getTextView(mContext);
				textView2.setText(name);
				ll_store.addView(textView2);
			}
		} else {

			String name = mContext.getString(R.string.all_store);

			TextView textView2 = getTextView(mContext);
			textView2.setText(name);
			ll_store.addView(textView2);
		}

		tv_data.setText("·" + "\t" + couponBean.getCoupon().getEndTime());
	}

	Dialogcallback dialogcallback;

	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public interface Dialogcallback {
		public void dialogdo(Boolean value);
	}

	public void show() {
		dialog.show();
	}

	/**
	 * hide() keeps the Dialog so it can be shown again, while dismiss() removes it.
	 */
	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Width is match parent (-1) and height is wrap content (-2), with white 14sp text, so every
	 * section's rows look the same.
	 */
	private TextView getTextView(Context context) {
		TextView textView = new TextView(context);
		LayoutParams layoutParams = new LayoutParams(-1, -2);
		textView.setTextColor(Color.parseColor("#ffffff"));
		textView.setTextSize(14);
		textView.setLayoutParams(layoutParams);
		return textView;
	}

}
