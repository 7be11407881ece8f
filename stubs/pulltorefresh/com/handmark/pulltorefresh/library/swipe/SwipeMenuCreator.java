// Stand-in for the pull-to-refresh fork's swipe.SwipeMenuCreator: fills the menu of a row of the given view type.
package com.handmark.pulltorefresh.library.swipe;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
