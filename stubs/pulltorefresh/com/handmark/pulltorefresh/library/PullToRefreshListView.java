// Stand-in for the pull-to-refresh fork's PullToRefreshListView: a ListView carrying one (empty, unselectable) header row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new InternalListView(context, attrs);
        list.addHeaderView(new View(context), null, false);
        return list;
    }

    static class InternalListView extends ListView {
        public InternalListView(Context context) {
            super(context);
        }

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // As with the grid, only a parentless empty view is placed here, while the library
            // would take one from its current parent.
            hostEmptyView(this, emptyView);
            super.setEmptyView(emptyView);
        }
    }
}
