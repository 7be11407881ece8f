/*
 * Shows the steps of an order's progress in a ListView, each with its status name and time, and
 * shows the tips text only on the first row. The adapter owns its list: setData copies the given
 * items into it, and getView reads it by position, reusing rows through a ViewHolder kept in each
 * view's tag.
 */
package com.bravovio.wm.client.adapter.myorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.OrderDetails;

import java.util.ArrayList;

public class OrderHistoryStatusAdapter extends BaseAdapter {
    private ArrayList<OrderDetails.OrderDetail.OrderProcess> data;
    private Context context;

    public OrderHistoryStatusAdapter(Context mContext) {
        this.context = mContext;
        this.data = new ArrayList<>();
    }

    public void setData(ArrayList<OrderDetails.OrderDetail.OrderProcess> mData) {
        // A null or empty list is ignored, so the steps already shown stay; only a non-empty list
        // replaces them. setData does not notify the view, so the caller must do it afterwards.
        if (mData != null && mData.size() > 0) {
            this.data.clear();
            this.data.addAll(mData);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_order_historystatus, null);

            holder.content = view.findViewById(R.id.order_historystatus_content);
            holder.status = view.findViewById(R.id.order_historystatus_status);
            holder.time = view.findViewById(R.id.order_historystatus_time);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        OrderDetails.OrderDetail.OrderProcess orderHistory = data.get(position);

        // The tips view is hidden first because a recycled row may have been row 0; for example,
        // the view built for position 0 and reused at position 5 would otherwise still show the
        // tips.
        holder.content.setVisibility(View.GONE);
        if (position == 0) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(orderHistory.tips);
        }

        holder.status.setText(orderHistory.statusName);
        holder.time.setText(orderHistory.time);
        return view;
    }

    public class ViewHolder {
        private TextView content;
        private TextView status;
        private TextView time;
    }
}
