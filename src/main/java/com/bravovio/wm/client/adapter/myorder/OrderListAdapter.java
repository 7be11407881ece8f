/*
 * Binds order summaries to the rows of an order list: a state icon, total price, store name and
 * logo, order date, status text, and a review note for finished orders. getView picks the icon
 * from orderStatus (-1, 100, or any other value) and, for 100, from reviewStatus; the review note
 * appears only for status 100. Rows are recycled through a ViewHolder kept in the view's tag, and
 * the child views are looked up once, when the row is inflated.
 */
package com.bravovio.wm.client.adapter.myorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.OrderListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderListAdapter extends BaseAdapter {
    private List<OrderListBean> datasList;
    private Context context;
    private Set<Integer> cancelPosition = new HashSet<Integer>();

    public interface OnItemClickListener {
        void onClick(View v, int id);
    }

    public OrderListAdapter(List<OrderListBean> datasList, Context context) {
        super();
        this.datasList = datasList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datasList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder vh;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_orderfragment_lv, null);
            vh = new ViewHolder();
            vh.iv_state = (ImageView) view.findViewById(R.id.iv_orderfragment_state);
            vh.iv_storePhoto = (ImageView) view.findViewById(R.id.iv_listview_orderfragment_storephoto);
            vh.tv_money = (TextView) view.findViewById(R.id.tv_orderfragment_money);
            vh.tv_storeName = (TextView) view.findViewById(R.id.tv_orderfragment_storename);
            vh.tv_time = (TextView) view.findViewById(R.id.tv_orderfragment_time);
            vh.tv_state = (TextView) view.findViewById(R.id.tv_orderfragment_state);
            vh.v_divider = view.findViewById(R.id.tv_orderfragment_state);
            vh.tv_comment = (TextView) view.findViewById(R.id.tv_orderfragment_comment);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }

        OrderListBean obj = datasList.get(position);

        int status = obj.orderStatus;
        // Status -1 and status 100 have fixed icons, and every other value falls to the
        // in-progress icon. For status 100, a reviewStatus of 1 picks one icon and any other value
        // picks the other.
        switch (status) {
            case -1: // 取消
                vh.iv_state.setImageResource(R.drawable.order_cancel);
                break;
            case 100: // 完成
                if (obj.reviewStatus == 1) {
                    vh.iv_state.setImageResource(R.drawable.order_no_pj);
                } else {
                    vh.iv_state.setImageResource(R.drawable.order_ready_pj);
                }
                break;
            default: // 进行中
                vh.iv_state.setImageResource(R.drawable.order_going);
                break;
        }

        // The dollar sign is fixed here rather than taken from the order, and totalPrice is joined
        // in its default string form, so for example 12.5 shows as $12.5.
        vh.tv_money.setText("$" + obj.totalPrice); // 动态设置
        vh.tv_storeName.setText(obj.storeName); // 动态设置
        // The logo loads asynchronously into the recycled ImageView through the shared Universal
        // Image Loader instance.
        ImageLoader.getInstance().displayImage(obj.storeLogo, vh.iv_storePhoto);
        vh.tv_time.setText(obj.orderDate); // 动态设置
        vh.tv_state.setText(obj.statusName); // 动态设置
        // The comment view is hidden before binding because the recycled row may have held a
        // finished order; only status 100 shows it again, prefixed with a dash.
        vh.tv_comment.setVisibility(View.GONE);

        if (obj.orderStatus == 100) {
            String statusString;
            if (obj.reviewStatus == 1) {
                statusString = context.getResources().getString(R.string.order_comment_no);
            } else {
                statusString = context.getResources().getString(R.string.order_commented);
            }
            vh.tv_comment.setText("-" + statusString);
            vh.tv_comment.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public class ViewHolder {
        public ImageView iv_state;
        public ImageView iv_storePhoto;
        public TextView tv_money;
        public TextView tv_storeName;
        public TextView tv_time;
        public TextView tv_state;
        public View v_divider;
        private TextView tv_comment;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Rows fall into two types, 0 for cancelled or finished orders and 1 for the rest, so the
     * ListView only hands back a recycled view of the same type. Each value returned here must
     * stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        OrderListBean obj = datasList.get(position);
        if (obj.orderStatus == -1 || obj.orderStatus == 100) {
            return 0;
        } else {
            return 1;
        }

    }
}
