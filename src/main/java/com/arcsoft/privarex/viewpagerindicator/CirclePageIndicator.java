/*
 * Draws one outlined circle for each adapter page, plus a filled circle that slides between them
 * while the pager scrolls. The scroll callbacks store the page and its fractional offset, then
 * invalidate, and onDraw places the filled circle from those two values. Nothing is drawn until
 * setViewPager has been called, or while the pager has no adapter.
 */
package com.arcsoft.privarex.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one a page of its ViewPager, the current one filled. It takes the pager's
 * page change listener and forwards each call to the one set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPagerPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Together with currentPage, gives the filled circle's position in pages. For example, page 1
     * at offset 0.5 sits halfway to page 2.
     */
    private float pageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.LTGRAY);
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Added as one listener among others, so the pager's existing listeners keep running.
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // All sizes come from the view height. The radius is a quarter of it, so the circles fill
        // half the height, and centres are four radii apart, which leaves two radii of space
        // between neighbours.
        float radius = getHeight() / 4f;
        float gap = radius * 4;
        // Centres the row horizontally. For example, width 200 and height 20 give radius 5 and
        // spacing 20; three pages span 40, so the centres fall at 80, 100 and 120.
        float left = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, y, radius, strokePaint);
        }
        // Drawn last, so it covers the outline of the page it sits on. During a swipe the offset
        // places it between two centres.
        canvas.drawCircle(left + (currentPage + pageOffset) * gap, y, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page left of the scroll, and positionOffset is the fraction from 0 to 1
        // towards the next page.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // The offset is reset so the filled circle snaps exactly onto the selected page.
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only forwarded, since the drawing does not depend on scroll state.
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
