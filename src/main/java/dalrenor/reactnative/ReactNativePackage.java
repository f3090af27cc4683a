/*
 * Registers the bridge module with React Native, with no view managers. It keeps only a weak
 * reference to the HybridContext, so each createNativeModules call builds a new bridge with
 * whatever the reference still holds, which may be null once the context is collected.
 */
package dalrenor.reactnative;

import dalrenor.HybridContext;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactNativePackage implements ReactPackage {

    WeakReference<HybridContext> bridgeRef;

    public ReactNativePackage(HybridContext bridge) {
        bridgeRef = new WeakReference<>(bridge);
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ReactNativeJavascriptBridge(reactContext, bridgeRef.get()));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList();
    }
}
