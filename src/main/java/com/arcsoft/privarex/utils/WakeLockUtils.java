/*
 * Creates a screen wake lock that is already acquired, and releases it again for the caller that
 * keeps it.
 */
package com.arcsoft.privarex.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while a player page is shown (needs android.permission.WAKE_LOCK).
 */
public class WakeLockUtils {

    /**
     * Creates a screen-bright wake lock and acquires it at once.
     */
    public static PowerManager.WakeLock newWakeLock(Context context, String tag) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
        // Acquired without a timeout, so the lock stays held until releaseWakeLock is called.
        wakeLock.acquire();
        return wakeLock;
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        // The isHeld check avoids releasing twice, which throws for a reference-counted lock. A
        // null lock is ignored.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
