/*
 * Shows a full-screen popup with one wheel for picking an amount, and reports the choice to the
 * caller's Handler. The constructor picks one of four preset lists by tag and type, inflates the
 * layout, fills the wheel and wraps it in a PopupWindow. PopShow then shows it at the bottom of
 * the screen. OK sends what=1 with the chosen string and dismisses the popup; cancel sends only
 * what=2, leaving closing to the caller, for example through PopClose. The inner adapter
 * highlights whichever row is current on the wheel.
 */
package com.bravovio.wm.client.module.more;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.view.wheelview.AbstractWheelTextAdapter;
import com.bravovio.wm.client.view.wheelview.OnWheelChangedListener;
import com.bravovio.wm.client.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class MoneyLimitWindom implements OnWheelChangedListener,
		OnClickListener {

	private Context mContext;
	private TextView text_yingye;

	private WheelView mHours;
	private TextView btn_ok, btn_close;

	private String mCurrentMoney;
	private View parentView = null;
	private List<String> itemList = new ArrayList<String>();
	/**
	 * The tag-2 lists hold only numbers; moneys and moneys1 are built in the constructor because
	 * their pay_any entry needs a Context string.
	 */
	private String[] moneyscz = { "50", "80", "100", "150", "200" };
	private String[] moneys;

	private String[] moneys1cz = { "100", "200", "300", "400", "500" };
	private String[] moneys1;
	private Handler mHandler = null;
	private int type = 2;

	private PopupWindow pop;
	private MoneyLimitedAdaptar moneyNumSeleAdaptar;
	private int tag;
	private View view;

	MoneyLimitWindom(Context context, Handler hander, String currentMoney,
			int type, int tag) {
		this.tag = tag;
		this.type = type;
		mContext = context;
		mHandler = hander;
		mCurrentMoney = currentMoney;
		// In the type-1 list the pay_any entry comes first; in the other list it comes last.
		String[] strings = { mContext.getString(R.string.pay_any), "50", "80",
				"100", "150", "200" };
		moneys = strings;

		String[] string2 = { "100", "200", "300", "400", "500",
				mContext.getString(R.string.pay_any) };
		moneys1 = string2;

		view = LayoutInflater.from(mContext).inflate(R.layout.money_time, null);
		initView();
		initEvent();
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	private void initView() {
		text_yingye = (TextView) view.findViewById(R.id.text_yingye);
		mHours = (WheelView) view.findViewById(R.id.id_hours);
		btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		btn_close = (TextView) view.findViewById(R.id.btn_no);

		itemList.clear();
		Log.i("TAG", "从哪个界面来的" + tag);
		// tag 1 with type 1 uses moneys, and tag 1 with any other type uses moneys1. tag 2 uses
		// moneyscz for type 1 and moneys1cz otherwise. Any other tag leaves itemList empty and the
		// title unset.
		if (tag == 1) {
			if (type == 1) {
				for (int i = 0; i < moneys.length; i++) {
					itemList.add(moneys[i]);
				}
				text_yingye.setText(mContext.getString(R.string.setting_limit));
			} else {
				for (int i = 0; i < moneys1.length; i++) {
					itemList.add(moneys1[i]);
				}
				text_yingye.setText(mContext
						.getString(R.string.setting_hklimit));
			}
		} else if (tag == 2) {
			if (type == 1) {
				for (int i = 0; i < moneyscz.length; i++) {
					itemList.add(moneyscz[i]);
				}
				text_yingye.setText(mContext
						.getString(R.string.setting_into_money));
			} else {
				for (int i = 0; i < moneys1cz.length; i++) {
					itemList.add(moneys1cz[i]);
				}
				text_yingye.setText(mContext
						.getString(R.string.setting_into_money));
			}
		}

		moneyNumSeleAdaptar = new MoneyLimitedAdaptar(mContext, itemList,
				mHours);
		mHours.setViewAdapter(moneyNumSeleAdaptar);

	}

	private void initEvent() {
		mHours.addChangingListener(this);
		btn_ok.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		// The wheel shows three rows at a time.
		mHours.setVisibleItems(3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			Message message = mHandler.obtainMessage();
			message.what = 1;
			// The chosen value is the itemList entry at the wheel's index; for example, index 0
			// with tag 1 and type 1 sends the pay_any text.
			mCurrentMoney = itemList.get(mHours.getCurrentItem());

			message.obj = (mCurrentMoney);
			mHandler.sendMessage(message);
			pop.dismiss();
			break;
		case R.id.btn_no:
			Message message2 = mHandler.obtainMessage();
			// Cancel only notifies the handler; unlike OK, it does not dismiss the popup here.
			message2.what = 2;
			mHandler.sendMessage(message2);
			break;

		default:

			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A new adapter is set on every change so that getItem restyles each row against the new
		// current item; setCurrentItem then restores the wheel position to newValue.
		mHours.setViewAdapter(new MoneyLimitedAdaptar(mContext, itemList, mHours));
		wheel.setCurrentItem(newValue);

	}

	public void PopShow(View parent) {
		try {

			parentView = parent;
			int[] location = new int[2];
			parentView.getLocationOnScreen(location);
			// A background drawable is set together with outside-touchable so that touches outside
			// the content can close the popup.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drops focus, dismisses the popup and releases the anchor view; it does nothing if the popup
	 * was never created.
	 */
	void PopClose() {
		if (pop != null) {
			pop.setFocusable(false);
			pop.dismiss();
			parentView = null;
		}

	}

	/**
	 * Wheel adapter that fills timedialog_item rows, putting each entry's text into country_name
	 * through getItemText.
	 */
	private class MoneyLimitedAdaptar extends AbstractWheelTextAdapter {
		private List<String> items;
		private Context mContext;
		private WheelView weelView;

		protected MoneyLimitedAdaptar(Context context, List<String> items,
				WheelView weelview) {
			super(context, R.layout.timedialog_item, 0);
			setItemTextResource(R.id.country_name);
			weelView = weelview;
			mContext = context;
			this.items = items;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView name = (TextView) view.findViewById(R.id.country_name);
			ImageView image = (ImageView) view.findViewById(R.id.iv_bz_type);

			image.setVisibility(View.VISIBLE);
			// The pay_any entry hides its icon but keeps its space; every other entry shows it.
			if (items.get(index).equals(mContext.getString(R.string.pay_any))) {
				image.setVisibility(View.INVISIBLE);
			} else {
				image.setVisibility(View.VISIBLE);
			}

			// The current row gets hkd_ok and white text, and other rows get hkd_no and a muted
			// color. Each row is styled when the wheel builds it, so it depends on the adapter
			// being rebuilt in onChanged.
			if (weelView.getCurrentItem() == index) {
				image.setBackgroundResource(R.drawable.hkd_ok);
				name.setTextColor(Color.WHITE);
			} else {
				image.setBackgroundResource(R.drawable.hkd_no);
				name.setTextColor(mContext.getResources().getColor(
						R.color.individualCenter_promptUnread_textColor));
			}

			return view;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index);
		}

		@Override
		public String getItem(int index) {
			return null;
		}

	}

}
