/*
 * Uses a bare FrameLayout as its whole content. It asks AdsManager for the third-party AdManager
 * and the ad type, installs a listener, and then shows the splash into the container with the app
 * channel. Every callback finishes the screen, so whichever arrives first ends it.
 */
package com.arcsoft.privarex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.arcsoft.ads.AdListener;
import com.arcsoft.ads.AdManager;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.utils.SystemUtils;

/**
 * Hosts the splash ad that AdsManager.showSplashAd starts: the current ad provider draws into
 * this screen, and each of its callbacks is recorded, handed to AdsManager's listener and closes
 * the screen.
 */
public class SplashAdsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        final AdsManager adsManager = AdsManager.getInstance();
        // Provider type and listener are set before showSplash, which is the last step of
        // onCreate.
        AdManager provider = adsManager.getThirdAdsManager(this);
        provider.setCurrentProvider(adsManager.getThirdAdsType());
        provider.setAdListener(new AdListener() {
            @Override
            public void onAdShow() {
                adsManager.markAdsShowSuccess();
                // getListener is read again on every callback, so it reaches whatever listener
                // AdsManager holds at that moment, or nothing if it holds none.
                if (adsManager.getListener() != null) {
                    adsManager.getListener().onAdShow();
                }
                finish();
            }

            @Override
            public void onAdError(int code) {
                adsManager.markAdsShowFailed();
                if (adsManager.getListener() != null) {
                    adsManager.getListener().onAdError(code);
                }
                finish();
            }

            @Override
            public void onAdClose() {
                adsManager.markAdsShowSuccess();
                if (adsManager.getListener() != null) {
                    adsManager.getListener().onAdClose();
                }
                finish();
            }

            // A click is also marked as a successful show before the screen closes.
            @Override
            public void onAdClick() {
                adsManager.markAdsShowSuccess();
                if (adsManager.getListener() != null) {
                    adsManager.getListener().onAdClick();
                }
                finish();
            }
        });
        provider.showSplash(container, SystemUtils.getAppChannel(this));
    }
}
