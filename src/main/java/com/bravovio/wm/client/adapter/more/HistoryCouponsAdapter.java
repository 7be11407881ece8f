/*
 * Shows a user's past coupons in a list, one row per CouponBean. Each row shows either a money-off
 * amount or the gift product names, plus the expiry time, whether the coupon covers some or all
 * stores, the minimum spend, and a used or expired stamp. setArrayList replaces the adapter's own
 * list, and getView reads from it. Each row is inflated once and its child views are cached in a
 * ViewHolder kept as the view's tag. Neither setArrayList nor clearArrayList calls
 * notifyDataSetChanged, so the caller must refresh the list view after either one.
 */
package com.bravovio.wm.client.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.CouponBean;
import com.bravovio.wm.client.bean.result.CouponItemBean;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.view.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryCouponsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This list belongs to the adapter. setArrayList copies the caller's entries into it, so later
     * changes to the caller's list do not show here.
     */
    private List<CouponBean> arraylist = new ArrayList<CouponBean>();
    private Boolean isUser;

    public HistoryCouponsAdapter(Context mContext, boolean isUser) {
        this.mContext = mContext;
        this.isUser = isUser;

    }

    /**
     * Clears first, so old rows never mix with new ones. With null or empty input the list stays
     * empty, getCount returns 0 and ErrorUtil shows NO_COUPONS over mPopUp.
     */
    public void setArrayList(List<CouponBean> arraylist, View mPopUp) {
        this.arraylist.clear();
        if (arraylist != null && arraylist.size() > 0) {
            this.arraylist.addAll(arraylist);
        } else {
            ErrorUtil.showError(mContext, mPopUp, ErrorUtil.NO_COUPONS);
        }
    }


    /**
     * Empties the list without showing the no-coupons error.
     */
    public void clearArrayList() {
        this.arraylist.clear();
    }

    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public Object getItem(int position) {
        return arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle. Setup done here (alpha,
        // hidden views) stays with the view through later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_coupon, null);
            holder.ll_contentCoupon = (LinearLayout) convertView.findViewById(R.id.ll_contentCoupon);
            // Every row is drawn at 70% opacity, and recycled rows keep it because it is set once
            // at inflation.
            holder.ll_contentCoupon.setAlpha((float) 0.7);
            holder.img_iconCoupon = (ImageView) convertView.findViewById(R.id.img_iconCoupon);
            holder.tv_nameCoupon = (TextView) convertView.findViewById(R.id.tv_nameCoupon);
            holder.tv_dataCoupon = (TextView) convertView.findViewById(R.id.tv_dataCoupon);
            holder.tv_areaCoupon = (TextView) convertView.findViewById(R.id.tv_areaCoupon);
            holder.img_selectCoupon = (ImageView) convertView.findViewById(R.id.img_selectCoupon);
            // INVISIBLE keeps the space of the selection mark, so the row layout does not shift.
            holder.img_selectCoupon.setVisibility(View.INVISIBLE);
            holder.tv_moneyCoupon = (TextView) convertView.findViewById(R.id.tv_moneyCoupon);
            holder.img_stateCoupon = (ImageView) convertView.findViewById(R.id.img_outTimeCoupon);
            // The state stamp starts GONE and is made visible at the end of each bind.
            holder.img_stateCoupon.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CouponBean couponBean = arraylist.get(position);
        // offsetType 0 shows "$" plus the offset amount in 30sp text. offsetType 1 lists the
        // product names in 14sp. The text size is set in both branches because rows are recycled.
        if (couponBean.coupon.offsetType == 0) {
            holder.img_iconCoupon.setImageResource(R.drawable.jian_coupon);
            holder.tv_nameCoupon.setText("$" + NumberFormatUtil.isInt(couponBean.coupon
                    .getOffsetMoney()));
            holder.tv_nameCoupon.setTextSize(30);

        } else if (couponBean.coupon.offsetType == 1) {
            holder.img_iconCoupon.setImageResource(R.drawable.send_coupons);
            String newsname = "";

            int size = couponBean.coupon.products.size();

            // Each product adds its name followed by num_coupon. When there is more than one
            // product, each entry also ends with ";". So products A and B give "A<num>;B<num>;",
            // and a single product A gives "A<num>".
            for (CouponItemBean.CouponName couponName : couponBean.coupon.products) {

                String name;
                // langType 2 uses the product's aliasName; any other value uses productName.
                if (GlobalValues.instans.langType == 2) {
                    name = couponName.aliasName;
                } else {
                    name = couponName.productName;
                }
                if (size == 1) {
                    newsname = newsname + name + mContext.getString(R.string.num_coupon);
                } else {
                    newsname = newsname + name + mContext.getString(R.string.num_coupon) + ";";
                }
            }

            holder.tv_nameCoupon.setText(newsname);
            holder.tv_nameCoupon.setTextSize(14);
        }

        // The end time is parsed with seconds and shown without them, after the data_coupon label.
        holder.tv_dataCoupon.setText(mContext.getString(R.string.data_coupon)
                + TimeStringUtil.formatTimeStr(couponBean.getCoupon().getEndTime(),
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm"));
        // A non-empty store id list shows afew_store; an empty list shows all_store.
        if (couponBean.coupon.getStoreIds().size() > 0) {
            holder.tv_areaCoupon.setText(mContext.getString(R.string.afew_store));
        } else {
            holder.tv_areaCoupon.setText(mContext.getString(R.string.all_store));
        }

        // The minimum spend is formatted to one decimal place. langType 2 shows only "$" and the
        // amount; other languages put out_coupon in front.
        if (GlobalValues.instans.langType == 2) {
            holder.tv_moneyCoupon.setText("$" + NumberFormatUtil.formatDoubleNumberByAccuracy(couponBean.coupon
                    .getMinMoney(), 1));
        } else {
            holder.tv_moneyCoupon.setText(mContext.getString(R.string.out_coupon)
                    + "$" + NumberFormatUtil.formatDoubleNumberByAccuracy(couponBean.coupon
                    .getMinMoney(), 1));
        }


        // Used takes precedence: a coupon that is both used and expired shows the used stamp.
        if (couponBean.isUsed()) {
            holder.img_stateCoupon.setImageResource(R.drawable.used_coupon);
        } else if (couponBean.getCoupon().isOutOfTime()) {
            holder.img_stateCoupon.setImageResource(R.drawable.outtime_coupon);
        }
        holder.img_stateCoupon.setVisibility(View.VISIBLE);

        return convertView;
    }


    /**
     * Holds the child views found at inflation, so later binds skip findViewById.
     */
    private final class ViewHolder {
        private LinearLayout ll_contentCoupon;
        private ImageView img_iconCoupon;
        private TextView tv_nameCoupon;
        private TextView tv_dataCoupon;
        private TextView tv_areaCoupon;
        private ImageView img_selectCoupon;
        private TextView tv_moneyCoupon;
        private ImageView img_stateCoupon;


    }
}
