/*
 * Keeps a single wake lock made by WakeLockUtils for one context. acquire creates it when none is
 * stored, and release passes a stored lock to WakeLockUtils.releaseWakeLock, then clears both
 * fields.
 */
package com.arcsoft.privarex.utils;

import android.content.Context;
import android.os.PowerManager;

import com.arcsoft.privarex.Logger;

public class WakeLockHolder {

    private PowerManager.WakeLock wakeLock;
    private boolean held;
    private final Context context;

    public WakeLockHolder(Context context) {
        this.context = context;
    }

    /**
     * Returns early while a lock is stored, so repeated calls do not create a second lock.
     */
    public void acquire() {
        if (wakeLock != null && !held)
            return;
        Logger.info("vvvvvvv","setAlways 11111 ");
        wakeLock = WakeLockUtils.newWakeLock(context, "");
        held = false;
    }

    public void release() {
        if (wakeLock != null && !held) {
            Logger.info("vvvvvvv","releaseWakeLock ");
            WakeLockUtils.releaseWakeLock(wakeLock);
        }

        wakeLock = null;
        held = false;
    }

}
