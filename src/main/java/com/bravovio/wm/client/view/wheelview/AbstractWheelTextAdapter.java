package com.bravovio.wm.client.view.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a WheelView: each row is inflated from itemResource and its text view
 * (itemTextResource, or the row itself when 0) shows getItemText.
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The item at index. */
    public CharSequence getItem(int index) {
        return getItemText(index);
    }

    /** The row for index, reusing convertView when given. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(itemResourceId, parent, false);
        TextView text = (TextView) (itemTextResourceId == 0 ? convertView : convertView.findViewById(itemTextResourceId));
        text.setText(getItemText(index));
        return convertView;
    }
}
