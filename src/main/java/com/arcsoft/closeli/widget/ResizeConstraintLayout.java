/*
 * Passes every size change on to one optional listener, after ConstraintLayout has handled the
 * change.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * ConstraintLayout that reports its size changes, so a screen can tell when the soft keyboard
 * resizes it.
 */
public class ResizeConstraintLayout extends ConstraintLayout {

    public interface OnResizeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener onResizeListener;

    public ResizeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A smaller h than oldh, for example 1200 after 1800, means the layout was squeezed, as
        // when the keyboard opens. With no listener set, the change is not reported.
        if (onResizeListener != null) {
            onResizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
