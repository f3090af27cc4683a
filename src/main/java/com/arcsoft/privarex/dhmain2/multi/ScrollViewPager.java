/*
 * Wraps ViewPager so a ScrollListener can switch paging on and off. Each time a touch is
 * intercepted or handled, the listener is asked whether scrolling is allowed, and a false answer
 * makes both methods return false so the pager neither intercepts nor consumes the event. An
 * IllegalArgumentException thrown by the ViewPager's own touch handling is logged and treated as
 * not handled.
 */
package com.arcsoft.privarex.dhmain2.multi;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.arcsoft.privarex.Logger;

/**
 * 多画面滑动控件
 *
 */
public class ScrollViewPager extends ViewPager {

    private ScrollListener condition;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置滑动监听条件
     */
    public void setOnScrollListener(ScrollListener listener) {
        condition = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no listener set, the pager always behaves as scrollable.
        if (condition != null && !condition.isScrollable()) {
            return false;
        }
        boolean intercept = false;
        // A caught IllegalArgumentException leaves intercept false, so children keep receiving the
        // gesture.
        try {
            intercept = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            Logger.debug("IllegalArgumentException", ex.toString());
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (condition != null && !condition.isScrollable()) {
            return false;
        }
        boolean ret = false;
        try {
            // If the superclass throws here, the event is reported as not consumed.
            ret = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger.debug("IllegalArgumentException", e.toString());
        }
        return ret;
    }

    public static interface ScrollListener {

        boolean isScrollable();

    }
}
