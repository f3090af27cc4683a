/*
 * Lays the content child across the full row and the menu children past its right edge, then shows
 * the menu by scrolling the row sideways, from 0 when closed up to the total menu width when open.
 * On every touch it first looks for a SwipeItemDecoration on the parent RecyclerView. With one, a
 * sideways drag scrolls the row, and releasing snaps it open or closed in 200 ms. Without one,
 * touches get the default handling and an open row returns to 0 on its next draw.
 */
package com.arcsoft.closeli.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * List row that slides left to reveal its menu. The first child is the content and fills the row;
 * the other children are the menu buttons, laid out one after another to the right of it. Sliding
 * works only while the RecyclerView holding the row has a SwipeItemDecoration.
 */
public class SwipeItemLayout extends ViewGroup {
    /**
     * How far, in pixels, a finger must move before the movement counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The scroll offset when the finger went down, so a drag on an already open row goes on from
     * where the row was.
     */
    private int downScrollX;
    /**
     * Set when a sideways drag is recognised, in either the intercept handler or the touch
     * handler, and cleared on release.
     */
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        // The content is measured against the row's own specs, then measured again at exactly the
        // size the row takes.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = View.resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = View.resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Menu buttons take their own width and the row's height.
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            // A menu button can be at most as wide as the row and always matches the row's height.
            measureChild(menu, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menu.measure(MeasureSpec.makeMeasureSpec(menu.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content gets the full row width and the buttons follow it off screen. With a 300
            // px row and two 60 px buttons, the buttons sit at 300 to 360 and 360 to 420, which
            // makes a 120 px menu.
            int childWidth = i == 0 ? width : child.getMeasuredWidth();
            child.layout(left, 0, left + childWidth, height);
            left += childWidth;
        }
        // If the menu shrank, for example because a button went GONE, the scroll is clamped so no
        // empty space shows past the last button.
        if (getScrollX() > getMenuWidth()) {
            scrollTo(getMenuWidth(), 0);
        }
    }

    /**
     * Adds up the laid-out widths of the visible buttons, so the result is 0 before the first
     * layout.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getWidth();
            }
        }
        return width;
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    public void open() {
        smoothScrollTo(getMenuWidth());
    }

    public void close() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        // Cancelling the old animator stops two animations from moving the scroll at the same
        // time.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    private void closeNow() {
        if (animator != null) {
            animator.cancel();
        }
        scrollTo(0, 0);
    }

    private SwipeItemDecoration findDecoration() {
        ViewParent parent = getParent();
        if (!(parent instanceof RecyclerView)) {
            return null;
        }
        RecyclerView recyclerView = (RecyclerView) parent;
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(i);
            if (decoration instanceof SwipeItemDecoration) {
                return (SwipeItemDecoration) decoration;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The decoration is looked up on every event, so adding it to the RecyclerView or removing
        // it turns sliding on or off at once.
        SwipeItemDecoration decoration = findDecoration();
        if (decoration == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                decoration.onItemTouched(this);
                // A tap on the content of an open row only closes the row.
                if (isOpen() && ev.getX() + getScrollX() < getWidth()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A move counts as a swipe only when it goes past the slop and is more sideways
                // than vertical, so vertical scrolling stays with the list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    // From here on, the RecyclerView cannot take the gesture to scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (findDecoration() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event keeps the rest of the gesture coming to this handler.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A finger moving left makes dx negative and the scroll larger. On a closed
                    // row, a move 80 px to the left gives a scroll of 80, which is then clamped
                    // between 0 and the menu width.
                    int x = (int) (downScrollX - dx);
                    scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Past half of the menu the row opens, otherwise it closes.
                    if (getScrollX() > getMenuWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                } else {
                    // A tap with no drag leaves the row closed, and this includes the tap that was
                    // taken to close an open row.
                    close();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Once sliding is switched off (e.g. in edit mode) an open row closes on its next redraw.
        if (isOpen() && !dragging && (animator == null || !animator.isRunning()) && findDecoration() == null) {
            scrollTo(0, 0);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Added to a RecyclerView, it lets its SwipeItemLayout rows slide; removed, they stay closed. It
     * keeps at most one row open, and closes a row whenever it is laid out anew (rebound or after a
     * data change).
     */
    public static class SwipeItemDecoration extends RecyclerView.ItemDecoration {
        private SwipeItemLayout openItem;

        public SwipeItemDecoration(Context context) {
        }

        /**
         * Only the most recently touched row is remembered, so this is the only row that can be
         * closed here.
         */
        void onItemTouched(SwipeItemLayout item) {
            if (openItem != null && openItem != item && openItem.isOpen()) {
                openItem.close();
            }
            openItem = item;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Rows get no extra space; this hook only snaps the row shut, with no animation, each
            // time the RecyclerView asks for its offsets.
            outRect.set(0, 0, 0, 0);
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).closeNow();
            }
        }
    }
}
