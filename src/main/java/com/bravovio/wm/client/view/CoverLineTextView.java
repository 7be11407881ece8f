/*
 * Draws a dark gray line over the text after normal TextView drawing, from the top-left corner to
 * the bottom-right corner of the measured size.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravovio.wm.client.util.PixUtil;

public class CoverLineTextView extends TextView {
    private Paint mPaint;

    public CoverLineTextView(Context context) {
        this(context, null);
    }

    public CoverLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(android.R.color.darker_gray));
        mPaint.setStrokeWidth(PixUtil.dip2pix(context, 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Despite its name this is the full height, so a 100 by 40 view gets a line from (0,0) to
        // (100,40).
        int middle = getMeasuredHeight();
        canvas.drawLine(0, 0, getMeasuredWidth(), middle, mPaint);
    }
}
