/*
 * Clips everything the web view draws to a rounded rectangle the size of the view. The path and
 * rectangle are reused fields, rebuilt on every draw so they follow scrolling and size changes.
 */
package com.arcsoft.closeli.h5.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A {@link JSCLBridgeWebView} drawn with rounded corners.
 */
public class CornersWebview extends JSCLBridgeWebView {
    private static final float CORNER_RADIUS_DP = 8;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public CornersWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius in pixels is 8 dp times the screen density, e.g. 24 px at density 3.
        radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas is in content coordinates, so the visible area moves with the scroll.
        bounds.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Restoring to this count removes the clip after drawing, so later drawing on the same
        // canvas is not cut.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
