/*
 * Lets a handler process a wakeup message for an activity, reporting an integer result code
 * through Callback2.
 */
package com.arcsoft.privarex.doorbell;

import android.app.Activity;

public interface WakeupListener {
    boolean handle(final Activity activity, final String message, Callback2 callback2);
    static interface Callback2 {
        void onResult(int code);
    }
}
