/*
 * Lists points-exchange records; each row shows the item's image, its name, a colored type badge
 * and the points spent. A tap on the detail area opens a popup suited to the kind of item. getView
 * sets the badge from goodsType and, for posted goods, from isPostage, and loads the logo through
 * the shared ImageLoader. It then binds a click listener that picks a PopGoodDesc method from the
 * same fields and from which shipping details are present. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.bravovio.wm.client.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.MoreExchangeHistory;
import com.bravovio.wm.client.constant.ImageOptions;
import com.bravovio.wm.client.view.PopGoodDesc;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 兑换单适配器
 */
public class ExchangeHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private ListView mListView;
    private List<MoreExchangeHistory.ExchangeHistoryBean> exchangeHistoryList;
    private View view;
    /**
     * Replaced with a new popup, built around the row view, each time a row is inflated; click
     * listeners read this field when tapped rather than capturing it at bind time.
     */
    private PopGoodDesc popGoodDesc;

    public ExchangeHistoryAdapter(Context mContext, ListView mListView, List<MoreExchangeHistory.ExchangeHistoryBean> exchangeHistoryList) {
        this.mContext = mContext;
        this.mListView = mListView;
        this.exchangeHistoryList = exchangeHistoryList;
    }

    @Override
    public int getCount() {
        return exchangeHistoryList.size();
    }

    @Override
    public MoreExchangeHistory.ExchangeHistoryBean getItem(int i) {
        return exchangeHistoryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_exchange_history, null);
            holder.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);
            holder.tv_goodName = (TextView) convertView.findViewById(R.id.tv_goodName);
            holder.exchangehistory_status = (TextView) convertView.findViewById(R.id.more_exchangehistory_status);
            holder.tv_points = (TextView) convertView.findViewById(R.id.tv_points);
            holder.ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
            popGoodDesc = new PopGoodDesc(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners capture this final bean, so a tap shows the record that was bound to the row
        // at that time.
        final MoreExchangeHistory.ExchangeHistoryBean bean = exchangeHistoryList.get(position);
        holder.tv_goodName.setText(bean.name);
        // goodsType 0 picks among postage free, postage not free and self pickup by isPostage;
        // types 1 and 2 share the virtual background but use different labels.
        holder.exchangehistory_status.setVisibility(View.VISIBLE);
        if (bean.goodsType == 0) {// 邮寄商品
            if (bean.isPostage == 0) {// 包邮
                holder.exchangehistory_status.setText(mContext.getResources()
                        .getString(R.string.point_baoyou));
                holder.exchangehistory_status
                        .setBackgroundResource(R.drawable.bg_baoyou);
            } else if (bean.isPostage == 1) {// 不包邮
                holder.exchangehistory_status.setText(mContext.getResources()
                        .getString(R.string.point_baoyou_no));
                holder.exchangehistory_status
                        .setBackgroundResource(R.drawable.bg_baoyou_no);
            } else if (bean.isPostage == 2) {// 自取
                holder.exchangehistory_status.setText(mContext.getResources()
                        .getString(R.string.point_ziqu));
                holder.exchangehistory_status
                        .setBackgroundResource(R.drawable.bg_ziqu);
            }
        } else if (bean.goodsType == 1) {// 虚拟商品
            holder.exchangehistory_status.setText(mContext.getResources()
                    .getString(R.string.point_xuni));
            holder.exchangehistory_status
                    .setBackgroundResource(R.drawable.bg_xuni);
        } else if (bean.goodsType == 2) {
            holder.exchangehistory_status.setText(mContext.getResources()
                    .getString(R.string.point_store_type_coupon));
            holder.exchangehistory_status
                    .setBackgroundResource(R.drawable.bg_xuni);
        }
        // Points come from shippingInfo.score followed by the mark string, so a score of 500 shows
        // "500" plus that suffix; shippingInfo must be non-null for every record.
        holder.tv_points.setText(String.valueOf(bean.shippingInfo.score) + mContext.getString(R.string.mark));
        holder.iv_good.setVisibility(View.VISIBLE);
        // The logo URL is loaded with options2 into the row's image view.
        ImageLoader.getInstance().displayImage(bean.logo, holder.iv_good, ImageOptions.options2);
        holder.ll_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Virtual goods show only the shipping remark.
                if (bean.goodsType == 1) {// 虚拟商品
                    popGoodDesc.showVirtual(bean.shippingInfo.remark);
                } else if (bean.goodsType == 0) {// 邮寄商品
                    // The checks run in order: self pickup wins first, then a null remark shows
                    // only contact, phone and address, then a logistics number shows courier
                    // details, and otherwise the remark is shown with the address. Tracking
                    // details therefore appear only when a remark is present.
                    if (bean.isPostage == 2) {// 自取
                        popGoodDesc.showSelf(bean.inviteAddress, bean.inviteStartTime, bean.inviteEndTime,
                                bean.shippingInfo.remark);
                    } else if (bean.shippingInfo.remark == null) {// 地址
                        popGoodDesc.showRemark(bean.shippingInfo.contact,
                                bean.shippingInfo.phone, bean.shippingInfo.address);
                    } else if (bean.shippingInfo.logisticsNo != null) {// 快递
                        popGoodDesc.showCourier(bean.shippingInfo.contact,
                                bean.shippingInfo.phone, bean.shippingInfo.address,
                                bean.shippingInfo.remark,
                                bean.shippingInfo.logisticsName, bean.shippingInfo.logisticsNo);
                    } else {// 详情
                        popGoodDesc.showdetails(bean.shippingInfo.contact,
                                bean.shippingInfo.phone, bean.shippingInfo.address,
                                bean.shippingInfo.remark);
                    }
                } else if (bean.goodsType == 2) {// 优惠券兑换
                    // Coupon exchanges open a popup that takes no record data.
                    popGoodDesc.showCoupon();
                }

            }
        });

        return convertView;
    }

    /**
     * 用于优化的类
     */
    public class ViewHolder {
        private TextView tv_goodName, tv_points;
        private TextView exchangehistory_status;
        private ImageView iv_good;
        private LinearLayout ll_detail;
    }
}
