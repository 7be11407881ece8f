/*
 * Builds a wrap-content popup whose content is one padded TextView with white text on a
 * translucent dark background, dismissed by a touch outside it.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.util.PixUtil;

/**
 * Small pop-up bubble for a short note beside a store row; a touch outside closes it.
 */
public class NearMsgPopWindow extends PopupWindow {

    public NearMsgPopWindow(Context context) {
        super(context);
        TextView text = new TextView(context);
        int pad = PixUtil.dip2pix(context, 8);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(0xFFFFFFFF);
        // The bubble has no text setter of its own; its text is set through getContentView(),
        // which returns this TextView.
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xCC333333));
        setOutsideTouchable(true);
    }
}
