/*
 * Draws adapter rows itself: rows are inflated under a FrameLayout that is never attached,
 * measured and laid out by hand, and painted in onDraw at offsets from currentItem plus
 * scrollOffset. Drags, flings, taps and settling all go through turn, which shifts scrollOffset
 * and steps currentItem as rows cross the middle, firing the changing listeners through
 * changeCurrent. computeScroll drives the Scroller frame by frame and, once it stops with the
 * finger up, animates the leftover offset back to zero.
 */
package com.bravovio.wm.client.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.bravovio.wm.client.util.PixUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems rows of its adapter with the current item in an
 * orange band in the middle. Dragging or flinging turns it (firing the changing listeners at
 * each step) and it settles on a whole row; a tap on a row turns that row to the middle.
 */
public class WheelView extends View {
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    /** How far the rows are moved down from rest, in px (less than half a row once settled). */
    private int scrollOffset;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final FrameLayout rowParent;
    /**
     * Row views keyed by item index; rowsFirst is the first index they were built for, and
     * rowsDirty forces a rebuild.
     */
    private SparseArray<View> rows = new SparseArray<View>();
    private int rowsFirst;
    private boolean rowsDirty = true;

    private final Scroller scroller;
    private int lastScrollerY;
    /**
     * True while the settle animation runs, so reaching an end does not stop it.
     */
    private boolean justifying;
    private boolean touching;
    private VelocityTracker velocityTracker;
    private float lastTouchY, downTouchY;
    private final int touchSlop, minFlingVelocity;
    private final Paint bandPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowParent = new FrameLayout(context);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        bandPaint.setColor(0xFFFF5700);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // A shorter list keeps the current item in range without reporting a change.
        int count = itemsCount();
        if (count > 0 && currentItem >= count)
            currentItem = count - 1;
        rowsDirty = true;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rowsDirty = true;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index at once; an index outside the list is ignored. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= itemsCount())
            return;
        // Stopping the scroller and zeroing the offset leaves the new item exactly in the middle
        // with no animation left over.
        scroller.forceFinished(true);
        scrollOffset = 0;
        changeCurrent(index);
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeCurrent(int index) {
        // Listeners fire only on a real change; marking the rows dirty makes onDraw rebuild them
        // around the new item.
        if (index == currentItem)
            return;
        int old = currentItem;
        currentItem = index;
        rowsDirty = true;
        for (int i = 0; i < changingListeners.size(); i++) {
            changingListeners.get(i).onChanged(this, old, index);
        }
    }

    private int itemHeight() {
        // Once laid out, rows share the height evenly, e.g. 300 px and 5 visible items give 60 px;
        // before that the natural height is used.
        return getHeight() > 0 ? getHeight() / visibleItems : naturalItemHeight();
    }

    private int naturalItemHeight() {
        // At least 36dp, or the first row's own measured height if taller; a new row is inflated
        // on each call.
        int height = PixUtil.dip2pix(getContext(), 36);
        if (itemsCount() > 0) {
            View row = adapter.getItem(0, null, rowParent);
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, row.getMeasuredHeight());
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the wheel takes 80dp; the height asks for visibleItems natural rows,
        // resolved against the parent's spec.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? PixUtil.dip2pix(getContext(), 80) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(naturalItemHeight() * visibleItems, heightMeasureSpec));
    }

    /** Row views for the visible items plus one above and one below, reusing the old ones. */
    private void buildRows() {
        // One extra row on each side covers rows sliding in while turning: with 5 visible items
        // and current item 10, rows 7 to 13 are built.
        int first = currentItem - visibleItems / 2 - 1;
        if (!rowsDirty && first == rowsFirst)
            return;
        List<View> spare = new ArrayList<View>();
        for (int i = 0; i < rows.size(); i++) spare.add(rows.valueAt(i));
        rows = new SparseArray<View>();
        for (int i = first; i <= first + visibleItems + 1; i++) {
            if (i >= 0 && i < itemsCount()) {
                // Old row views go back to the adapter as convertView, so only missing ones are
                // inflated; indices outside the list get no row.
                View row = adapter.getItem(i, spare.isEmpty() ? null : spare.remove(spare.size() - 1), rowParent);
                row.forceLayout();
                rows.put(i, row);
            }
        }
        rowsFirst = first;
        rowsDirty = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        // top centres the current row; the band is painted before the rows so they draw over it.
        int top = (getHeight() - itemHeight) / 2;
        canvas.drawRect(0, top, getWidth(), top + itemHeight, bandPaint);
        if (itemsCount() == 0)
            return;
        buildRows();
        for (int i = 0; i < rows.size(); i++) {
            View row = rows.valueAt(i);
            // Rows are measured to exactly the view width and item height only when new, resized
            // or rebound.
            if (row.isLayoutRequested() || row.getWidth() != getWidth() || row.getHeight() != itemHeight) {
                row.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                row.layout(0, 0, getWidth(), itemHeight);
            }
            canvas.save();
            // Each row sits as many rows above or below the middle as its index is from
            // currentItem, shifted by scrollOffset.
            canvas.translate(0, top + (rows.keyAt(i) - currentItem) * itemHeight + scrollOffset);
            row.draw(canvas);
            canvas.restore();
        }
    }

    /** Moves the rows by dy px, stepping the current item each time a row passes the middle. */
    private void turn(int dy) {
        int itemHeight = itemHeight(), count = itemsCount();
        int item = currentItem;
        // Positive dy moves the rows down and brings earlier items to the middle: with itemHeight
        // 60, offset 0 and dy 70, the offset passes 30, so the item steps back one and the offset
        // becomes 10.
        scrollOffset += dy;
        while (scrollOffset > itemHeight / 2 && item > 0) {
            item--;
            scrollOffset -= itemHeight;
        }
        while (scrollOffset < -itemHeight / 2 && item < count - 1) {
            item++;
            scrollOffset += itemHeight;
        }
        // No turning past the first or last item.
        if (Math.abs(scrollOffset) > itemHeight / 2) {
            // At item 0, dy 50 leaves offset 50, clamped here to 30; a drag or fling stops there,
            // but a settle animation keeps running.
            scrollOffset = scrollOffset > 0 ? itemHeight / 2 : -itemHeight / 2;
            if (!justifying)
                scroller.forceFinished(true);
        }
        changeCurrent(item);
        invalidate();
    }

    private void animateTurn(int distance, int duration) {
        // Starting both the scroller and lastScrollerY at 0 makes each computeScroll step turn by
        // exactly the distance moved since the last frame.
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, distance, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (itemsCount() == 0)
            return;
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            turn(y - lastScrollerY);
            lastScrollerY = y;
            postInvalidate();
        } else if (!touching && scrollOffset != 0) {
            // Fling or drag over: settle on the nearest whole row.
            justifying = true;
            animateTurn(-scrollOffset, 200);
        } else {
            justifying = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0)
            return false;
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                justifying = false;
                scroller.forceFinished(true);
                lastTouchY = downTouchY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is truncated to whole pixels and lastTouchY advances by the same amount, so
                // the fractional remainder carries into the next move instead of being lost.
                int dy = (int) (event.getY() - lastTouchY);
                lastTouchY += dy;
                turn(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Velocity in px per second; positive means the finger moved down.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downTouchY) < touchSlop) {
                    // A tap: turn the tapped row to the middle.
                    int rowsAway = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                    // With height 300 and rows of 60, a tap at y 260 gives round(110 / 60) = 2, so
                    // the rows move up 120 px less the current offset and the item two below
                    // becomes current.
                    animateTurn(-rowsAway * itemHeight() - scrollOffset, 300);
                } else if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    // The fling bounds are wide enough to be no limit in practice; turn stops it
                    // at either end.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
                    invalidate();
                } else {
                    // A slow release still invalidates so computeScroll can settle the leftover
                    // offset.
                    invalidate();
                }
                break;
        }
        return true;
    }
}
