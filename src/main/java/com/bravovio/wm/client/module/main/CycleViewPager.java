/*
 * Shows a banner of images in a pager Fragment with dot indicators, optional timed autoplay and
 * tap callbacks. A caller passes parallel lists of info objects and ImageViews through
 * setViewPagerData, then calls refreshViewPagerData, which posts message 2 to loadDataHandler one
 * second later. That handler wires the adapter, builds the dots and, when wheel mode is on, starts
 * message 1 on the autoplay handler. The autoplay handler and the page-change callbacks share
 * currentPosition, isScrolling and releaseTime, so a manual drag delays the next automatic step.
 * onCreateView must run before message 2 is handled and before setHeight or setIndicatorCenter,
 * since it inflates the views they use.
 */
package com.bravovio.wm.client.module.main;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.view.BaseViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager轮播图
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Info objects handed back on a tap; the entry at index i belongs to the image at index i in
     * imageViews.
     */
    private List<Object> infos = new ArrayList<Object>();
    /**
     * The pages themselves; the adapter adds these same ImageView instances to the pager rather
     * than creating new ones.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();

    private ImageCycleViewListener mImageCycleViewListener;
    private BaseViewPager parentViewPager;
    private BaseViewPager viewPager;
    private LinearLayout indicatorLayout;
    private LinearLayout viewPagerFragmentLayout;
    private ImageView[] indicators;
    private ViewPagerAdapter adapter;
    private int indicatorOk, indicatorNo;
    /**
     * Index of the page shown; written by setData, onPageSelected, autoplay and the idle-state
     * wrap, and read by all of them.
     */
    private int currentPosition = 0;
    /**
     * True from the start of a user drag until the pager goes idle; autoplay skips its step while
     * it is set.
     */
    private boolean isScrolling = false;
    /**
     * Set when the pager enters the settling state after a drag, meaning the drag lands on a page;
     * read at idle to decide whether to wrap.
     */
    private boolean isHavePager = false;
    private boolean isWheel;
    /**
     * Autoplay interval in milliseconds, 3000 by default; also the delay before each message 1.
     */
    private int time = 3000;
    /**
     * Time of the last page move, manual or automatic, in epoch milliseconds; autoplay measures
     * its gap from it.
     */
    private long releaseTime = 0;
    /**
     * Counts how many times message 2 was pushed back by one second; reset to 0 when none is left
     * queued.
     */
    private int callBackTime;
    /**
     * Copy of imageViews.size() taken in setData; it only changes when a non-empty image list
     * arrives.
     */
    private int imageViewsSize;

    private CycleViewPagerHandler handler;

    private int viewHeight;

    private View view;

    private CycleViewPager mCycleViewPager;

    /**
     * Handles message 2 from refreshViewPagerData: it shows the loaded pages, or hides the whole
     * banner when there are none.
     */
    private CycleViewPagerHandler loadDataHandler = new CycleViewPagerHandler(getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A banner reply that comes after the screen has gone still queues message 2.
            if (msg.what == 2 && getActivity() != null) {
                if (imageViewsSize > 0) {
                    // Looks the pager up again from the inflated view when it is missing, which
                    // relies on view having been set by onCreateView.
                    if (viewPager == null) {
                        viewPager = (BaseViewPager) view.findViewById(R.id.viewPager);
                        viewPager.setOnPageChangeListener(mCycleViewPager);
                        adapter = new ViewPagerAdapter();
                        viewPager.setAdapter(adapter);
                    }
                    if (null == adapter) {
                        adapter = new ViewPagerAdapter();
                        viewPager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    viewPager.setCurrentItem(currentPosition);
                    // A single page stays unscrollable and gets no dots; two or more pages enable
                    // swiping and build one dot per page.
                    viewPager.setScrollable(false);
                    if (imageViewsSize > 1) {
                        viewPager.setScrollable(true);
                        indicators = new ImageView[imageViewsSize];
                        // Clearing first keeps repeated refreshes from stacking a second row of
                        // dots.
                        indicatorLayout.removeAllViews();
                        for (int i = 0; i < indicators.length; i++) {
                            View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_indicator_lunbo, null);
                            indicators[i] = (ImageView) indicator.findViewById(R.id.image_indicator);
                            indicatorLayout.addView(indicator);
                        }
                        // The dots are sized to imageViewsSize here, and the dot for
                        // currentPosition is marked.
                        changeIndicator(currentPosition);
                        // Starts autoplay; every later message 1 is scheduled by the autoplay
                        // handler itself.
                        if (isWheel)
                            handler.sendEmptyMessageDelayed(1, time);
                    } else {
                        indicatorLayout.removeAllViews();
                    }
                    viewPagerFragmentLayout.setVisibility(View.VISIBLE);
                    // A newer refresh may have queued another message 2; it is dropped because
                    // this pass has already laid out the data.
                    if (loadDataHandler.hasMessages(2)) {
                        callBackTime = 0;
                        loadDataHandler.removeMessages(2);
                    }
                } else {
                    viewPagerFragmentLayout.setVisibility(View.GONE);
                }
            }
            // Collapses a burst of refreshes into one later pass. Example: calls 200 ms apart
            // queue messages for 1000 and 1200 ms; if the first runs while detached, the second is
            // moved to 2000 ms and callBackTime becomes 1.
            if (loadDataHandler.hasMessages(2)) {
                loadDataHandler.removeMessages(2);
                loadDataHandler.sendEmptyMessageDelayed(2, 1000);
                callBackTime += 1;
            } else {
                callBackTime = 0;
                loadDataHandler.removeMessages(2);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("CycleViewPager", "轮播图   初始化   onCreateView()");
        mCycleViewPager = this;
        view = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_contet_lunbo, null);
        viewPager = (BaseViewPager) view.findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(mCycleViewPager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
        viewPagerFragmentLayout = (LinearLayout) view.findViewById(R.id.layout_viewager_content);
        // Autoplay handler for message 1: it moves one page forward unless the user is dragging or
        // a move happened recently.
        handler = new CycleViewPagerHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                long nowTime = System.currentTimeMillis();
                // A step needs more than time - 500 ms since the last move. Example with time
                // 3000: a tick 3000 ms after the last move passes (3000 > 2500), but if the user
                // let go 1000 ms before the tick, 1000 > 2500 fails and the step is skipped.
                if (!isScrolling && nowTime - releaseTime > time - 500) {
                    // From the last page autoplay wraps to 0.
                    if (currentPosition >= imageViewsSize - 1) {
                        viewPager.setCurrentItem(0, true);
                    } else {
                        currentPosition++;
                        viewPager.setCurrentItem(currentPosition, true);
                    }
                    // Recording this move lets the next tick measure its gap from it.
                    releaseTime = System.currentTimeMillis();
                }
                // The chain reschedules itself every time ms whether or not a step was taken; it
                // ends once isWheel is false or onDestroy removes message 1.
                if (isWheel)
                    handler.sendEmptyMessageDelayed(1, time);
            }
        };

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending autoplay tick so the self-rescheduling chain stops along with the
        // Fragment.
        if (handler != null) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
                Log.e("cycleviewPager", "onDestroy 轮播停止");
            }
        }
    }

    /**
     * Pager adapter over the shared imageViews list; each page is the ImageView itself, so the
     * view and its key object are the same instance.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        public int getCount() {
            return imageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The listener reports infos.get(position), so when a listener is set, infos needs at
         * least as many entries as imageViews.
         */
        public View instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = imageViews.get(position);
            if (mImageCycleViewListener != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mImageCycleViewListener.onImageClick(infos.get(position), position, v);
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so
            // replaced ImageViews appear after a refresh.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Callback for taps on a page; receives the info object, its index and the tapped view.
     */
    public interface ImageCycleViewListener {
        void onImageClick(Object info, int position, View imageView);
    }

    /**
     * Sets full width and height h on the root view; it does nothing before onCreateView has
     * inflated that view.
     */
    public void setHeight(int h) {
        if (view != null) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
            view.setLayoutParams(params);
        }
    }

    /**
     * 设置数据。
     *
     * @param infoList                轮播图对应信息数据集
     * @param imageViewList           轮播图显示imageview控件数据集
     * @param mImageCycleViewListener 图片点击事件的回调
     * @param position                第一次显示想要显示在第几张图片
     */
    private void setData(List<Object> infoList, List<ImageView> imageViewList, ImageCycleViewListener mImageCycleViewListener, int position) {
        // A null or empty list leaves the previous contents in place, and the listener is only
        // replaced together with non-empty infos.
        if (infoList != null && infoList.size() > 0) {
            this.infos.clear();
            this.infos.addAll(infoList);
            this.mImageCycleViewListener = mImageCycleViewListener;
        }
        if (imageViewList != null && imageViewList.size() > 0) {
            this.imageViews.clear();
            this.imageViews.addAll(imageViewList);
            imageViewsSize = imageViews.size();
        }
        // Out-of-range positions fall back to 0; with three images, position 3 or -1 both yield 0.
        if (position < 0 || position >= imageViews.size()) {
            currentPosition = 0;
        } else {
            currentPosition = position;
        }
    }

    /**
     * Tracks a manual drag through its states. A drag that ends without settling wraps to the
     * opposite end: with four pages, such a drag on page 0 moves to page 3, and on page 3 back to
     * 0.
     */
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) { // viewpager滚动
            isScrolling = true; // 正在滚动
            isHavePager = false; // 松开拖动后是否到viewpager
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) { // viewpager切换中...
            isHavePager = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) { // viewpager停止
            if (!isHavePager) { // 松开拖动后不是viewpager
                if (currentPosition == 0) {
                    currentPosition = imageViewsSize - 1;
                } else if (currentPosition == (imageViewsSize - 1)) {
                    currentPosition = 0;
                }
            }
            // Marking the release time makes autoplay wait a full interval after a manual swipe.
            releaseTime = System.currentTimeMillis();
            viewPager.setCurrentItem(currentPosition, true);
            isScrolling = false;
        }
    }

    /**
     * Keeps currentPosition in step with the pager, including autoplay moves, and moves the
     * highlighted dot.
     */
    public void onPageSelected(int currentPosition) {
        this.currentPosition = currentPosition;
        changeIndicator(currentPosition);
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    // 修改轮播图标记
    private void changeIndicator(int selectedPosition) {
        // Positions past the dot array are ignored; otherwise every dot is reset to indicatorNo
        // and only the selected one gets indicatorOk.
        if (selectedPosition >= indicators.length) {
            return;
        }
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(indicatorNo);
        }
        indicators[selectedPosition].setBackgroundResource(indicatorOk);
    }

    /**
     * 对外提供viewpager数据
     * infolist       轮播图对应信息数据集
     * imageViewList  轮播图显示imageview控件数据集
     * mImageCycleViewListener  图片点击事件回调方法
     */
    public void setViewPagerData(List<Object> infolist, List<ImageView> imageViewList, ImageCycleViewListener mImageCycleViewListener) {
        // Always starts at the first image; the data is only shown once refreshViewPagerData runs.
        setData(infolist, imageViewList, mImageCycleViewListener, 0);
    }

    /**
     * 对外提供更新viewPager适配器方法
     */
    public void refreshViewPagerData() {
        // The adapter is only notified once it exists; the message 2 sent one second later does
        // the layout and dot work in loadDataHandler.
        if (adapter != null && viewPager != null) {
            adapter.notifyDataSetChanged();
            Log.e("CycleViewPager", "轮播图更新适配器");
        }
        if (loadDataHandler != null) {
            loadDataHandler.sendEmptyMessageDelayed(2, 1000);
            Log.e("CycleViewPager", "轮播图UI刷新");
        }
    }

    /**
     * 设置标记图片
     */
    public void setIndicatorImage(int ok, int no) {
        // Drawable resource ids that changeIndicator uses for the selected and unselected dots;
        // set them before refreshViewPagerData builds the dots.
        this.indicatorOk = ok;
        this.indicatorNo = no;
    }

    /**
     * 设置标记居中
     */
    public void setIndicatorCenter() {
        // Pins the dot row to the bottom centre of its RelativeLayout parent; indicatorLayout is
        // only assigned in onCreateView.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(layoutParams);
    }

    /**
     * 设置是否循环滚动
     */
    public void setWheel(boolean isWheel) {
        // Read when dots are built and after each autoplay tick, so turning it off stops the chain
        // at its next tick.
        this.isWheel = isWheel;
    }

    /**
     * 设置自动轮播间隔时间
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * 添加此方法可屏蔽父viewpage的滚动事件
     */
    public void disableParentViewPagerTouchEvent(BaseViewPager parentViewPager) {
        if (parentViewPager != null) {
            // Turns off scrolling on the given outer pager; null is ignored.
            parentViewPager.setScrollable(false);
        }
    }
}
