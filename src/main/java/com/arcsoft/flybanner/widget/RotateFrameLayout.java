/*
 * Frame layout that clips both its own drawing and its children to a rounded rectangle covering
 * its bounds when built with a non-zero radius. The path is rebuilt on each size change and
 * applied before each draw pass.
 */
package com.arcsoft.flybanner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RotateFrameLayout extends FrameLayout {

    private Path clipPath;
    private float radius;

    /**
     * Allocates the clip path only for a non-zero radius; with 0 the path stays null and drawing
     * is left unclipped.
     */
    public RotateFrameLayout(Context context, float radius) {
        super(context);
        this.radius = radius;
        if (0 != this.radius) {
            clipPath = new Path();
        }
    }

    /**
     * Rebuilds the path for the new bounds, e.g. radius 16 on a 200x100 view gives a 200x100
     * rectangle with 16px corners.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oh, int ow) {
        super.onSizeChanged(w, h, oh, ow);
        if (0 != radius && null != clipPath) {
            clipPath.reset();
            clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (null != clipPath) {
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != clipPath) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    /**
     * Leaves radius 0 and clipPath null, so views built this way draw without clipping.
     */
    public RotateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
