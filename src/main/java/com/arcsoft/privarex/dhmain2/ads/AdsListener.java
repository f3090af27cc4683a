/*
 * Subclasses override only the three empty hooks. The four SDK methods just forward to them, so
 * overriding an SDK method bypasses its hook.
 */
package com.arcsoft.privarex.dhmain2.ads;

import com.arcsoft.ads.AdListener;

/**
 * The ad SDK's listener in the app's words: a splash ad that ran its time or was opened has
 * finished, a tap on its timer skipped it, an error failed it.
 */
public class AdsListener implements AdListener {

    @Override
    public void onAdShow() {
        onAdFinished();
    }

    @Override
    public void onAdError(int code) {
        onAdFailed(code);
    }

    @Override
    public void onAdClose() {
        onAdFinished();
    }

    @Override
    public void onAdClick() {
        onAdSkipped();
    }

    /**
     * Empty by default, like the other two hooks, so an outcome a subclass does not handle is
     * ignored.
     */
    public void onAdFailed(int code) {
    }

    public void onAdFinished() {
    }

    public void onAdSkipped() {
    }
}
