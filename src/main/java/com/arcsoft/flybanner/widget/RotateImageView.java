/*
 * Image view that clips its drawn content to a rounded rectangle matching its bounds when given a
 * non-zero radius.
 */
package com.arcsoft.flybanner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RotateImageView extends AppCompatImageView {
    private Path clipPath;
    private float radius;

    public RotateImageView(Context context, float radius) {
        super(context);
        this.radius = radius;
        if (0 != this.radius) {
            clipPath = new Path();
        }
    }

    /**
     * clipPath is non-null whenever radius is non-zero, because the constructor sets both
     * together, so no null check is needed here; the path is rebuilt so the corners follow the new
     * size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oh, int ow) {
        super.onSizeChanged(w, h, oh, ow);
        if (0 != radius) {
            clipPath.reset();
            clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != clipPath) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    /**
     * Leaves radius at 0, so onSizeChanged skips the path and onDraw draws unclipped.
     */
    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
