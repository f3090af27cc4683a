/*
 * A RecyclerView that decides on every touch whether its parent may take over the gesture. Each
 * dispatch first records the first and last visible positions from the layout manager. On a press
 * it blocks the parent from intercepting. On a move it lets the parent intercept when the drag is
 * mostly horizontal, or when the list is pulled down at its top or pushed up at its bottom.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView that lets its parent intercept touches on horizontal moves
 * and when the list has reached its top or bottom
 */

public class FlexibleRecyclerView extends RecyclerView {
    /**
     * Refreshed on every dispatch for the three supported layout managers. With any other manager
     * both values keep their last state.
     */
    private int firstVisible;
    private int lastVisible;
    private float downX;
    private float downY;
    /**
     * Allocated on the first staggered-grid dispatch with one slot per span, then reused by later
     * dispatches.
     */
    private int[] lastPositions;
    private int[] firstPositions;

    public FlexibleRecyclerView(Context context) {
        this(context, null);
    }

    public FlexibleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            // A missing layout manager fails every touch, since no visible positions can be found.
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }

        // GridLayoutManager extends LinearLayoutManager, so both branches make the same calls.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager layoutMgr = (GridLayoutManager) layoutManager;
            lastVisible = layoutMgr.findLastVisibleItemPosition();
            firstVisible = layoutMgr.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutMgr = (LinearLayoutManager) layoutManager;
            lastVisible = layoutMgr.findLastVisibleItemPosition();
            firstVisible = layoutMgr.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutMgr = (StaggeredGridLayoutManager) layoutManager;
            if (lastPositions == null) {
                lastPositions = new int[layoutMgr.getSpanCount()];
                firstPositions = new int[layoutMgr.getSpanCount()];
            }
            layoutMgr.findLastVisibleItemPositions(lastPositions);
            layoutMgr.findFirstVisibleItemPositions(firstPositions);
            // Across the spans, the furthest last position and the nearest first position describe
            // the visible range.
            lastVisible = maxOf(lastPositions);
            firstVisible = minOf(firstPositions);
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // always look like a children handle the event.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured from the press point, not from the previous move event.
                final float curX = ev.getX();
                final float curY = ev.getY();

                final boolean canScroll;

                final float dX = curX - downX;
                final float dY = curY - downY;

                final float xDiff = Math.abs(dX);
                final float yDiff = Math.abs(dY);

                // if x-axis has more moving than y, let the parent intercept
                if (yDiff < xDiff) {
                    canScroll = true;
                } else {
                    //order to determine whether it can slide to the top (or bottom)
                    if (dY >= 0) {
                        // moving down: the top is reached when the first item is visible
                        // and its top is at or below 0
                        View firstView = getChildAt(0);
                        canScroll = (firstVisible == 0)
                                && (firstView.getTop() >= 0);
                    } else {
                        // or sliding up to determine whether the last item reached bottom
                        final int bottomOffset = layoutManager.getChildCount();
                        final int lastItemPosition = layoutManager.getItemCount() - 1;
                        View lastView = getChildAt(getChildCount() - 1);
                        canScroll = (bottomOffset > 0)
                                && (lastVisible >= lastItemPosition)
                                && (lastView.getBottom() <= getHeight());
                    }
                }

                // let the parent intercept when the conditions are met
                getParent().requestDisallowInterceptTouchEvent(!canScroll);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private int maxOf(int[] positions) {
        int max = positions[0];

        for (int val : positions) {
            // Using >= instead of > does not change the maximum found.
            if (val >= max)
                max = val;
        }

        return max;
    }

    private int minOf(int[] positions) {
        int min = positions[0];

        for (int val : positions) {
            if (val < min)
                min = val;
        }

        return min;
    }
}
