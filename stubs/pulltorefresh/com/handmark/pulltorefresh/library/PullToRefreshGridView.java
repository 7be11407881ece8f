// Stand-in for the pull-to-refresh fork's PullToRefreshGridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new InternalGridView(context, attrs);
    }

    static class InternalGridView extends GridView {
        public InternalGridView(Context context) {
            super(context);
        }

        public InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // An empty view that already has a parent stays where it is here, while the library
            // takes it from that parent into its own wrapper.
            hostEmptyView(this, emptyView);
            super.setEmptyView(emptyView);
        }
    }
}
