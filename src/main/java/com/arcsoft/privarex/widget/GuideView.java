/*
 * Draws a coach-mark overlay: everything outside a circle around a target view is dimmed, a white
 * disc is painted inside the circle, and children are drawn on top. highlightTarget waits for the
 * target's next layout, then stores the circle centre and radius and moves a background view over
 * the target. Until that has happened, dispatchDraw draws nothing, not even the children.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.arcsoft.privarex.utils.SystemUtils;

public class GuideView extends ConstraintLayout{
    private int[] center;
    /**
     * Only the two-argument constructor fills this in; the other constructors leave it 0, so no
     * status-bar correction is applied.
     */
    private int statusBarHeight = 0;
    private int radius;
    private int radiusOffset;

    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusBarHeight = SystemUtils.getStatusBarHeight(context);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only affects circles computed after this call.
     */
    public void setRadiusOffset(int offset){
        radiusOffset = offset;
    }

    public void highlightTarget(final View targetView,final View backgroundView){

        targetView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes the measurement run once, on the first
                        // layout pass after the call.
                        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int[] location = new int[2];
                        targetView.getLocationOnScreen(location);

                        // Half the target's diagonal makes a circle that touches its corners; a
                        // 100x60 target gives sqrt(13600)/2 = 58 px before the offset is
                        // subtracted.
                        radius = computeRadius(targetView.getWidth(), targetView.getHeight()) - radiusOffset;
                        center = new int[2];
                        center[0] = location[0] + targetView.getWidth() / 2;
                        // Screen coordinates minus the status bar height become this view's
                        // coordinates, on the assumption that the view starts just below the
                        // status bar.
                        center[1] = location[1] + targetView.getHeight() / 2 - statusBarHeight;

                        ConstraintLayout.LayoutParams backgroundParams = (ConstraintLayout.LayoutParams) backgroundView.getLayoutParams();
                        backgroundParams.width = targetView.getWidth();
                        backgroundParams.height = targetView.getHeight();
                        backgroundParams.leftMargin = location[0];
                        backgroundParams.topMargin = location[1] - statusBarHeight ;
                        backgroundView.setLayoutParams(backgroundParams);
                        // Re-layout applies the new margins and leads to a redraw that uses the
                        // new circle.
                        GuideView.this.requestLayout();

                        Log.d("test", String.format("targetView location x: %d ,y: %d", location[0], location[1]));

                    }
                });
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Returning before super.dispatchDraw hides the children as well as the overlay.
        if (center == null) return;

        // dim everything outside the circle around the target
        canvas.save();
        Path path = new Path();
        canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        path.addCircle(center[0], center[1], radius, Path.Direction.CCW);
        // DIFFERENCE removes the circle from the clip, so the fill below only covers the area
        // outside it.
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        // 0x99 alpha is about 60% opaque black.
        canvas.drawColor(0x99000000);
        canvas.restore();

        // white circle under the highlighted target
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(center[0], center[1], radius, paint);

        // Children are drawn last so they appear over both the dimmed area and the white disc.
        super.dispatchDraw(canvas);
    }

    private int computeRadius(int w, int h){
        double radius = Math.sqrt(w * w + h * h) / 2;
        return (int)radius;
    }
}
