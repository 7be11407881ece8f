package com.bravovio.wm.client.adapter.main;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.bean.request.LocationGetThreeArea;

import java.util.ArrayList;

/**
 * Level three of the area picker: one row per place; refreshUI marks the chosen one.
 */
public class LocationAddressListViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LocationGetThreeArea.ThreeArea.ThreeAreaItem> data;
    private int selectedPosition = -1;

    public LocationAddressListViewAdapter(Context context, ArrayList<LocationGetThreeArea.ThreeArea.ThreeAreaItem> data) {
        this.context = context;
        this.data = data;
    }

    public void refreshUI(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = LocationAreaCell.create(context);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        row.setText(data.get(position).name);
        LocationAreaCell.select(row, position == selectedPosition);
        return row;
    }
}
