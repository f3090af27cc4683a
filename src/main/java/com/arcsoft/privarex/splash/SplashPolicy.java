/*
 * canShowSplash returns true for any activity and refresh flag.
 */
package com.arcsoft.privarex.splash;

import android.app.Activity;

public class SplashPolicy {
    public boolean canShowSplash(Activity activity, boolean isRefresh) {
        return true;
    }
}
