/*
 * An image view that draws a level meter behind its image. The meter is a faint full ring, an arc
 * whose sweep is proportional to decile out of maxDecile, and a filled inner disc. setDecile
 * clamps the value and animates it over 300 ms, and each frame updates decile and invalidates so
 * onDraw repaints. Either of two AppConfig flags switches all three colors to an alternate
 * palette.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.arcsoft.privarex.AppConfig;

public class AudioTalkForHeMuView extends ImageView {
    private int ringColor = 0x1AE40077;
    private int arcColor = 0xFF8FC31F;
    private int fillColor = 0xFFE40077;
    private final Paint ringPaint = new Paint();
    private final Paint arcPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private float maxDecile = 100;
    private float density = 1;
    private float strokeWidth = 4;
    private float inset = 15;
    private boolean animationEnabled = true;
    private RectF arcBounds = new RectF();
    /**
     * Starts at a third of maxDecile (about 33.3), so the arc sweeps 120 degrees before any level
     * is set.
     */
    private float decile = maxDecile / 3;

    public AudioTalkForHeMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        density = getResources().getDisplayMetrics().density;
        // The stroke is 2 dp and the inset is 15 dp, both converted to pixels, so they keep their
        // size across screen densities.
        strokeWidth = density * 2;
        inset *= density;

        if (AppConfig.useShortInterval || AppConfig.enableBackground) {
            ringColor = 0xFFABECD5;
            arcColor = 0xFF2AD998;
            fillColor = 0xFFDBFFF2;
        }

        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
    }

    public void setDecile(float decile) {
        // The equality test runs before clamping. If the value is already 100, a call with 150
        // still starts an animation, from 100 to 100.
        if (this.decile != decile) {
            float oldValue = this.decile;
            if (decile < 0) {
                decile = 0;
            } else if (decile > maxDecile) {
                decile = maxDecile;
            }
            animateDecile(this.decile, decile);
        }
    }

    private void animateDecile(final float start, final float end) {
        // Only one animation writes decile at a time. A new one starts from the current value,
        // which may be midway through the previous animation.
        cancelAnimation();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // Frames change decile only while animationEnabled is set. Otherwise the animation
                // runs without redrawing.
                if (animationEnabled) {
                    decile = start + (end - start) * interpolatedTime;
                    invalidate();
                }
            }
        };
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(anim);
    }

    private void cancelAnimation() {
        Animation animation = getAnimation();
        if (animation != null) {
            animation.cancel();
            this.clearAnimation();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The outer radius fits the shorter side, less one stroke. For example, a 100x120 px view
        // at density 2 gives (100-4)/2 = 48. If the left padding exceeds the 30 px inset, the
        // inner radius is 18. Otherwise the two radii are equal and only the disc is drawn.
        float outerRadius = ((getWidth() < getHeight() ? getWidth() : getHeight()) - strokeWidth) / 2;
        float innerRadius = outerRadius;
        if (getPaddingLeft() > inset) {
            innerRadius = outerRadius - inset;
        }

        float x = getWidth() / 2;
        float y = getHeight() / 2;

        if (outerRadius > innerRadius) {
            canvas.drawCircle(x, y, outerRadius, ringPaint);
            float sweep = 360f * decile / maxDecile;
            arcBounds.set((x - outerRadius), (y - outerRadius),
                    (x + outerRadius), (y + outerRadius));
            // Canvas angles run clockwise from 3 o'clock, so centering on 90 degrees grows the arc
            // symmetrically from the bottom. For example, decile 25 sweeps 90 degrees, from 45 to
            // 135 degrees.
            canvas.drawArc(arcBounds, 90f - (sweep / 2f), sweep, false, arcPaint);
        }
        canvas.drawCircle(x, y, innerRadius, fillPaint);

        // The image is drawn last, so it sits on top of the meter.
        super.onDraw(canvas);
    }
}
