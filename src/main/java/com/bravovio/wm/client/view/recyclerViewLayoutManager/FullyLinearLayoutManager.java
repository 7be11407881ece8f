package com.bravovio.wm.client.view.recyclerViewLayoutManager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * LinearLayoutManager that measures all its children, so a RecyclerView nested in another list
 * wraps its full content. (A ScrollView hands its child an UNSPECIFIED height that still carries
 * the viewport size; auto-measure would lay out only the rows that fit in it.)
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < state.getItemCount(); i++) {
            View row = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) row.getLayoutParams();
            row.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            recycler.recycleView(row);
        }
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
    }
}
