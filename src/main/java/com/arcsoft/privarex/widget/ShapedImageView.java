/*
 * An image view that can clip its image to a rounded rectangle (type 1) or, with type 2, to a pill
 * or circle whose corner radius is half the smaller side; type 0 draws unclipped. onLayout builds
 * a RoundRectShape from the corner radius and resizes it to the view. onDraw draws the image, then
 * composes the shape through a DST_IN layer so only pixels inside the shape stay.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.arcsoft.privarex.AppStyleables;

import java.util.Arrays;

public class ShapedImageView extends AppCompatImageView {
    private int shapeType = 0;
    private float cornerRadius = 0;

    private Shape shape;

    private Paint paint;

    private Paint maskPaint;

    public ShapedImageView(Context context) {
        super(context);
        init(null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShapedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // setLayerType exists from API 11 on.
        if(Build.VERSION.SDK_INT >= 11) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.GeneralEditTextStyleable.ShapedImageView);
            // Both default to 0 when the attribute is absent, meaning no clipping and square
            // corners.
            shapeType = a.getInt(1, 0);
            cornerRadius = a.getDimension(0, 0);

            a.recycle();
        }

        // DST_IN keeps only the image pixels covered by the shape.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(0xFF000000);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFF000000);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed only when size or position changed.
        if(changed) {
            switch (shapeType) {
                case 2:
                    // Example: at 120x80 the radius becomes 40, so the short sides become
                    // semicircles; a square view becomes a circle.
                    cornerRadius = Math.min(getWidth(), getHeight()) / 2.0F;
                    break;
            }

            // The radii are fixed when the shape is first built; later layouts only resize it.
            if(shape == null) {
                float radius[] = new float[8];
                Arrays.fill(radius, cornerRadius);
                shape = new RoundRectShape(radius, null, null);
            }
            shape.resize(getWidth(), getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to this count at the end pops both the save and any layer opened below.
        int sc = canvas.getSaveCount();
        canvas.save();

        super.onDraw(canvas);

        switch (shapeType) {
            case 1:
            case 2:
                if(shape != null) {
                    // On restore the layer is merged with paint's DST_IN mode, which keeps the
                    // image only where the mask drawn into the layer is opaque.
                    canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
                    shape.draw(canvas, maskPaint);
                }
                break;
        }
        canvas.restoreToCount(sc);
    }
}
