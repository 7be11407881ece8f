/*
 * Stacks one fixed-height TextView per item in a vertical LinearLayout inside a ScrollView
 * measured to exactly three rows. Scrolling recolours the row nearest the middle through
 * onScrollChanged; lifting the finger starts a poll every 50 ms that waits for the scroll to stop,
 * then snaps to a whole row and calls the listener. setSeletion scrolls at once and again after
 * the next layout.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravovio.wm.client.util.PixUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-row picker (LanguageDialog): the items are padded with one blank row above and below, so
 * the middle row is the choice and selectedIndex = list position + 1. After a drag the wheel
 * settles on the nearest row and reports it.
 */
public class WheelView extends ScrollView {
    /**
     * Count of blank rows on each side; it also converts between list positions and item indices.
     */
    private static final int OFFSET = 1;
    private final List<String> items = new ArrayList<String>();
    private final LinearLayout rows;
    private final int itemHeight;
    private final Paint linePaint = new Paint();
    private int selectedIndex = OFFSET;
    private OnWheelViewListener onWheelViewListener;
    private int lastScrollY;
    /**
     * Scroll position waiting for the next onLayout; -1 means none is waiting.
     */
    private int pendingScrollY = -1;
    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            // Until two polls 50 ms apart read the same scroll position, the wheel is still moving
            // and the check is posted again.
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            // Rounds to the nearest row: with itemHeight 88 px, y = 100 gives (100 + 44) / 88 = 1,
            // so selectedIndex is 2 and the wheel snaps to y = 88.
            int row = (y + itemHeight / 2) / itemHeight;
            selectedIndex = row + OFFSET;
            if (y != row * itemHeight)
                smoothScrollTo(0, row * itemHeight);
            // The listener hears the snapped row at once, before smoothScrollTo has finished.
            if (onWheelViewListener != null)
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = PixUtil.dip2pix(context, 44);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        linePaint.setColor(Color.parseColor("#FF5700"));
        linePaint.setStrokeWidth(PixUtil.dip2pix(context, 1));
    }

    public void setItems(List<String> list) {
        items.clear();
        // Blank padding lets the first and last real items reach the middle row.
        for (int i = 0; i < OFFSET; i++) items.add("");
        items.addAll(list);
        for (int i = 0; i < OFFSET; i++) items.add("");
        rows.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rows.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Recolours the new rows for the current scroll position, which onScrollChanged would not
        // do without a scroll.
        refreshRows(getScrollY());
        requestLayout();
    }

    /** Shows list position {@code position} in the middle row (now, or after the next layout). */
    public void setSeletion(int position) {
        selectedIndex = position + OFFSET;
        // Scrolling down position rows puts item position + OFFSET in the middle, e.g. position 2
        // scrolls to 2 * itemHeight.
        pendingScrollY = position * itemHeight;
        scrollTo(0, pendingScrollY);
        refreshRows(pendingScrollY);
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixes the height to OFFSET * 2 + 1 rows, whatever the parent asks.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before the first layout the rows have no height, so a selection waits until here.
        if (pendingScrollY >= 0) {
            scrollTo(0, pendingScrollY);
            pendingScrollY = -1;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshRows(t);
    }

    private void refreshRows(int scrollY) {
        // Child index of the middle row: the scroll rounded to the nearest row, plus the blank row
        // above it.
        int middle = (scrollY + itemHeight / 2) / itemHeight + OFFSET;
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == middle ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // -1 makes the first poll treat the wheel as still moving, so it waits at least one
            // more 50 ms step.
            lastScrollY = -1;
            postDelayed(settleCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        // The rows are drawn first so the lines are painted over them.
        super.draw(canvas);
        // Lines above and below the middle row, fixed while the rows scroll.
        float top = getScrollY() + itemHeight * OFFSET, bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
