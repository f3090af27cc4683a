/*
 * Turns each orientation sensor reading into a held state, upright or on its side, and keeps it in
 * held between readings. Only a change of held state makes it request portrait or sensor
 * landscape, and only while the system auto-rotate setting is on. The listener runs from
 * construction until a reading finds the activity finishing or destroyed.
 */
package com.arcsoft.closeli.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * Follows how the phone is held while a player screen is open: turning the phone on its side
 * puts the screen in full-screen landscape, turning it upright brings it back to portrait. It
 * acts only when the phone moves from one way of holding to the other and the system's
 * auto-rotate setting is on, so a choice the user made on the screen (full-screen button, back)
 * stands until the phone is turned again. It stops once the activity is finished or destroyed.
 */
public class DeviceOrientationHelper {
    private static final int HELD_UNKNOWN = -1;
    private static final int HELD_PORTRAIT = 0;
    private static final int HELD_LANDSCAPE = 1;

    private final Activity activity;
    private final OrientationEventListener orientationListener;
    private int held = HELD_UNKNOWN;

    public DeviceOrientationHelper(Activity activity) {
        this.activity = activity;
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                onPhoneTurned(orientation);
            }
        };
        // Without a usable sensor the listener is never enabled and the helper does nothing.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    /**
     * orientation is the phone's angle in degrees: near 0 upright, near 90 or 270 on its side.
     * Angles in between are ignored.
     */
    private void onPhoneTurned(int orientation) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            orientationListener.disable();
            return;
        }
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        int now;
        // Upright means within 30 degrees of 0, and on its side means within 30 degrees of 90 or
        // 270; a reading such as 45 falls in a gap and leaves held unchanged, so a phone wobbling
        // near 45 does not flip the screen.
        if (orientation <= 30 || orientation >= 330) {
            now = HELD_PORTRAIT;
        } else if ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300)) {
            now = HELD_LANDSCAPE;
        } else {
            return;
        }
        int before = held;
        held = now;
        // The first reading only records how the phone is held, so the orientation the screen
        // opened in is kept.
        if (before == HELD_UNKNOWN || before == now) {
            return;
        }
        // A value of 0 means auto-rotate is off, and a missing setting also reads as 0.
        if (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            return;
        }
        activity.setRequestedOrientation(now == HELD_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
