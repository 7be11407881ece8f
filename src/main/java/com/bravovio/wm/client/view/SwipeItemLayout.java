package com.bravovio.wm.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * List row for SwipeListView: child 0 is the row's content, child 1 its menu, laid out just
 * right of the content. Swiping left slides the menu in; the row is open when the menu is fully
 * shown.
 */
public class SwipeItemLayout extends FrameLayout {
    private final Scroller scroller;
    private float downX;
    private int downScrollX;
    private boolean open;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public boolean isOpen() {
        return open;
    }

    /** Follows a horizontal swipe; on release the menu opens if more than half shown, else closes. */
    public void onSwipe(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = ev.getX();
                downScrollX = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) (downScrollX + downX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getScrollX() > menuWidth() / 2)
                    smoothOpenMenu();
                else
                    smoothCloseMenu();
                break;
        }
    }

    public void smoothOpenMenu() {
        open = true;
        scroller.startScroll(getScrollX(), 0, menuWidth() - getScrollX(), 0, 250);
        postInvalidate();
    }

    public void smoothCloseMenu() {
        open = false;
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
        postInvalidate();
    }

    private int menuWidth() {
        View menu = getChildAt(1);
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left, height = bottom - top;
        View content = getChildAt(0);
        if (content != null)
            content.layout(0, 0, width, height);
        View menu = getChildAt(1);
        if (menu != null)
            menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
    }
}
