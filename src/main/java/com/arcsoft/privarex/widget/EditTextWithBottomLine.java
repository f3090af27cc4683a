/*
 * Draws a thin bracket-shaped underline under an EditText: a short upward tick at each end joined
 * by a horizontal line near the bottom edge. The line's colour depends on focus and on
 * idleLineVisible. It is drawn before the normal text drawing, so text and cursor appear over it.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Self-defined Edittext control, mainly for the bottom of the line processing
 */
public class EditTextWithBottomLine extends EditText {
    /**
     * Nothing in this class changes this flag, so the unfocused line is always the visible grey
     * here.
     */
    private boolean idleLineVisible = true;
    /**
     * Pixels kept clear between the line and the view's left and right edges.
     */
    private final int horizontalInset = 3;
    /**
     * Pixels kept clear between the line and the bottom edge.
     */
    private final int verticalInset = 3;


    public EditTextWithBottomLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        // A focused field uses #cccccc, and an unfocused one uses grey 200; a hidden idle line
        // becomes transparent instead of being skipped.
        if (isFocused()) {
            linePaint.setColor(Color.parseColor("#cccccc"));
        } else {
            if (idleLineVisible) {
                linePaint.setColor(Color.rgb(200, 200, 200));
            }else{
                linePaint.setColor(Color.TRANSPARENT);
            }
        }
        Path path = new Path();
        // draw the bottom line
        path.setLastPoint(0 + horizontalInset + getScrollX(), getHeight() - 5 + getScrollY()-verticalInset);
        // Each coordinate adds getScrollX and getScrollY so the line stays fixed to the visible
        // frame while the text content scrolls.
        path.moveTo(0 + horizontalInset + getScrollX(), getHeight() - 5 + getScrollY()-verticalInset);
        // Left tick, 5 px tall, rising from the bottom line.
        path.lineTo(0 + horizontalInset + getScrollX(), getHeight() + getScrollY()-verticalInset);
        path.moveTo(0 + horizontalInset + getScrollX(), getHeight() + getScrollY()-verticalInset);
        // Horizontal segment spanning the width minus both insets.
        path.lineTo(getWidth() + getScrollX()-horizontalInset, getHeight() + getScrollY()-verticalInset);
        path.moveTo(getWidth() + getScrollX()-horizontalInset, getHeight() + getScrollY()-verticalInset);
        // Right tick, mirroring the left one.
        path.lineTo(getWidth() + getScrollX()-horizontalInset, getHeight() - 5 + getScrollY()-verticalInset);
        path.moveTo(getWidth() + getScrollX()-horizontalInset, getHeight() - 5 + getScrollY()-verticalInset);
        canvas.drawPath(path, linePaint);
        // Called after the path is drawn so the text renders on top of the line.
        super.onDraw(canvas);
    }
}
