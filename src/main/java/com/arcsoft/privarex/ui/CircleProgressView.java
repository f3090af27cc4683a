/*
 * Draws a ring gauge: a full background track plus a coloured arc for a fraction that grows over
 * successive frames until it reaches its target. setPercent picks one of three colour pairs by
 * threshold, resets the animation and asks for a redraw. Each onDraw advances drawnAngle by step
 * and posts another redraw 6 ms later until the target angle is reached. The listener gets the
 * current colour and whole percent on every frame that draws an arc. It gets 0 once from
 * setPercent when the fraction is exactly zero.
 */
package com.arcsoft.privarex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import tosee.tocoding.com.en.R;

public class CircleProgressView extends View {
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint dotPaint;
    /**
     * Target arc in whole degrees, 360 times the fraction, truncated.
     */
    private int sweepAngle;
    /**
     * Degrees drawn so far in the current animation; setPercent resets it to 0.
     */
    private int drawnAngle;
    /**
     * Degrees added per animation frame.
     */
    private int step;
    private long startTime;
    private float percent;
    private int colorIndex;
    private OnPercentListener listener;
    private String TAG = "CloudProgressView";

    /**
     * Each row pairs an opaque arc colour with a low-alpha copy of the same RGB, used for the
     * offset shadow arc. Row 0 is used for high fractions, 1 for middle and 2 for low.
     */
    private int[][] colors = {
            {0XFF469DFF, 0X15469DFF},//蓝色系
            {0XFFFFAD46, 0X15FFAD46},//橙色系
            {0XFFFF4646, 0X15FF4646}};//红色系

    public interface OnPercentListener {
        void onPercent(int color, int percent);
    }

    public CircleProgressView(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnPercentListener(OnPercentListener listener) {
        this.listener = listener;
    }

    /**
     * @param per percent:0-1
     */
    public void setPercent(float per) {
        this.percent = per;
        // Examples: 0.10 gives index 2, 0.25 gives index 1, and 0.30 gives index 0.
        if (per < 0.11) {
            colorIndex = 2;
        } else if (per <= 0.25) {
            colorIndex = 1;
        } else {
            colorIndex = 0;
        }

        if (trackPaint != null) {
            trackPaint.setColor(0F == per ? 0XFFFF4646 : 0XFFF9F9F9);
        }
        // At zero sweepAngle becomes 0, so drawProgress never calls the listener. This is the only
        // report for an empty gauge.
        if (0F == per) {
            if (listener != null) listener.onPercent(colors[colorIndex][0], 0);
        }
        // Example: 0.5 gives sweepAngle 180 and step ceil(2)+2 = 4, so about 45 frames. 1.0 gives
        // step 6 and 60 frames. Larger fractions use bigger steps.
        this.sweepAngle = (int) (360 * per);
        this.step = (int) Math.ceil(4 * percent) + 2;
        Log.i(TAG, String.format("progress=[%s], per=[%s]", sweepAngle, step));
        this.drawnAngle = 0;
        this.startTime = System.currentTimeMillis();
        postInvalidate();
    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(0XFFF9F9F9);//整个圆环颜色
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(15);//圆环的宽度

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(getResources().getDimension(R.dimen.event_grid_line_with));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(getResources().getDimension(R.dimen.event_grid_line_with));
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgress(canvas);
        super.onDraw(canvas);
    }

    private void drawProgress(Canvas canvas) {

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // The radius comes from the width only, leaving 20 px on each side; the height only sets
        // the centre.
        int r = cx - 20;

        RectF oval = new RectF();
        oval.left = cx - r;
        oval.top = cy - r;
        oval.right = cx - r + 2 * r;
        oval.bottom = cy - r + 2 * r;

        //进度圆环
        canvas.drawArc(oval, 0, 360, false, trackPaint);

        if (sweepAngle > 0) {

            boolean go = false;
            int per;
            int sweep;
            if (drawnAngle < sweepAngle) {
                // The last animated frame can pass the target. For example, 0.33 gives target 118
                // and step 4, reaching 120. The next frame takes the else branch and clamps back
                // to 118.
                drawnAngle += step;
                // Percent of the full circle reached so far, truncated.
                per = (int) (drawnAngle / 360.0F * 100.0F);
                sweep = drawnAngle;
                go = true;
            } else {
                // Once the target is reached no redraw is posted. Any later redraw repeats this
                // branch and reports the exact final percent.
                Log.i(TAG, "used:" + (System.currentTimeMillis() - startTime));
                drawnAngle = sweepAngle;
                per = (int) (100 * percent);
                sweep = sweepAngle;
            }

            if (listener != null) listener.onPercent(colors[colorIndex][0], per);

            RectF rectF = new RectF();
            rectF.left = oval.left;
            rectF.top = oval.top;
            rectF.right = oval.right;
            rectF.bottom = oval.bottom;
            progressPaint.setColor(colors[colorIndex][0]);
            // The arc starts at the top (-90 degrees) and the negative sweep runs
            // counterclockwise.
            canvas.drawArc(rectF, -90, -sweep, false, progressPaint);
            // The delayed redraw runs after this frame finishes, so posting it before the shadow
            // arc is drawn does not matter.
            if (go) this.postInvalidateDelayed(6);

            // The shadow arc is shifted 5 px right and 10 px down and uses the translucent colour
            // of the same pair.
            RectF rectF2 = new RectF(rectF.left + 5, rectF.top + 10, rectF.right + 5, rectF.bottom + 10);
            progressPaint.setColor(colors[colorIndex][1]);
            canvas.drawArc(rectF2, -90, -sweep, false, progressPaint);

        }
    }
}
