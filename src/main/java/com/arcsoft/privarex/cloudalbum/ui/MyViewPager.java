/*
 * A ViewPager whose touch handling can be switched off entirely, and which reports swipe direction
 * when a gesture ends. onInterceptTouchEvent records the down position and takes over the gesture
 * once movement between events exceeds 5 pixels. onTouchEvent compares the release position with
 * downX to tell the listener left or right.
 */
package com.arcsoft.privarex.cloudalbum.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    public float lastX;
    public float downX;
    private OnSwapListener swapListener = null;
    private boolean scrollDisabled = false;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableScroll(boolean disable) {
        this.scrollDisabled = disable;
    }

    public void setOnSwapListener(OnSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollDisabled) {
            return false;
        } else {
            boolean ret = super.onInterceptTouchEvent(event);
            // Action 0 is ACTION_DOWN, which resets both the running and the starting x.
            if (event.getAction() == 0) {
                lastX = event.getX();
                downX = event.getX();
            } else if (Math.abs(event.getX() - lastX) > 5.0f) {
                return true;
            } else {
                lastX = event.getX();
            }
            return ret;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollDisabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (swapListener != null) {
                // isLeftSwap is true when the finger ended left of where it went down, for example
                // down at 300 and up at 120. Cancel events are reported the same way.
                swapListener.onSwap(event.getX() - downX < 0.0f);
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnSwapListener {
        void onSwap(boolean isLeftSwap);
    }
}
