package com.bravovio.wm.client.adapter.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.bean.request.LocationGetOneArea;

import java.util.ArrayList;

/**
 * Level one of the area picker: one cell per city; refreshUI marks the chosen one.
 */
public class LocationAddressGridViewAdapter1 extends BaseAdapter {

    private Context context;
    private ArrayList<LocationGetOneArea.OneArea> data;
    private int selectedPosition = -1;

    public LocationAddressGridViewAdapter1(Context context, ArrayList<LocationGetOneArea.OneArea> data) {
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
        TextView cell = convertView == null ? LocationAreaCell.create(context) : (TextView) convertView;
        cell.setText(data.get(position).name);
        LocationAreaCell.select(cell, position == selectedPosition);
        return cell;
    }
}
