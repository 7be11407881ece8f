package com.bravovio.wm.client.adapter.main;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.util.PixUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home filter drop-down: one row per item, icon "img" left of text "txt".
 */
public class Adapter_MenuItems_Main extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Integer>> data = new ArrayList<HashMap<String, Integer>>();

    public Adapter_MenuItems_Main(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<HashMap<String, Integer>> data) {
        this.data = data == null ? new ArrayList<HashMap<String, Integer>>() : data;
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
            row = new TextView(context);
            int pad = PixUtil.dip2pix(context, 12);
            row.setPadding(pad, pad, pad, pad);
            row.setCompoundDrawablePadding(pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setTextColor(context.getResources().getColor(R.color.black_33));
            row.setBackgroundColor(context.getResources().getColor(R.color.white));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        HashMap<String, Integer> item = data.get(position);
        row.setCompoundDrawablesWithIntrinsicBounds(item.get("img"), 0, 0, 0);
        row.setText(item.get("txt"));
        return row;
    }
}
