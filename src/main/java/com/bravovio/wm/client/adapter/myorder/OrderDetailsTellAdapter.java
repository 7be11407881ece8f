/*
 * Feeds a list of phone-number strings into a ListView, one row per string, each shown in the
 * single TextView of a recycled row layout.
 */
package com.bravovio.wm.client.adapter.myorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.R;

import java.util.ArrayList;

public class OrderDetailsTellAdapter extends BaseAdapter {
    private ArrayList<String> data;
    private Context mContext;

    public OrderDetailsTellAdapter(Context mContext, ArrayList<String> mlist) {
        this.mContext = mContext;
        // The caller's list is kept by reference, so later changes to it show once the view is
        // told the data changed; a null list makes getCount throw.
        this.data = mlist;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The row is inflated and the TextView looked up only for a new row; a recycled row reuses
        // the holder stored in its tag, so the text is set again on every call.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_order_details_tell, null);

            holder.order_phone = view.findViewById(R.id.order_tell_adapter_phone);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String phone = data.get(position);
        holder.order_phone.setText(phone);

        return view;
    }

    private class ViewHolder {
        private TextView order_phone;
    }
}
