/*
 * Draws a scrollable tab row tied to a ViewPager. setViewPager builds one inflated tab per page in
 * container and listens for page changes. setCurrentPosition, called on a tap, a swipe or at
 * setup, recolours the titles, scrolls the current tab to the centre and stores currentPosition.
 * dispatchDraw then uses that field to paint the orange underline.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.util.PixUtil;

/**
 * Scrollable row of tabs, one per ViewPager page (title from getPageTitle), with an orange line
 * under the current one. Each tab (child i of getContainer()) also holds the count badge
 * R.id.tv_tab_viewpager_num, hidden until the menu screen fills it.
 */
public class MPagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Sole child of the scroll view; tab i is child i, matching page i.
     */
    private final LinearLayout container;
    private final Paint indicatorPaint = new Paint();
    /**
     * Example: 2 dp at density 3.0 is 6 px.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * Read by dispatchDraw; a position with no tab draws no underline.
     */
    private int currentPosition;
    /**
     * Keeps the highlight in step when the page is changed by swiping or in code.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentPosition(position);
        }
    };

    public MPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public MPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the tab row fill the strip when the tabs are narrower than it.
        setFillViewport(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(getResources().getColor(R.color.orange));
        indicatorHeight = PixUtil.dip2pix(context, 2);
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void setViewPager(ViewPager viewPager) {
        // Removes the listener from the old pager so that it stops moving this strip.
        if (pager != null)
            pager.removeOnPageChangeListener(pageListener);
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        // Tabs are rebuilt from scratch, so a second call does not leave old tabs behind.
        container.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gives an empty strip.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_viewpager, container, false);
            ((TextView) tab.findViewById(R.id.tv_tab_viewpager_title)).setText(adapter.getPageTitle(i));
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            container.addView(tab);
        }
        // Highlights the pager's current page right away, before any page change event.
        setCurrentPosition(pager.getCurrentItem());
    }

    /** Marks tab position as current and scrolls it into the middle. */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView title = (TextView) container.getChildAt(i).findViewById(R.id.tv_tab_viewpager_title);
            // Every title is recoloured, so the previous highlight is cleared without tracking it.
            title.setTextColor(getResources().getColor(i == position ? R.color.orange : R.color.black_33));
        }
        View tab = container.getChildAt(position);
        if (tab != null)
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        // Forces a redraw so that dispatchDraw moves the underline to the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = container.getChildAt(currentPosition);
        if (tab != null)
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }
}
