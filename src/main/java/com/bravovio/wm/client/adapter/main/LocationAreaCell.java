package com.bravovio.wm.client.adapter.main;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.util.PixUtil;

/**
 * The text cell the three area-picker adapters share: orange when chosen.
 */
class LocationAreaCell {

    static TextView create(Context context) {
        TextView cell = new TextView(context);
        int pad = PixUtil.dip2pix(context, 10);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return cell;
    }

    static void select(TextView cell, boolean selected) {
        cell.setTextColor(cell.getResources().getColor(selected ? R.color.orange : R.color.black_33));
    }
}
