/*
 * A ListView whose items, when they are SwipeItemLayout views, can be dragged sideways to reveal a
 * menu, one item at a time. On DOWN, onTouchEvent records the touched position and item. On MOVE
 * it decides whether the gesture is vertical, which is left to normal list scrolling, or
 * horizontal, which is forwarded to the item's onSwipe. On UP it hands the end of a horizontal
 * drag to the item. mTouchView and mTouchPosition carry the open item between gestures, so a tap
 * on another row closes it and smoothOpenMenu can replace it.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListView;

// 给列表项添加侧滑菜单
public class SwipeListView extends ListView {
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    /**
     * Direction thresholds hold dp values until init converts them in place to pixels; converting
     * them a second time would scale them twice.
     */
    private int MAX_Y = 5;
    private int MAX_X = 3;
    private float mDownX;
    private float mDownY;
    private int mTouchState;
    /**
     * Adapter position from the last DOWN or smoothOpenMenu call; set to -1 when a horizontal drag
     * ends with the menu closed.
     */
    private int mTouchPosition;
    /**
     * Item being swiped or left open; null when no item is tracked.
     */
    private SwipeItemLayout mTouchView;
    /**
     * Only stored and returned by the getters here; this class never applies them itself.
     */
    private Interpolator mCloseInterpolator;
    private Interpolator mOpenInterpolator;

    public SwipeListView(Context context) {
        super(context);
        init();
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // 初始化 mTouchState 为 TOUCH_STATE_NONE
    // 将滑动X和Y的灵敏度 由dp换成像素
    private void init() {
        // Example at density 2.0: MAX_X becomes 6 px and MAX_Y becomes 10 px.
        MAX_X = dp2px(MAX_X);
        MAX_Y = dp2px(MAX_Y);
        mTouchState = TOUCH_STATE_NONE;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        mOpenInterpolator = interpolator;
    }

    public Interpolator getOpenInterpolator() {
        return mOpenInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return mCloseInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no tracked item, every event except DOWN skips the swipe logic, so only a DOWN can
        // start tracking.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && mTouchView == null)
            return super.onTouchEvent(ev);
        int action = MotionEventCompat.getActionMasked(ev);
        action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int oldPos = mTouchPosition;                // 旧点
                mDownX = ev.getX();                            // 相对容器坐标系(ListView)的X和Y
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());    // 相对容器坐标系(ListView)的X和Y

                // 如果按在已打开菜单的同一项上，直接进入横向滑动状态，之后的move或up事件交给该项处理
                if (mTouchPosition == oldPos && mTouchView != null
                        && mTouchView.isOpen()) {
                    mTouchState = TOUCH_STATE_X;
                    mTouchView.onSwipe(ev);
                    return true;
                }
                // pointToPosition returns -1 when the point hits no row; the child index is then
                // out of range, getChildAt returns null, and mTouchView is cleared below.
                View view = getChildAt(mTouchPosition - getFirstVisiblePosition());

                // 如果当前点不在放开滑动菜单视图内，那么将之前的关闭
                if (mTouchView != null && mTouchView.isOpen()) {
                    mTouchView.smoothCloseMenu();
                    // Clearing here sends the rest of this gesture through the early return at the
                    // top, so the tap that closes a menu cannot also start a swipe.
                    mTouchView = null;
                    return super.onTouchEvent(ev);
                }

                // 更新 mTouchView
                if (view instanceof SwipeItemLayout) {
                    mTouchView = (SwipeItemLayout) view;
                } else {
                    mTouchView = null;
                }
                if (mTouchView != null) {
                    // The item gets the DOWN so it has its own starting point for the MOVE and UP
                    // events passed later.
                    mTouchView.onSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                //计算相对容器坐标系(ListView)的位移
                float dy = Math.abs((ev.getY() - mDownY));
                float dx = Math.abs((ev.getX() - mDownX));

                // 横向滑动时由当前项的菜单处理，并取消ListView自身的触摸
                // 尚未确定方向时，按位移超过阈值判定为纵向或横向滑动
                if (mTouchState == TOUCH_STATE_X) {
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                    }
                    // Clears the selector's pressed state so the row highlight disappears during a
                    // sideways drag.
                    getSelector().setState(new int[]{0});
                    // The same event object was already given to onSwipe as a MOVE; turning it
                    // into CANCEL afterwards makes the ListView drop its pending click and scroll
                    // tracking.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                } else if (mTouchState == TOUCH_STATE_NONE) {
                    // Example with 6 px and 10 px thresholds: dx 8, dy 4 gives X; dx 8, dy 12
                    // gives Y because vertical is tested first; dx 4, dy 4 stays undecided until a
                    // later MOVE.
                    if (Math.abs(dy) > MAX_Y) {
                        mTouchState = TOUCH_STATE_Y;
                    } else if (dx > MAX_X) {
                        mTouchState = TOUCH_STATE_X;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Any other UP, such as a plain tap, falls through to normal ListView click
                // handling.
                if (mTouchState == TOUCH_STATE_X) {
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                        // Forgetting a closed item keeps the next DOWN on the same row from taking
                        // the already-open path.
                        if (!mTouchView.isOpen()) {
                            mTouchPosition = -1;
                            mTouchView = null;
                        }
                    }
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Ignores positions off screen or not backed by a SwipeItemLayout. Example: first visible 10
     * and position 12 select child index 2, and any other open item is closed first.
     */
    public void smoothOpenMenu(int position) {
        if (position >= getFirstVisiblePosition()
                && position <= getLastVisiblePosition()) {
            View view = getChildAt(position - getFirstVisiblePosition());
            if (view instanceof SwipeItemLayout) {
                mTouchPosition = position;
                if (mTouchView != null && mTouchView.isOpen()) {
                    mTouchView.smoothCloseMenu();
                }
                mTouchView = (SwipeItemLayout) view;
                mTouchView.smoothOpenMenu();
            }
        }
    }


    // dp转换成像素
    private int dp2px(int dp) {
        // applyDimension multiplies by density and the cast truncates: at density 1.5, 3 dp gives
        // 4.5 and then 4 px, and 5 dp gives 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    public void setItemShowOtherViewListener() {
    }

    public interface ItemOtherViewListener {
        void setItemShowOtherViewListener();
    }


}
