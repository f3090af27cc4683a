package com.arcsoft.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Stand-in for the third-party ad SDK's manager interface (the SDK is not served by any registry).
 */
public interface AdManager {

    enum AdProvider {
        AdHub, YunQing, Mos, Custom
    }

    void init(Context context, Map<String, String> keys);

    void setAdListener(AdListener listener);

    void showSplash(ViewGroup container, String channel);

    void preload();

    AdProvider getCurrentProvider();

    void setCurrentProvider(AdProvider provider);

    void registerManager(AdProvider provider, AdManager manager);

    boolean hasManager(AdProvider provider);

    void showTaskCenter(String key, String channel);
}
