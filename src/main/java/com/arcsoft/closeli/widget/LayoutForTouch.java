/*
 * A FrameLayout for the live screen's touch layer. It declares the TouchListener callback and the
 * TouchState type that screens use with it, but it adds no touch handling of its own.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The layer of the live screen that takes the user's touches over the video; a screen hears them
 * through TouchListener.
 */
public class LayoutForTouch extends FrameLayout {

    /**
     * Gets every touch event the layer receives.
     */
    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * The state a live view's touch layer is put in.
     */
    public enum TouchState {
    }

    public LayoutForTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
