package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

// Stands in for React Native (not served by any registry): no JavaScript runs on this host, so the
// root view stays empty; it keeps the module it was asked to show and that module's props, and
// starting it starts the instance's React context.
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String moduleName;
    private Bundle initialProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
            Bundle initialProperties) {
        this.reactInstanceManager = reactInstanceManager;
        this.moduleName = moduleName;
        this.initialProperties = initialProperties;
        reactInstanceManager.createReactContextInBackground();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public void unmountReactApplication() {
        moduleName = null;
        initialProperties = null;
    }
}
