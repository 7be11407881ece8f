// Stand-in for the pull-to-refresh fork's swipe.SwipeMenuListView: each row is a horizontal strip of the adapter's
// view (full width) and the menu items built by the SwipeMenuCreator for its view type; a leftward swipe reveals them
// and a tap on one reports (adapter position, menu, item index).
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mDownScroll;
    private View mTouchRow, mOpenRow;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public void setEmptyView(View emptyView) {
        // a parentless empty view goes beside the list in the pull-to-refresh container
        if (emptyView != null && emptyView.getParent() == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.addView(emptyView, parent.indexOfChild(this) + 1, new ViewGroup.LayoutParams(-1, -1));
        }
        super.setEmptyView(emptyView);
    }

    private static int menuWidth(View row) {
        int w = 0;
        if (row != null && row.getTag() instanceof SwipeMenu) {
            for (SwipeMenuItem item : ((SwipeMenu) row.getTag()).items) w += item.width;
        }
        return w;
    }

    private void close(View row) {
        if (row != null) row.scrollTo(0, 0);
        if (row == mOpenRow) mOpenRow = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mTouchRow = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                if (mOpenRow != null && mOpenRow != mTouchRow) close(mOpenRow);
                mDownScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && menuWidth(mTouchRow) > 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mSwiping) {
                    mTouchRow.scrollTo(Math.max(0, Math.min(menuWidth(mTouchRow), (int) (mDownScroll - dx))), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // The row snaps open or shut with scrollTo, depending only on whether it
                    // passed half the menu width, with no animation and no fling test; the
                    // library's swipe layout scrolls smoothly and also opens on a quick fling.
                    boolean open = mTouchRow.getScrollX() > menuWidth(mTouchRow) / 2;
                    mTouchRow.scrollTo(open ? menuWidth(mTouchRow) : 0, 0);
                    mOpenRow = open ? mTouchRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Wraps the app's adapter: same items and view types, each row = content + menu items. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View content = mAdapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, lp == null ? -2 : lp.height);
            if (row == null) {
                row = new LinearLayout(getContext());
                final SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
                if (mMenuCreator != null) mMenuCreator.create(menu);
                row.setTag(menu);
                row.addView(content, contentParams);
                final LinearLayout menuRow = row;
                for (int i = 0; i < menu.items.size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = menu.items.get(i);
                    item.view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing comes first and the boolean the listener returns is ignored,
                            // so the menu always shuts on a tap; in the library's
                            // SwipeMenuListView the menu closes only when the listener returns
                            // false.
                            close(menuRow);
                            if (mOnMenuItemClickListener != null) mOnMenuItemClickListener.onMenuItemClick(menu.position, menu, index);
                        }
                    });
                    row.addView(item.view, new LinearLayout.LayoutParams(item.width, -1));
                }
            } else if (row.getChildAt(0) != content) {
                row.removeViewAt(0);
                row.addView(content, 0, contentParams);
            }
            ((SwipeMenu) row.getTag()).position = position;
            close(row);
            return row;
        }
    }
}
