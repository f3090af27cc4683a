/*
 * Shows an image scaled to 60% of the view height, drawn 20% down from the top. It can be dragged
 * or auto-scrolled horizontally, and taps are reported in source-image pixels. Loading before the
 * first layout with a nonzero height is deferred through a one-shot global-layout listener. File
 * paths and resource ids are decoded with subsampling, and bitmaps are rescaled. scrollX stays
 * between maxScroll (zero or negative) and 0. onDraw sets the range once per bitmap, draws at
 * scrollX, and while auto-scrolling steps 10 px per frame until an end is hit.
 */
package com.arcsoft.privarex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

public class ScrollingImageView extends View {
    private boolean scrolling;
    private Bitmap bitmap;
    /**
     * Source pixels per displayed pixel, used to map taps back to the image.
     */
    private float scale;
    /**
     * +1 moves scrollX toward 0, shifting the image right; -1 moves it toward maxScroll.
     */
    private int direction = 1;
    private int viewHeight;
    private final int scrollStep = 10;
    private Rect clipRect = new Rect();
    private int touchSlop;
    private OnImageClickListener clickListener;
    private int downX;
    private int lastX;
    /**
     * Left edge of the drawn image in view pixels; kept at or below 0.
     */
    private int scrollX = 0;
    private int scrollStart;
    private int maxScroll;
    private int imageY;

    public ScrollingImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public interface OnImageClickListener {
        void onImageClick(int x, int y);
    }

    public void setOnImageClick(OnImageClickListener listener) {
        this.clickListener = listener;
    }

    public void initViewHeight() {
        // Once the height is known this does nothing, and the listener is only added in that case.
        if (viewHeight != 0) return;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Layout passes with zero height are ignored and the listener stays registered
                // until a nonzero one arrives.
                if (getHeight() == 0) {
                    return;
                }
                // removeOnGlobalLayoutListener exists from API 16; older releases only have the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Example: a 500 px tall view gives viewHeight 300 and imageY 100, so the image
                // spans rows 100 to 400.
                viewHeight = (int) (getMeasuredHeight() * 0.6);
                imageY = (int) (getMeasuredHeight() * 0.2);
                invalidateView();
            }
        });
    }

    /**
     * The decode needs viewHeight for scaling, so it waits for layout when the height is still
     * unknown. The source is a file path, a resource id or a Bitmap.
     */
    public void setBitmap(final Object path) {
        if (viewHeight == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (getHeight() == 0) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= 16) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    viewHeight = (int) (getMeasuredHeight() * 0.6);
                    imageY = (int) (getMeasuredHeight() * 0.2);
                    // viewHeight is now nonzero, so the retry takes the Bitmap or decode branch.
                    setBitmap(path);
                }
            });
        } else if (path instanceof Bitmap) {
            setBitmap((Bitmap) path);
        } else {
            setBitmapRes(path);
        }
    }

    public void setBitmap(Bitmap bmp) {
        if (bmp == null) return;
        // Set before viewHeight is known, it waits for layout. The input bitmap is recycled, so
        // callers must not use it again.
        if (viewHeight == 0) {
            setBitmap((Object) bmp);
            return;
        }
        // Example: a 1200 px tall bitmap and viewHeight 300 give scale 4 and expanded 0.25.
        scale = (float) bmp.getHeight() / viewHeight;
        float expanded = (float) viewHeight / bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(expanded, expanded);
        this.bitmap = Bitmap.createBitmap(bmp, 0, 0,
                bmp.getWidth(), bmp.getHeight(), matrix, true);
        // Resetting maxScroll makes initScrollRange recompute the range and centring for the new
        // width on the next draw.
        maxScroll = 0;
        bmp.recycle();
        invalidateView();
    }

    public void setBitmap(int bmpId) {
        setBitmap((Object) bmpId);
    }

    private void setBitmapRes(Object source) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode with inJustDecodeBounds fills only outWidth and outHeight.
        options.inJustDecodeBounds = true;
        decodeImage(source, options);
        //计算bitmap放缩比例=bitmap实际高度/控制高度
        scale = (float) options.outHeight / viewHeight;
        Log.i("ClickFilterHook", "bitmap:" + options.outWidth + "x" + options.outHeight + "," + viewHeight);
        options.inJustDecodeBounds = false;
        //计算合适的采样率
        int sampleSize = computeSampleSize(options.outHeight / viewHeight);
        options.inSampleSize = sampleSize;
        Log.i("ClickFilterHook", "inSampleSize:" + sampleSize);
        Bitmap image = decodeImage(source, options);
        Log.i("ClickFilterHook", "bitmap0:" + image.getWidth() + "x" + image.getHeight());
        //计算缩放比例，使bitmap高度等于viewHeight
        float scale1 = (float) viewHeight / image.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale1, scale1);
        this.bitmap = Bitmap.createBitmap(image, 0, 0,
                image.getWidth(), image.getHeight(), matrix, true);
        maxScroll = 0;
        // The subsampled intermediate is recycled once the scaled copy exists.
        image.recycle();
        Log.i("ClickFilterHook", "bitmap1:" + bitmap.getWidth() + "x" + bitmap.getHeight());
        invalidateView();
    }

    private Bitmap decodeImage(Object e, BitmapFactory.Options options) {
        if (e instanceof String) return BitmapFactory.decodeFile((String) e, options);
        if (e instanceof Integer)
            return BitmapFactory.decodeResource(getResources(), (int) e, options);
        return null;
    }

    /**
     * Ratios up to 8 round up to a power of two, such as 3 to 4 and 5 to 8. Larger ratios round up
     * to a multiple of 8, such as 9 to 16 and 20 to 24. A ratio of 0 or 1 gives 1.
     */
    private int computeSampleSize(int size) {
        int result = 1;
        if (size <= 8) {
            result = 1;
            while (result < size) result = result << 1;
        } else {
            result = (size + 8 - 1) / 8 * 8;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null || bitmap == null) return;
        // The clip width is used as the visible width when the scroll range is set.
        canvas.getClipBounds(clipRect);
        Log.i("ScrollingImageView", "clipBounds:" + clipRect + "，" + bitmap.getWidth());
        initScrollRange();
        canvas.drawBitmap(bitmap, scrollX, imageY, null);
        if (scrolling) {
            // When stepScroll hits an end it returns false and auto-scrolling stops. The
            // invalidate still draws the clamped position.
            scrolling = stepScroll();
            invalidateView();
        }
    }

    private boolean stepScroll() {
        scrollX += scrollStep * direction;
        if (scrollX >= 0) {
            scrollX = 0;
            return false;
        }
        if (scrollX <= maxScroll) {
            scrollX = maxScroll;
            return false;
        }
        return true;
    }

    /**
     * Runs once per bitmap: maxScroll is the negative overhang and the image starts centered. An
     * image no wider than the clip leaves both fields 0, so it is recomputed on every draw.
     */
    private void initScrollRange() {
        if (maxScroll != 0 || scrollStart != 0) {
            return;
        }
        scrollStart = 0;
        // Example: clip width 1080 and bitmap width 1500 give maxScroll -420 and a starting
        // scrollX of -210, centring the image.
        maxScroll = clipRect.width() - bitmap.getWidth();
        scrollX = (maxScroll - scrollStart) / 2 + scrollStart;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                downX = lastX;
                break;
            case MotionEvent.ACTION_UP:
                float downDiff = Math.abs(event.getX() - downX);
                // A release within touch slop of the press point counts as a tap.
                if (downDiff < touchSlop) {
                    Point point = new Point((int) event.getX(), (int) event.getY());
                    // Maps view coordinates back to source pixels using scale, after taking off
                    // where the image is drawn, scrollX and imageY.
                    Point origin = new Point((int) ((point.x - scrollX) * scale), (int) ((point.y - imageY) * scale));
                    // Example: a tap at (300, 150) with scrollX -210, imageY 100 and scale 4 maps
                    // to (2040, 200).
                    if (clickListener != null) {
                        clickListener.onImageClick(origin.x, origin.y);
                    }
                    Log.i("ScrollingImageView", String.format("onclick: point=[%s,%s], origin=[%s,%s]",
                            point.x, point.y, origin.x, origin.y));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int move = (int) event.getX();
                scrollX += move - lastX;
                // At either bound the position is clamped and the method returns early. lastX is
                // then not updated and no redraw is posted, so the next move is measured from the
                // last unclamped position.
                if (scrollX >= 0) {
                    scrollX = 0;
                    return true;
                }
                if (scrollX <= maxScroll) {
                    scrollX = maxScroll;
                    return true;
                }
                lastX = move;
                invalidateView();
                break;
        }
        return true;
    }

    public void startScroll(ScrollDirection scrollDirection) {
        if (!scrolling) {
            scrolling = true;
            // Left gives +1, moving toward scrollX 0; any other value, including null, gives -1.
            direction = ScrollDirection.Left != scrollDirection ? -1 : 1;
            invalidateView();
        }
    }

    public void stopScroll() {
        if (scrolling) {
            scrolling = false;
            invalidateView();
        }
    }

    private void invalidateView() {
        if (Build.VERSION.SDK_INT >= 16) {
            // postInvalidateOnAnimation (API 16+) schedules the redraw for the next display frame;
            // older releases use a plain postInvalidate.
            postInvalidateOnAnimation();
        } else {
            postInvalidate();
        }
    }

    public enum ScrollDirection {
        Left, Right
    }
}
