/*
 * Draws a small battery icon whose fill depends on status: the whole body, a width set by
 * setProgress, a charging bar that grows while animating, or only the outline. The size is fixed
 * from screen density in the constructor, and onMeasure ignores the layout specs. When status
 * becomes 1, a Handler runnable advances the bar every 800ms and redraws; status changes and
 * detaching clear all pending callbacks, and attaching restarts the loop if the status is still 1.
 */
package com.arcsoft.privarex.dhlive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.arcsoft.privarex.utils.SystemUtils;

import tosee.tocoding.com.en.R;

public class LiveBellBatteryView extends View {

    /**
     * onDraw handles 3 full, 0 progress, 1 charging animation, 2 charging full and -1 outline
     * only; any other value draws just the transparent background.
     */
    private int status = 2;

    private int animOffset = -1;

    /**
     * -1 until setProgress is first called, in which case onDraw uses 10. Holds the x coordinate
     * of the progress fill's right edge plus inset, not a width.
     */
    private int progressWidth = -1;

    private int borderWidth = 2;

    private float viewWidth = 40;
    private float viewHeight = 20;

    private int inset = 1;

    private Handler handler = new Handler();

    Paint progressPaint;
    Paint chargingPaint;
    Paint fullPaint;
    Paint borderPaint;

    /**
     * This constructor delegates to the attribute constructor, so a view built from code alone
     * gets the same paints.
     */
    public LiveBellBatteryView(Context context) {
        this(context, null);
    }

    public LiveBellBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(borderWidth);
        progressPaint.setColor(getResources().getColor(
            R.color.live_page_battery_progress));


        chargingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        chargingPaint.setStyle(Paint.Style.FILL);
        chargingPaint.setAntiAlias(true);
        chargingPaint.setStrokeWidth(borderWidth);
        chargingPaint.setColor(getResources().getColor(
            R.color.live_page_battery_charging));

        fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fullPaint.setStyle(Paint.Style.FILL);
        fullPaint.setAntiAlias(true);
        fullPaint.setStrokeWidth(borderWidth);
        fullPaint.setColor(getResources().getColor(
            R.color.live_page_battery_border));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(getResources().getColor(R.color.live_page_battery_border));

        // Example: at density 2 the view is 4 + 40 = 44 by 20 pixels.
        viewWidth = (borderWidth * 2) + 20 * SystemUtils.getDensity(context);
        viewHeight = 10 * SystemUtils.getDensity(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size super computed, so the layout specs never change the view's size.
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    private void drawBatteryOutline(Canvas canvas) {

        canvas.drawRect(0, borderWidth, borderWidth, viewHeight
            - borderWidth, borderPaint);// left

        // The right wall spans viewWidth - 4b to viewWidth - 3b, leaving the last 3b for the tip;
        // with b = 2 and width 44 that is x 36 to 38, and the tip runs from 38 to 44.
        canvas.drawRect(viewWidth - borderWidth * 4, borderWidth,
            viewWidth - borderWidth * 3, viewHeight - borderWidth,
            borderPaint);// right

        canvas.drawRect(borderWidth, 0, viewWidth - borderWidth * 4,
            borderWidth, borderPaint);// top

        canvas.drawRect(borderWidth, viewHeight - borderWidth,
            viewWidth - borderWidth * 4, viewHeight, borderPaint);// bottom

        // The tip is half the inner height and centred: with height 20 and b = 2, top = 8, height
        // = 8 and topOffset = 6, so it spans y 6 to 14.
        float top = (viewHeight - borderWidth * 2) / 2f;
        float height = viewHeight - borderWidth * 2 - top;
        float topOffset = borderWidth + height / 2;
        canvas.drawRect(viewWidth - borderWidth * 3, topOffset,
            viewWidth, topOffset + top, borderPaint);// tip

    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.transparent));
        if (status == 3) {
            drawBatteryOutline(canvas);
            // Fills the whole inner body, whatever progress was last set.
            canvas.drawRect(borderWidth + inset, borderWidth + inset,
                viewWidth - borderWidth * 4 - inset,
                viewHeight - borderWidth - inset, fullPaint);
        } else if (status == 0) {
            drawBatteryOutline(canvas);

            int width = progressWidth == -1 ? 10 : progressWidth;
            canvas.drawRect(borderWidth + inset, borderWidth + inset,
                width - inset, viewHeight - borderWidth - inset,
                progressPaint);
        } else if (status == 1) {
            //animation
            drawBatteryOutline(canvas);
            canvas.drawRect(borderWidth + inset, borderWidth + inset,
                borderWidth + animOffset - inset,
                viewHeight - borderWidth- inset, chargingPaint);
            Log.i("LiveBellBatteryView", "onDraw:"+animOffset);
        } else if (status == 2) {
            drawBatteryOutline(canvas);
            canvas.drawRect(borderWidth + inset, borderWidth + inset,
                viewWidth - borderWidth * 4 - inset,
                viewHeight - borderWidth- inset, chargingPaint);
        } else if (status == -1) {
            drawBatteryOutline(canvas);
        }
        super.onDraw(canvas);
    }




    public void setProgress(int progress) {

        // Maps 0 to 100 onto the body: with viewWidth 44 and b = 2, progress 50 gives width 38 and
        // progressWidth 2 + 19 = 21. Progress is not clamped.
        int width = (int) (viewWidth - borderWidth * 3);
        progressWidth = (int) (borderWidth + width * progress / 100.0);
        invalidate();
    }

    public void setStatus(int status) {

        // Repeating the current status returns early, so the animation is neither restarted nor
        // its offset reset.
        if (this.status == status) {
            return;
        }
        this.status = status;
        animOffset = -1;

        // Drops any pending tick before an animated status starts a new one, so only one loop
        // runs.
        handler.removeCallbacksAndMessages(null);

        invalidate();

        if (1 == status) {
            startAnimation();
        }

    }

    private void startAnimation() {
        // The runnable posts itself again every 800ms until the status changes or the view is
        // detached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                advanceAnimation();
                invalidate();
                handler.postDelayed(this, 800);
            }
        }, 800);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears leftover ticks so re-attaching does not start a second loop.
        handler.removeCallbacksAndMessages(null);
        if (1 == status) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
    /**
     * Steps 5 pixels and wraps when the offset plus 5b reaches viewWidth: with width 44 and b = 2,
     * from -1 it goes 4, 9 … 29, then 34 reaches 44 and becomes 2; later cycles run 7 to 32, then
     * 37 wraps to 2. The first check only fires for an offset already past the limit, restarting
     * it at 0.
     */
    private void advanceAnimation() {

        if (animOffset + borderWidth * 5 >= viewWidth) {
            animOffset = -5;
        }
        animOffset += 5;
        
        if (animOffset + borderWidth * 5 >= viewWidth) {
            animOffset = borderWidth;
        }

    }
}
