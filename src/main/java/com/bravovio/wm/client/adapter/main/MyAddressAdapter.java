/*
 * Adapts a list of MoreMyAddress.Address entries to location_edit_historyadapter rows, showing
 * receiverAddress and appendReceiverAddress separated by two tabs. Rows the ListView recycles are
 * reused through a ViewHolder stored in the row's tag.
 */
package com.bravovio.wm.client.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.MoreMyAddress;

import java.util.ArrayList;

public class MyAddressAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MoreMyAddress.Address> myAddress;

    public MyAddressAdapter(Context context, ArrayList<MoreMyAddress.Address> address) {
        this.context = context;
        myAddress = address;
    }

    @Override
    public int getCount() {
        return myAddress.size();
    }

    @Override
    public Object getItem(int position) {
        return myAddress.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        ViewHolder viewHolder;
        // A row is inflated only when the ListView has none to recycle. Otherwise the holder in
        // the tag is reused, so findViewById runs once per inflated row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.location_edit_historyadapter, null);
            viewHolder.address = view.findViewById(R.id.location_edit_historyadater_tv);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        MoreMyAddress.Address address = myAddress.get(position);
        // Through string concatenation, a null part is printed as the text "null".
        viewHolder.address.setText(address.receiverAddress + "\t\t" + address.appendReceiverAddress);
        return view;
    }

    private class ViewHolder {
        private TextView address;
    }

}
