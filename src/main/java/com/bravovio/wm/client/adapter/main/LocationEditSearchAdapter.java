package com.bravovio.wm.client.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Place search results: "name" over "address".
 */
public class LocationEditSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> results;

    public LocationEditSearchAdapter(Context context, ArrayList<HashMap<String, String>> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        HashMap<String, String> item = results.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.get("name"));
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.get("address"));
        return view;
    }
}
