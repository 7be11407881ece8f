/*
 * Rotates single-line marquee TextViews one at a time: initData adds one child per string with
 * only the first visible, and startEffect starts a background thread. Every 5 seconds that thread
 * posts a step to the handler which hides the current child with the out animation and shows the
 * next with the in animation, wrapping to the first. The index is touched only inside those posted
 * steps; the volatile flag and thread field let stopEffect or a later startEffect end an older
 * loop.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;

public class BannerLayout extends LinearLayout {

    /**
     * Cleared by stopEffect or by an interrupt; the loop checks it before and after each sleep.
     */
    private volatile boolean runFlag = true;
    /**
     * The loop runs only while it is the thread stored here, so a second startEffect makes the
     * earlier loop exit after its sleep instead of running two rotations.
     */
    private volatile Thread effectThread;

    private Animation anim_in;
    private Animation anim_out;
    private Handler mHandler;
    private Context context;

    /**
     * Child currently shown; read and written only in the runnable posted to mHandler.
     */
    private int index = 0;


    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        anim_in = AnimationUtils.loadAnimation(context, R.anim.anim_tv_marquee_in);
        anim_out = AnimationUtils.loadAnimation(context, R.anim.anim_tv_marquee_out);
        // Built with no Looper argument, so it runs on the looper of the thread that constructs
        // the view; what 0 animates a child out and leaves it GONE, what 1 animates a child in and
        // leaves it VISIBLE.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        TextView out = (TextView) msg.obj;
                        if (out.getVisibility() == GONE) {
                            out.setVisibility(VISIBLE);
                        }
                        Log.d("tag", "out->" + out.getId());
                        out.startAnimation(anim_out);
                        out.setVisibility(GONE);
                        break;
                    case 1:
                        TextView in = (TextView) msg.obj;
                        if (in.getVisibility() == GONE) {
                            in.setVisibility(VISIBLE);
                        }
                        Log.d("tag", "in->" + in.getId());
                        in.startAnimation(anim_in);
                        in.setVisibility(VISIBLE);
                        break;
                }
            }
        };

    }

    /**
     * Replaces all children; index is not reset here, and the step resets it when it is past the
     * new child count.
     */
    public void initData(String[] textArray) {
        this.removeAllViews();
        for (int i = 0; i < textArray.length; i++) {
            MarqueeText text = new MarqueeText(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT;
            text.setGravity(Gravity.LEFT);
            text.setText(textArray[i]);
            text.setTextColor(Color.parseColor("#333333"));
            // Ids follow array order from 10000, so the third string gets 10002; the handler logs
            // them.
            text.setId(i+10000);
            text.setSingleLine(true);
            text.setHorizontallyScrolling(true);
            text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            // A repeat limit of -1 makes the marquee scroll without end.
            text.setMarqueeRepeatLimit(-1);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            this.addView(text);
            if (i != 0) {
                text.setVisibility(GONE);
            }
        }
    }


    /**
     * The loop ends after its current sleep without posting again; a step already posted still
     * runs.
     */
    public void stopEffect() {
        runFlag = false;
    }

    public void startEffect() {
        runFlag = true;
        effectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (runFlag && effectThread == Thread.currentThread()) {
                    try {
                        Thread.sleep(5000);
                        // Checked again after the sleep, so a stop during the sleep posts nothing.
                        if (runFlag && effectThread == Thread.currentThread()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getChildCount() == 0) {
                                        return;
                                    }
                                    // Brings index back into range when initData has left fewer
                                    // children.
                                    if (index >= getChildCount()) {
                                        index = 0;
                                    }
                                    TextView out = (TextView) getChildAt(index);
                                    mHandler.obtainMessage(0,out).sendToTarget();
                                    // Advances with wraparound: with 3 children and index 2, child
                                    // 2 goes out, index becomes 3 then 0, and child 0 comes in.
                                    if (index < getChildCount()) {
                                        index++;
                                        if (index == getChildCount()) {
                                            index = 0;
                                        }
                                        TextView in = (TextView) getChildAt(index);
                                        mHandler.obtainMessage(1,in).sendToTarget();
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        // An interrupt clears the flag, which ends the loop.
                        runFlag = false;
                        e.printStackTrace();
                    }
                }
            }
        });
        effectThread.start();
    }
}
