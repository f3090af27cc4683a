/*
 * A SwipeRefreshLayout that an optional listener can switch off, and that absorbs
 * IllegalArgumentException thrown by the base class's touch handling. When the listener reports
 * swipe disabled, both touch methods return false, so the layout neither intercepts nor consumes
 * the event. With no listener set, refresh swipes stay enabled.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.arcsoft.privarex.AppLog;

public class FlexibleSwipeRefreshLayout extends SwipeRefreshLayout {
	
    private SwipeRefreshListener swipeCondition; 
    
	public FlexibleSwipeRefreshLayout(Context context) {
		super(context);
	}
	
	public FlexibleSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSwipeRefreshListener(SwipeRefreshListener condition) {
		swipeCondition = condition;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (null != swipeCondition && !swipeCondition.isSwipeEnabled()) {
			return false;
		}

		boolean result = false;
		try {
			// An IllegalArgumentException from the base handler is logged and counted as not
			// intercepted.
			result = super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException ex) {
			AppLog.d("IllegalArgumentException", ex.toString());
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (null != swipeCondition && !swipeCondition.isSwipeEnabled()) {
			return false;
		}

		boolean result = false;
		try {
			// The same guard applies here: a failed event is logged and returns false, reported as
			// not handled.
			result = super.onTouchEvent(ev);
		}
		catch (IllegalArgumentException ex) {
			AppLog.d("IllegalArgumentException", ex.toString());
		}
		return result;
	}
	
	public interface SwipeRefreshListener {
		boolean isSwipeEnabled();
	}
}
