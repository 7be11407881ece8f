package com.bravovio.wm.client.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.SearchAddressBean;

import java.util.ArrayList;

/**
 * Address search history, one text line per entry (the row MyAddressAdapter uses).
 */
public class LocationEditHistoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SearchAddressBean> history;

    public LocationEditHistoryAdapter(Context context, ArrayList<SearchAddressBean> history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.location_edit_historyadapter, null);
            view.setTag(view.findViewById(R.id.location_edit_historyadater_tv));
        }
        ((TextView) view.getTag()).setText(history.get(position).address);
        return view;
    }
}
