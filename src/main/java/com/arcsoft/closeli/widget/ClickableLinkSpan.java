/*
 * Wraps a click listener as a text span, so a tap on the span's text runs the listener with the
 * tapped widget.
 */
package com.arcsoft.closeli.widget;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link span in a text that runs a click listener when tapped.
 */
public class ClickableLinkSpan extends ClickableSpan {
    private final View.OnClickListener listener;

    public ClickableLinkSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // The listener must not be null, because it is called without a check.
        listener.onClick(widget);
    }
}
