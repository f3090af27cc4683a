package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

// Stands in for React Native (not served by any registry). No JavaScript runs on this host: the
// manager keeps its builder settings, the app's native modules and the host lifecycle state, and
// hands every back press straight to the activity's default handling. When the root view starts
// the page, the context gets the modules and turns active in place of the script's start (the
// bundle, the service's content, is not run): from then on the script's calls and the events back
// go through getCurrentReactContext().
public class ReactInstanceManager {
    private final Application application;
    private final String jsMainModulePath;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private final String jsBundleFile;
    private final String bundleAssetName;
    private final ReactApplicationContext reactContext;
    private final List<NativeModule> nativeModules;
    private LifecycleState lifecycleState;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Application application, String jsMainModulePath, List<ReactPackage> packages,
            boolean useDeveloperSupport, LifecycleState initialLifecycleState, String jsBundleFile,
            String bundleAssetName, ReactApplicationContext reactContext, List<NativeModule> nativeModules) {
        this.application = application;
        this.jsMainModulePath = jsMainModulePath;
        this.packages = packages;
        this.useDeveloperSupport = useDeveloperSupport;
        this.lifecycleState = initialLifecycleState;
        this.jsBundleFile = jsBundleFile;
        this.bundleAssetName = bundleAssetName;
        this.reactContext = reactContext;
        this.nativeModules = nativeModules;
    }

    public void createReactContextInBackground() {
        if (!reactContext.hasActiveCatalystInstance()) {
            reactContext.initialize(nativeModules);
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext.hasActiveCatalystInstance() ? reactContext : null;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        lifecycleState = LifecycleState.RESUMED;
        backBtnHandler = defaultBackButtonImpl;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_CREATE;
        backBtnHandler = null;
    }

    public void onBackPressed() {
        // There is no JS side to take the press, so the activity's own back handling runs.
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No JS side and none of the app's modules listens for activity results: nothing to pass on.
    }
}
