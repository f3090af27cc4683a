/*
 * Declares a dialog callback type and a show method taking an activity, width, height, gravity and
 * callback.
 */
package com.arcsoft.privarex;

import android.app.Activity;

public class ActivityDialogHelper {

    public interface DialogCallback {
    }

    public void show(Activity fromActivity, int width, int height, int gravity, DialogCallback dialogCallback) {

    }
}
