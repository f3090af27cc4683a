/*
 * Gathers settings and builds a manager holding them, a new React context and the packages' native
 * modules.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

// Stands in for React Native (not served by any registry): collects the instance settings, and
// build() creates the packages' native modules on their React context so the app's modules exist
// on this JS-less host.
public class ReactInstanceManagerBuilder {
    private Application application;
    private String jsMainModulePath;
    private final List<ReactPackage> packages = new ArrayList<>();
    private boolean useDeveloperSupport;
    private LifecycleState initialLifecycleState;
    private String jsBundleFile;
    private String bundleAssetName;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        this.jsMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder addPackages(List<ReactPackage> reactPackages) {
        packages.addAll(reactPackages);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        this.initialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        return this;
    }

    /**
     * Unlike React Native, build() checks no settings (a missing application or bundle passes) and
     * makes modules now, not with the context.
     */
    public ReactInstanceManager build() {
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        List<NativeModule> nativeModules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
        }
        return new ReactInstanceManager(application, jsMainModulePath, new ArrayList<>(packages),
                useDeveloperSupport, initialLifecycleState, jsBundleFile, bundleAssetName, reactContext, nativeModules);
    }
}
