/*
 * Passes a click to onThrottledClick only if more than 800 ms have passed since the previous
 * click. Dropped clicks also reset the timer, so taps at 0, 500 and 1000 ms pass only the first.
 */
package com.arcsoft.privarex.adapter;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    public abstract void onThrottledClick(View view);

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 800) {
            lastClickTime = now;
            onThrottledClick(view);
        } else {
            lastClickTime = now;
        }
    }
}
