package com.privarex.pay;

import android.app.Activity;

import com.arcsoft.privarex.doorbell.WakeupListener;

/**
 * Stand-in for the Alipay H5 pay SDK and its wrapper (not served by any registry): it takes the
 * Alipay pay links and answers each one unpaid (6001, cancelled); other links are not its own.
 */
public class PayHelper {

    public boolean handleUrl(Activity activity, String url, WakeupListener.Callback2 callback) {
        if (url == null || !url.contains("alipay")) {
            return false;
        }
        callback.onResult(6001);
        return true;
    }
}
