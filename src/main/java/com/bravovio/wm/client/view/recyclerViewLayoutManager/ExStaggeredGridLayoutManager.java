package com.bravovio.wm.client.view.recyclerViewLayoutManager;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * StaggeredGridLayoutManager that measures all its children, so a wrap_content RecyclerView
 * inside a scroll view or a list row is as tall as its content.
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
