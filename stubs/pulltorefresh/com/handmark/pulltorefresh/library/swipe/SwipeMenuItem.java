// Stand-in for the pull-to-refresh fork's swipe.SwipeMenuItem: one button of a row's swipe menu.
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public class SwipeMenuItem {
    final TextView view;
    int width;

    public SwipeMenuItem(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
    }

    public void setBackground(Drawable background) {
        view.setBackground(background);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        view.setText(title);
    }

    public void setTitleSize(int size) {
        view.setTextSize(size);
    }

    public void setTitleColor(int color) {
        view.setTextColor(color);
    }
}
