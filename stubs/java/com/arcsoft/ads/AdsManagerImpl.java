package com.arcsoft.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the third-party ad SDK's manager: it has no ad networks of its own, so it only
 * holds the providers the app registers (the app's own "Custom" splash view) and hands each call
 * to the current one. A provider nobody registered shows nothing.
 */
public class AdsManagerImpl implements AdManager {

    private final Map<AdProvider, AdManager> managers = new EnumMap<>(AdProvider.class);
    private AdProvider current;

    private AdManager currentManager() {
        return current == null ? null : managers.get(current);
    }

    @Override
    public void init(Context context, Map<String, String> keys) {
        for (AdManager manager : managers.values()) {
            manager.init(context, keys);
        }
    }

    @Override
    public void setAdListener(AdListener listener) {
        AdManager manager = currentManager();
        if (manager != null) {
            manager.setAdListener(listener);
        }
    }

    @Override
    public void showSplash(ViewGroup container, String channel) {
        AdManager manager = currentManager();
        if (manager != null) {
            manager.showSplash(container, channel);
        }
    }

    @Override
    public void preload() {
        for (AdManager manager : managers.values()) {
            manager.preload();
        }
    }

    @Override
    public AdProvider getCurrentProvider() {
        return current;
    }

    @Override
    public void setCurrentProvider(AdProvider provider) {
        current = provider;
    }

    @Override
    public void registerManager(AdProvider provider, AdManager manager) {
        managers.put(provider, manager);
    }

    @Override
    public boolean hasManager(AdProvider provider) {
        return managers.containsKey(provider);
    }

    @Override
    public void showTaskCenter(String key, String channel) {
    }
}
