/*
 * A FrameLayout over the player that can be hidden, which keeps its content, or released, which
 * drops its content and its place in the parent.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layer laid over the player.
 */
public class OverlayWidget extends FrameLayout {

    public OverlayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Drops the layer's content and takes it off the screen it was laid on.
     */
    public void release() {
        removeAllViews();
        // This check also skips a widget that has no parent, so release can be called twice.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
