package com.privarex.pay.wechat;

import android.app.Activity;

/**
 * Stand-in for the WeChat pay SDK and its wrapper (not served by any registry): WeChat is not on
 * this host, so pay is never supported and nothing is ever paid.
 */
public class PayManager {
    private static final PayManager INSTANCE = new PayManager();

    public static PayManager getInstance(Activity activity) {
        return INSTANCE;
    }

    public boolean isPaySupported() {
        return false;
    }

    public void pay(String[] params) {
    }

    public String getResultUrl() {
        return "";
    }
}
