/*
 * Backs a list widget with delivery addresses, one row per AddressData showing receiver name,
 * phone and full address. Row views are reused through a ViewHolder stored as the view's tag, so
 * the lookups of the three text views run only when a row is first inflated.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.AddressData;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改描述：收货地址适配器
 */

public class DeliverAddressAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The empty list is replaced by the one passed to the constructor; the adapter reads from that
     * caller-owned list.
     */
    private List<AddressData> addressBeanLists = new ArrayList<>();
    private Context mContext;

    public DeliverAddressAdapter(Context mContext, ArrayList<AddressData> addressBeanLists) {
        this.mContext = mContext;
        this.addressBeanLists = addressBeanLists;
    }

    @Override
    public int getCount() {
        return addressBeanLists.size();
    }

    @Override
    public Object getItem(int position) {
        return addressBeanLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // Inflated with no parent, so the row layout's root layout parameters are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_delivery_address, null);
            viewHolder.tv_user_name = (TextView) view.findViewById(R.id.adapter_deliver_addr_username);
            viewHolder.tv_phone = (TextView) view.findViewById(R.id.adapter_deliver_addr_phonenum);
            viewHolder.tv_address = (TextView) view.findViewById(R.id.adapter_deliver_addr_addr_detail);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AddressData bean = addressBeanLists.get(position);
        viewHolder.tv_user_name.setText(bean.receiverName);
        viewHolder.tv_phone.setText(bean.receiverPhone);
        // The full address is the two parts joined with no separator, e.g. parts "A" and "B" show
        // as "AB".
        viewHolder.tv_address.setText(bean.receiverAddress + bean.appendReceiverAddress);

        return view;
    }

    private final class ViewHolder {
        private TextView tv_user_name;
        private TextView tv_phone;
        private TextView tv_address;
    }
}
