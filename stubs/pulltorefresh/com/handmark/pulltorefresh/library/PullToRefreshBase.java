// Stand-in for the pull-to-refresh fork com.handmark.pulltorefresh.library.PullToRefreshBase (not served by any
// registry): a FrameLayout around the refreshable view. A vertical drag past the top (or past the end) fires the
// refresh listener when the mode allows it; setRefreshing()/setHeaderRefreshing() fire the pull-down callback.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        /**
         * Here the two older names are separate constants that start() and end() treat like
         * PULL_FROM_START and PULL_FROM_END, while in the library they are aliases of those; there
         * is no MANUAL_REFRESH_ONLY.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH;

        boolean start() { return this == PULL_FROM_START || this == BOTH || this == PULL_DOWN_TO_REFRESH; }

        boolean end() { return this == PULL_FROM_END || this == BOTH || this == PULL_UP_TO_REFRESH; }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final ProgressBar mHeader, mFooter;
    private final float mPullDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private boolean mRefreshing, mPulled;
    private float mDownX, mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = 48 * context.getResources().getDisplayMetrics().density;
        // attrs carry the inner view's own attributes (divider, numColumns, ...); the id stays on this container
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(VISIBLE);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeader = indicator(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mFooter = indicator(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private ProgressBar indicator(Context context, int gravity) {
        ProgressBar bar = new ProgressBar(context);
        bar.setVisibility(GONE);
        super.addView(bar, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    /** Children declared in XML go into the refreshable view when it can hold them (the ScrollView). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            // Children for an AdapterView or a non-ViewGroup inner view stay on this container,
            // while the library passes every child to the inner view, and both cases end there in
            // an UnsupportedOperationException.
            super.addView(child, index, params);
        }
    }

    /** Adds a parentless empty view beside the list; the AdapterView switches between the two. */
    static void hostEmptyView(View list, View emptyView) {
        if (emptyView != null && emptyView.getParent() == null && list.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) list.getParent();
            parent.addView(emptyView, parent.indexOfChild(list) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        mListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setRefreshing() {
        if (!mRefreshing) refresh(true);
    }

    public final void setHeaderRefreshing() {
        setRefreshing();
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    public void setEmptyView(View emptyView) {
        if (mRefreshableView instanceof AdapterView) ((AdapterView<?>) mRefreshableView).setEmptyView(emptyView);
    }

    private void refresh(boolean down) {
        if (mListener == null && mListener2 == null) return; // nobody to refresh: no spinner left showing
        mRefreshing = true;
        (down ? mHeader : mFooter).setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh(this);
        } else if (mListener2 != null) {
            if (down) mListener2.onPullDownToRefresh(this);
            else mListener2.onPullUpToRefresh(this);
        }
    }

    private boolean canScroll(int direction) {
        if (mRefreshableView.getVisibility() != VISIBLE) return false;
        if (mRefreshableView instanceof AbsListView) return ((AbsListView) mRefreshableView).canScrollList(direction);
        return mRefreshableView.canScrollVertically(direction);
    }

    /**
     * The refresh fires mid-drag once the pull passes 48dp, nothing moves and every event still
     * goes on to the children, while the library drags a header with the finger and refreshes only
     * on release past its height.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                if (mPulled || mRefreshing || Math.abs(dy) < mPullDistance || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) break;
                if (dy > 0 && mMode.start() && !canScroll(-1)) {
                    mPulled = true;
                    refresh(true);
                } else if (dy < 0 && mMode.end() && !canScroll(1)) {
                    // the end of the content is showing (last item visible) and the drag goes on upwards
                    mPulled = true;
                    refresh(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
