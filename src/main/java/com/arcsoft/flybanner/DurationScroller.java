/*
 * A Scroller that ignores any requested duration and always animates over its own duration field,
 * which is 250 ms unless setDuration changes it. FlyBanner installs it inside ViewPager to set the
 * page-change animation time.
 */
package com.arcsoft.flybanner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 对滚动时长的控制
 */
public class DurationScroller extends Scroller {

    private int duration=250;

    DurationScroller(Context context, Interpolator sInterpolator) {
        super(context, sInterpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is ignored.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    void setDuration(int duration) {
        this.duration = duration;
    }
}
