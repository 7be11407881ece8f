/*
 * Renders a coupon list in which each row shows the coupon's value or free products, its expiry,
 * its store scope and its minimum spend; in selection mode it also tracks one chosen coupon.
 * Selection lives in the states map, keyed by position as a string and seeded from
 * history_position, the coupon already in use. useCoupon rewrites that map and calls
 * notifyDataSetChanged so getView redraws the on and off marks. A row tap goes through myOnClick,
 * which may ask for confirmation first, then jump passes the position to the JumpWorkListener,
 * which must be set before any tap.
 */
package com.bravovio.wm.client.adapter.more;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.CouponBean;
import com.bravovio.wm.client.bean.result.CouponItemBean;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.view.CustomDialog;

import java.util.HashMap;
import java.util.List;

public class CouponListAdapter extends ArrayAdapter<CouponBean> {

	private Context mContext;
	/**
	 * When true, rows show a selection mark and taps change the selection; when false, taps only
	 * reach the listener.
	 */
	private Boolean isUser;// true use,false nouse
	/**
	 * Set when a discount is already chosen; together with a coupon whose canUseWithPre is false,
	 * it triggers the confirmation dialog.
	 */
	private boolean haveSelectCoupon;
	private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	/**
	 * Position of the coupon applied before this list opened, or negative for none; tapping that
	 * position deselects it instead of selecting it.
	 */
	private int history_position;
	private JumpWorkListener jumpLister;
	

	@SuppressWarnings("deprecation")
	public CouponListAdapter(Context mContext, List<CouponBean> list,
			boolean isUser, int history_position, boolean haveSelectCoupon,
			boolean needSetPrice) {
		super(mContext, 0, list);
		this.mContext = mContext;
		this.isUser = isUser;
		this.history_position = history_position;
		// A negative position is not stored, so no row starts selected.
		if(history_position>=0){
			states.put(String.valueOf(history_position), true);
		}
		this.haveSelectCoupon = haveSelectCoupon;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_item_coupon, null);
			holder.ll_contentCoupon = (LinearLayout) convertView
					.findViewById(R.id.ll_contentCoupon);
			holder.img_iconCoupon = (ImageView) convertView
					.findViewById(R.id.img_iconCoupon);
			holder.tv_nameCoupon = (TextView) convertView
					.findViewById(R.id.tv_nameCoupon);
			holder.tv_dataCoupon = (TextView) convertView
					.findViewById(R.id.tv_dataCoupon);
			holder.tv_areaCoupon = (TextView) convertView
					.findViewById(R.id.tv_areaCoupon);
			holder.img_selectCoupon = (ImageView) convertView
					.findViewById(R.id.img_selectCoupon);
			holder.tv_moneyCoupon = (TextView) convertView
					.findViewById(R.id.tv_moneyCoupon);
			holder.img_stateCoupon = (ImageView) convertView
					.findViewById(R.id.img_outTimeCoupon);
			holder.img_stateCoupon.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CouponBean bean = getItem(position);

		if (bean.coupon.offsetType == 0) { // 减免
			holder.img_iconCoupon.setImageResource(R.drawable.jian_coupon);
			holder.tv_nameCoupon.setText("$"
					+ NumberFormatUtil.isInt(bean.coupon.getOffsetMoney()));
			// 设置的大小
			holder.tv_nameCoupon.setTextSize(30);
		} else if (bean.coupon.offsetType == 1) { // 送商品
			holder.img_iconCoupon.setImageResource(R.drawable.send_coupons);
			// 优惠券名称
			String str = "";
			int count = bean.coupon.products.size();
			// With one product the name ends with the num_coupon string alone; with several, every
			// entry including the last gets ";", so products A and B give "A" + n + ";B" + n + ";"
			// where n is that string.
			for (CouponItemBean.CouponName goods : bean.coupon.products) {
				String name = "";
				if(GlobalValues.instans.langType==2){
					name = goods.aliasName;
				}else{
					name = goods.productName;
				}
				
				if(count == 1){
					str = str + name + mContext.getString(R.string.num_coupon);
				}else{
					str = str + name + mContext.getString(R.string.num_coupon)+";";
				}
				
			}
			holder.tv_nameCoupon.setText(str);
			holder.tv_nameCoupon.setTextSize(14);
		}

		// 优惠券时间
		holder.tv_dataCoupon.setText(mContext.getString(R.string.data_coupon)
				+ TimeStringUtil.formatTimeStr(bean.coupon.getEndTime(),
						"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		// 优惠券可用区域
		if (bean.getCoupon().getStoreIds().size() > 0) {
			holder.tv_areaCoupon.setText(mContext.getString(R.string.afew_store));
		} else {
			holder.tv_areaCoupon.setText(mContext.getString(R.string.all_store));
		}

		if (isUser) {
			holder.img_selectCoupon.setVisibility(View.VISIBLE);
			boolean select = false;
			// Positions not yet seen are recorded as false, so useCoupon's reset loop covers them
			// later.
			if (states.get(String.valueOf(position)) != null
					&& states.get(String.valueOf(position))) {
				select = true;
			} else {
				states.put(String.valueOf(position), false);
			}
			if (select) {
				holder.img_selectCoupon.setImageResource(R.drawable.coupon_on);
			} else {
				holder.img_selectCoupon.setImageResource(R.drawable.coupon_off);
			}
		} else {
			holder.img_selectCoupon
					.setVisibility(View.INVISIBLE);
		}
		
		// 满减金额
		if (GlobalValues.instans.langType == 2) {
			 holder.tv_moneyCoupon.setText("$"
							 + NumberFormatUtil.formatDoubleNumberByAccuracy(bean.coupon.getMinMoney(), 1));
		}else{
			 holder.tv_moneyCoupon.setText(
					 mContext.getString(R.string.out_coupon)
					 + "$"
					 + NumberFormatUtil.formatDoubleNumberByAccuracy(bean.coupon.getMinMoney(), 1));
		}

		holder.ll_contentCoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myOnClick(bean, position);
			}
		});
		return convertView;
	}

	private void myOnClick(CouponBean bean, final int position) {
		if (isUser) {
			// The dialog appears only when a coupon is already chosen, this one cannot be combined
			// with it, and it is not the applied coupon. Confirming applies it and jumps, and the
			// return stops the tap from jumping before the user answers.
			if (haveSelectCoupon && !bean.coupon.canUseWithPre && history_position != position) {
				CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog(
						mContext, 
						false, 
						mContext.getString(R.string.use_discount_not_coupon2), 
						mContext.getString(R.string.Determine), 
						mContext.getString(R.string.search_btn),
						new View.OnClickListener() {
			
							@Override
							public void onClick(View view) {
					
								useCoupon(position);
								jump(position);
							}
						},null);
				return;
			}
			useCoupon(position);
		}
		jump(position);
	}

	private void useCoupon(int position) {
		if (position > -1) {
			Log.e("CouponsActivity", " list第几个被点" + position);
			// 其它的不选中
			for (String key : states.keySet()) {
				states.put(key, false);
			}
			// 当前选择或取消
			if(history_position!=position){// 选择当前的优惠券
				states.put(String.valueOf(position), true);
			}
			// 刷新listview和TextView的显示
			notifyDataSetChanged();
		}
	}

	private void jump(int position) {
		// Tapping the already applied coupon reports refreshUseCouponData false; any other
		// position reports true.
		if(history_position==position){
			jumpLister.jump(position, false);
		}else{
			jumpLister.jump(position, true);
		}
	}

	public interface JumpWorkListener {

		public void jump(int position, boolean refreshUseCouponData);
	}

	public void setJumpWorkListener(JumpWorkListener jumpLister) {
		this.jumpLister = jumpLister;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private final class ViewHolder {

		LinearLayout ll_contentCoupon;
		ImageView img_iconCoupon;
		TextView tv_nameCoupon, tv_dataCoupon, tv_areaCoupon, tv_moneyCoupon;
		ImageView img_selectCoupon, img_stateCoupon;
	}
}
