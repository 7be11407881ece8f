/*
 * Limits an EditText to six numeric password characters and replaces its drawing. onDraw paints a
 * rounded frame split into six cells and one dot per typed character, and never calls
 * super.onDraw, so neither text, hint nor cursor appears. The frame and dividers share one paint,
 * which setBorderColor recolours.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.util.PixUtil;

/**
 * 6-digit pay password box: six cells in a bordered frame, a dot in each cell typed so far; the
 * digits themselves are never drawn.
 */
public class PasswordInputView extends EditText {
    private static final int LENGTH = 6;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final float corner;

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter keeps the text at six characters; the cap in onDraw only bounds the
        // dot loop.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(PixUtil.dip2pix(context, 1));
        borderPaint.setColor(getResources().getColor(R.color.default_ev_border_color));
        dotPaint.setColor(Color.BLACK);
        corner = PixUtil.dip2pix(context, 4);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting the frame by half the stroke width keeps
        // the whole line inside the view.
        float half = borderPaint.getStrokeWidth() / 2;
        float width = getWidth(), height = getHeight();
        frame.set(half, half, width - half, height - half);
        canvas.drawRoundRect(frame, corner, corner, borderPaint);
        // For a 600 px wide view each cell is 100 px, so dividers fall at 100 to 500 and the dots
        // centre at 50, 150 and so on.
        float cell = width / LENGTH;
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, height, borderPaint);
        }
        int typed = Math.min(getText().length(), LENGTH);
        float radius = Math.min(cell, height) / 8;
        for (int i = 0; i < typed; i++) {
            canvas.drawCircle(cell * i + cell / 2, height / 2, radius, dotPaint);
        }
    }
}
