/*
 * No-op AdManager: each method ignores its arguments, getCurrentProvider returns null and
 * hasManager returns false. Subclasses such as SplashAdView override only the parts they use.
 */
package com.arcsoft.privarex.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.arcsoft.ads.AdListener;
import com.arcsoft.ads.AdManager;

import java.util.Map;

public class EmptySplashProvider implements AdManager {
    public EmptySplashProvider() {
    }

    /**
     * The context is discarded here; a subclass that needs it must override init.
     */
    @Override
    public void init(Context context, Map<String, String> app) {

    }

    @Override
    public void setAdListener(AdListener adListener) {

    }

    @Override
    public void showSplash(ViewGroup container, String channel) {

    }

    @Override
    public void preload() {

    }

    @Override
    public AdManager.AdProvider getCurrentProvider() {
        return null;
    }

    @Override
    public void setCurrentProvider(AdManager.AdProvider mode) {

    }

    @Override
    public void registerManager(AdManager.AdProvider provider, AdManager manager) {

    }

    @Override
    public boolean hasManager(AdManager.AdProvider provider) {
        // No provider is ever reported as registered, since registerManager stores nothing.
        return false;
    }

    @Override
    public void showTaskCenter(String key, String channel) {

    }

}
