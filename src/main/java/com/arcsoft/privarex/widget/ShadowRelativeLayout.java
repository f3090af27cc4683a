/*
 * A RelativeLayout that paints a blurred rounded-rectangle shadow behind its own drawing.
 * Attributes set the shadow colour, blur radius, corner radius and offset, and the padding marks
 * the room left for the shadow. Each draw first wraps the background in an InsetDrawable, so it
 * fills only the padded area, then paints the shadow over that same area shifted by the offset,
 * and then the normal content on top.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.arcsoft.privarex.AppStyleables;

public class ShadowRelativeLayout extends RelativeLayout{
    /**
     * Black at alpha 90 of 255, roughly 35% opacity.
     */
    private int shadowColor = Color.argb(90, 0, 0, 0);
    private float shadowBlurRadius = 30;
    private float cornerRadius = 0;

    private float shadowOffsetX = 0;
    private float shadowOffsetY = 0;

    private Paint shadowPaint ;

    public ShadowRelativeLayout(Context context) {
        this(context, null);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        readAttributes(context, attrs);
        initPaint();
    }

    @Override
    public boolean isOpaque() { return false; }

    @Override
    public void draw(Canvas canvas) {
        // Done before super.draw so the inset background is what gets painted; after the first
        // wrap the instanceof check skips this.
        insetBackground();
        // The blurred shadow is drawn behind the content.
        RectF rect = getRectF();
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
        super.draw(canvas);
    }

    // Wraps the background in an InsetDrawable so it stays inside the padding that holds the shadow.
    private boolean insetBackground() {
        Drawable background = getBackground();
        if(background != null) {
            // An InsetDrawable is taken as already wrapped, so padding set after the first draw
            // does not change its insets.
            if(!(background instanceof  InsetDrawable)) {
                InsetDrawable newDrawable = new InsetDrawable(background, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
                setBackground(newDrawable);
                return true;
            }
        }
        return false;
    }

    private RectF getRectF() {
        // Example: a 200x100 view with 20 px padding and offsets 0 and 5 gives the rectangle
        // (20,25)-(180,85).
        return new RectF(
                getPaddingLeft() + shadowOffsetX, getPaddingTop() + shadowOffsetY,
                getWidth() - getPaddingRight() + shadowOffsetX, getHeight() - getPaddingBottom() + shadowOffsetY);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.GeneralEditTextStyleable.ShadowRelativeLayout);
        if(a != null) {
            // Each read falls back to the current field value when the attribute is absent.
            shadowColor = a.getColor(1, shadowColor);
            cornerRadius = a.getDimension(4, cornerRadius);
            shadowBlurRadius = a.getDimension(0, shadowBlurRadius);
            shadowOffsetX = a.getDimension(2, shadowOffsetX);
            shadowOffsetY = a.getDimension(3, shadowOffsetY);

            a.recycle();
        }
    }

    private void initPaint() {
        // BlurMaskFilter is not drawn by hardware acceleration on older Android versions, so the
        // view is forced onto a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        // The blur radius must be greater than 0 for BlurMaskFilter.
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowBlurRadius, BlurMaskFilter.Blur.NORMAL));
    }
}
