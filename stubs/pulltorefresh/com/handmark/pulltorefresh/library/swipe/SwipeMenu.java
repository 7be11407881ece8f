// Stand-in for the pull-to-refresh fork's swipe.SwipeMenu: the menu items of one row, built per item view type.
package com.handmark.pulltorefresh.library.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();
    private final int mViewType;
    /** adapter position of the row currently showing this menu */
    int position;

    SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
