/*
 * Lists wallet transactions, one row per deal, showing the formatted creation time, a type label,
 * a currency icon and a signed amount. getView chooses the label by deal.type, then the icon and
 * amount by deal.currency. Types 1, 2 and 5 are shown as money leaving the balance, with a "-"
 * prefix and the bai color. Types 3 and 4 are shown as money arriving, with a "+" prefix and the
 * orange22 color. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.bravovio.wm.client.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.MoreUserDeal;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.TimeStringUtil;

import java.util.List;

public class DailyCashAdaptar extends BaseAdapter {
    private Context mContext;
    private List<MoreUserDeal.Deal> list;

    /**
     * The deal list is kept by reference and indexed directly by getCount, getItem and getView,
     * and getItemId simply returns the position.
     */
    public DailyCashAdaptar(Context mContext, List<MoreUserDeal.Deal> list,ListView listView) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    public long getItemId(int i) {
        return i;
    }


    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_daily_cash_adaptar, null);
            holder.tv_jiaoyitime = (TextView) view.findViewById(R.id.tv_jiaoyitime);
            holder.tv_jine = (TextView) view.findViewById(R.id.tv_jine);
            holder.tv_leixing = (TextView) view.findViewById(R.id.tv_leixing);
            holder.iv_currency = (ImageView) view.findViewById(R.id.iv_currency);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MoreUserDeal.Deal deal = list.get(i);
        // Concatenating with "" passes setText a String built from the formatter's result.
        holder.tv_jiaoyitime.setText(TimeStringUtil.stringTostring3(deal.createTime) + "" );
        // For example, a deal with type 3 and currency 2 shows the recharge label, the hkd_out
        // icon, and "+" followed by formatPriceForString of its money, in orange22.
        if (deal.type == 1) {
            // 类型  1：提现 2：消费 3：充值 4：退款 5：订单支付
            holder.tv_leixing.setText(mContext.getString(R.string.tixian));

            // Only currencies 1 and 2 update the amount and icon here, and for withdrawals the
            // text color is also set inside each currency branch.
            if (deal.currency == 1) { // 1：人民币 2：港币
                holder.tv_jine.setTextColor(mContext.getResources().getColor(R.color.bai));
                holder.iv_currency.setBackgroundResource(R.drawable.rmb_come_in);
                holder.tv_jine.setText("-" + NumberFormatUtil.formatPriceForString(deal.money));
            } else if (deal.currency == 2) {
                holder.tv_jine.setTextColor(mContext.getResources().getColor(R.color.bai));
                holder.iv_currency.setBackgroundResource(R.drawable.hkd_come_in);
                holder.tv_jine.setText("-" + NumberFormatUtil.formatPriceForString(deal.money));
            }

        } else if (deal.type == 2) {
            holder.tv_leixing.setText(mContext.getString(R.string.expense));//消费

            // For consumption the debit color is set before the currency check, so it applies
            // whichever currency follows.
            holder.tv_jine.setTextColor(mContext.getResources().getColor(R.color.bai));

            if (deal.currency == 1) {
                holder.iv_currency.setBackgroundResource(R.drawable.rmb_come_in);
                holder.tv_jine.setText("-" + NumberFormatUtil.formatPriceForString(deal.money));
            } else if (deal.currency == 2) {
                holder.iv_currency.setBackgroundResource(R.drawable.hkd_come_in);
                holder.tv_jine.setText("-" + NumberFormatUtil.formatPriceForString(deal.money));
            }
        } else if (deal.type == 3) {
            // Recharge and refund use the same icons, sign and color; only the label resource
            // differs.
            holder.tv_leixing.setText(R.string.recharge);//充值
            if (deal.currency == 1) {
                holder.iv_currency.setBackgroundResource(R.drawable.rmb_out);
                holder.tv_jine.setText("+" + NumberFormatUtil.formatPriceForString(deal.money));
                holder.tv_jine.setTextColor(mContext.getResources().getColor(R.color.orange22));
            } else if (deal.currency == 2) {
                holder.iv_currency.setBackgroundResource(R.drawable.hkd_out);
                holder.tv_jine.setText("+" + NumberFormatUtil.formatPriceForString(deal.money));
                holder.tv_jine.setTextColor(mContext.getResources().getColor(R.color.orange22));
            }
        } else if (deal.type == 4) {
            holder.tv_leixing.setText(R.string.refund);//退款
            if (deal.currency == 1) {
                holder.iv_currency.setBackgroundResource(R.drawable.rmb_out);
                holder.tv_jine.setText("+" + NumberFormatUtil.formatPriceForString(deal.money));
                holder.tv_jine.setTextColor(mContext.getResources().getColor(R.color.orange22));
            } else if (deal.currency == 2) {
                holder.iv_currency.setBackgroundResource(R.drawable.hkd_out);
                holder.tv_jine.setText("+" + NumberFormatUtil.formatPriceForString(deal.money));
                holder.tv_jine.setTextColor(mContext.getResources().getColor(R.color.orange22));
            }
        } else if (deal.type == 5) {
            // Order payments are drawn like consumption: debit color, come_in icon and a "-" sign.
            holder.tv_leixing.setText(R.string.orderpay);//支付订单
            holder.tv_jine.setTextColor(mContext.getResources().getColor(R.color.bai));
            if (deal.currency == 1) {
                holder.iv_currency.setBackgroundResource(R.drawable.rmb_come_in);
                holder.tv_jine.setText("-" + NumberFormatUtil.formatPriceForString(deal.money));
            } else if (deal.currency == 2) {
                holder.iv_currency.setBackgroundResource(R.drawable.hkd_come_in);
                holder.tv_jine.setText("-" + NumberFormatUtil.formatPriceForString(deal.money));
            }
        }

        return view;
    }

    /**
     * Caches the four row views so findViewById runs only when a row is first inflated.
     */
    private final class ViewHolder {
        private TextView tv_jiaoyitime;
        private TextView tv_jine;
        private TextView tv_leixing;
        private ImageView iv_currency;
    }
}
