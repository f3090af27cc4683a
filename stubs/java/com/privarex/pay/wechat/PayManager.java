package com.privarex.pay.wechat;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the WeChat pay SDK and its wrapper (not served by any registry): pay is taken, and
 * WeChat, which is not on this host, comes back at once to the app's ".wxapi.WXPayEntryActivity"
 * as the SDK does, which answers unpaid (cancelled); nothing is ever paid.
 */
public class PayManager {
    private static final PayManager INSTANCE = new PayManager();
    private Activity activity;

    public static PayManager getInstance(Activity activity) {
        INSTANCE.activity = activity;
        return INSTANCE;
    }

    public boolean isPaySupported() {
        return true;
    }

    public void pay(String[] params) {
        activity.startActivity(new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXPayEntryActivity"));
    }

    public String getResultUrl() {
        return "";
    }
}
