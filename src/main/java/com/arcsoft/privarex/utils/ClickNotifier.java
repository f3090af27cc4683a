/*
 * Fires a listener once maxClickCount clicks land inside intervalMs of the first click in a
 * series. A click after the window has expired starts a new series.
 */
package com.arcsoft.privarex.utils;

import com.arcsoft.privarex.Logger;

public class ClickNotifier {
    private long    lastClickTime   = 0;
    private int     maxClickCount;
    private int     intervalMs;

    private int     clickCount      = 0;
    private TriggerListener listener;

    public ClickNotifier(int maxClickCount, int intervalMs, TriggerListener listener) {
        this.maxClickCount = maxClickCount;
        this.intervalMs = intervalMs;
        this.listener = listener;
    }

    public void onClick() {
        long currentTime = System.currentTimeMillis();
        // Example with max 3 and interval 1000: clicks at 0 and 400, then one at 1200, where
        // 0+1000 < 1200. The count resets, and the click at 1200 starts a new window.
        if (lastClickTime + intervalMs < currentTime) { // reset counting
            Logger.info("ClickNotifier", "Reset click count");
            clickCount = 0;
        }
        if (clickCount <= 0) {
            Logger.info("ClickNotifier", "Reset click time");
            lastClickTime = currentTime;
        }
        ++clickCount;

        Logger.info("ClickNotifier", String.format("Current click count=[%s], time=[%s]", clickCount, lastClickTime));

        // With clicks at 0, 400 and 900, the third gives count 3, and 0+1000 > 900 triggers.
        if (clickCount >= maxClickCount) {
            if (lastClickTime + intervalMs > currentTime) {
                if (listener != null) {
                    Logger.info("ClickNotifier", "Trigger task");
                    listener.trigger();
                }
            }
            // Count and time reset whenever the maximum is reached, whether or not the listener
            // ran.
            clickCount = 0;
            lastClickTime = 0;

        }
    }

    public static interface TriggerListener {
        void trigger();
    }
}
