/*
 * Lists phone number strings, one per row, with each string placed in the single text view of an
 * inflated row layout. A view holder kept as the row's tag lets recycled rows skip the view
 * lookup.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.R;

import java.util.ArrayList;

public class ShopPhoneAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> data;
    
    /**
     * The list is kept as given rather than copied, and it must not be null because getCount reads
     * its size.
     */
    public ShopPhoneAdapter(Context mContext, ArrayList<String> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the item id.
        return arg0;
    }

    @Override
    public View getView(int position, View conView, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        // Inflation and the view lookup happen only for a new row, and a recycled row gets its
        // holder back from the tag.
        if (conView == null) {
            viewHolder = new ViewHolder();
            conView = LayoutInflater.from(mContext).inflate(
                    R.layout.shop_phone_item, null);
            viewHolder.mPhone = (TextView)conView.findViewById(R.id.shop_phone);
            conView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)conView.getTag();
        }
        
        String phone = data.get(position);
        viewHolder.mPhone.setText(phone);

        return conView;
    }
    
    /**
     * 缓存控件类
     */
    private class ViewHolder {
        private TextView mPhone;
    }

}
