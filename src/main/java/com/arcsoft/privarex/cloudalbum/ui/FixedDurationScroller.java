/*
 * A Scroller whose every startScroll runs for the fixed duration field, 100 ms, whatever duration
 * the caller passes.
 */
package com.arcsoft.privarex.cloudalbum.ui;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    private int duration = 100;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped and this.duration used instead, so callers such as a
        // pager cannot change the animation length.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
