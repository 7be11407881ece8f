/*
 * Rebuilds a rounded-rectangle path from the view's current size on every draw and clips
 * super.onDraw to it; the background, drawn before onDraw, is not clipped.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravovio.wm.client.util.PixUtil;

/**
 * ImageView that draws its picture inside rounded corners (6dp).
 */
public class RoundedImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = PixUtil.dip2pix(context, 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving and restoring the canvas limits the clip to the image, so anything drawn after
        // onDraw is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
