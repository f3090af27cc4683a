/*
 * Lets a child of this FrameLayout be dragged vertically at half the finger speed through
 * ViewDragHelper, then slides it back to its margin position on release. A callback can exclude
 * screen areas from interception, and it is told the child's top while dragging and when released.
 * computeScroll keeps the slide-back animation running frame by frame until the helper reports it
 * has settled.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FlexibleScrollLayout extends FrameLayout {
	private ViewDragHelper dragHelper;
	/**
	 * Top of the dragged child as read before each vertical clamp, so it lags the applied move by
	 * one step.
	 */
	private int currentTop;
	private FlexibleScrollLayoutCallback callback;

	public FlexibleScrollLayout(Context context) {
		this(context, null);
	}

	public FlexibleScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlexibleScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// A sensitivity of 1.0 keeps the helper's default touch slop.
		dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
	}

	public void setFlexibleScrollLayoutCallback(FlexibleScrollLayoutCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Inside an area the callback claims, children keep the touch; anywhere else the
			// helper decides. Exceptions from the helper are printed and treated as no
			// interception.
			if(callback == null || !callback.isInterceptArea(ev.getX(), ev.getY())) {
				return dragHelper.shouldInterceptTouchEvent(ev);
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			dragHelper.processTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always consuming keeps the rest of the gesture coming here so the helper can track it.
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		// keeps the horizontal position fixed
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dy) {
			return child.getLeft();
		}

		// vertical drag moves the child at half speed
		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			currentTop = child.getTop();
			if(callback != null) {
				callback.onPositionChanged(child.getTop());
			}
			// Halves each step by integer division: a 10 px finger move shifts the child 5 px, and
			// a 1 px move shifts it 0.
			return child.getTop() + dy/2;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// The cast expects MarginLayoutParams; FrameLayout's own LayoutParams extend that
			// class, so the child slides back to its margins.
			MarginLayoutParams params = (MarginLayoutParams) releasedChild.getLayoutParams();
			dragHelper.smoothSlideViewTo(releasedChild, params.leftMargin , params.topMargin);
			ViewCompat.postInvalidateOnAnimation(FlexibleScrollLayout.this);
			if(callback != null) {
				// Reports the last recorded top, taken before the final drag step, not where the
				// child comes to rest.
				callback.onSettled(currentTop);
			}
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// A non-zero range lets the helper treat vertical movement as a drag.
			return Math.abs(child.getHeight());
		}

		// any child can be captured
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return true;
		}
	}

	public interface FlexibleScrollLayoutCallback {
		void onPositionChanged(int top);
		boolean isInterceptArea(float x, float y);
		void onSettled(int top);
	}

}
