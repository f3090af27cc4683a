/*
 * Draws a grey track ring, then a progress arc clamped to 0–100 in the colours from setColorArray,
 * and centred text. Every setter stores its value and calls invalidate, so onDraw rebuilds the
 * picture from these fields each time.
 */
package com.arcsoft.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the progress (0 to 100), painted with the colours of
 * setColorArray, and a text in its centre: the progress in tenths followed by the text template,
 * e.g. 100 with template "s" shows "10s" (the countdown rings count seconds this way).
 */
public class CircleSeekProgressBar extends View {
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private int progress;
    /**
     * Appended after progress / 10. Example: 95 with "s" shows 9s, because integer division drops
     * the last digit.
     */
    private String displayTextTemple = "";
    private int[] colorArray;

    public CircleSeekProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    public void setProgress(int progress) {
        // Clamped, e.g. 150 becomes 100 and −5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setDisplayTextTemple(String temple) {
        this.displayTextTemple = temple == null ? "" : temple;
        invalidate();
    }

    public void setDisplayTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Text size in pixels.
     */
    public void setDisplayTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setColorArray(int[] colors) {
        this.colorArray = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is 1/12 of the smaller side and the radius leaves one stroke width of margin.
        // Example: 120 px gives a 10 px stroke and a 50 px radius.
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setStrokeWidth(stroke);

        // The paint is shared by track and arc, so the shader left by the last arc is cleared
        // before drawing the grey track.
        ringPaint.setShader(null);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);

        // Two or more colours are spread around the circle by a SweepGradient. A single colour
        // paints the arc flat. With no colours the arc keeps the track's grey.
        if (colorArray != null && colorArray.length > 1) {
            ringPaint.setShader(new SweepGradient(cx, cy, colorArray, null));
        } else if (colorArray != null && colorArray.length == 1) {
            ringPaint.setColor(colorArray[0]);
        }
        canvas.save();
        // Angle 0 of drawArc is at three o'clock. Rotating by −90 starts the arc, and the gradient
        // drawn with it, at the top.
        canvas.rotate(-90, cx, cy);
        // Example: progress 25 sweeps 90°.
        canvas.drawArc(ringRect, 0, 360f * progress / MAX, false, ringPaint);
        canvas.restore();

        String text = (progress / 10) + displayTextTemple;
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, cx, baseline, textPaint);
    }
}
