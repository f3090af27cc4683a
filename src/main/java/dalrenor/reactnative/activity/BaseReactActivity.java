package dalrenor.reactnative.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import dalrenor.HybridContext;
import dalrenor.reactnative.a.UpdateConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one React Native module: builds the React instance from the subclass's packages and
 * bundle, shows the component getMainComponentName() and keeps the instance in step with the
 * activity. The bundle is getJSBundleFile() when it gives one, otherwise the asset
 * "&lt;getBundleAssetName() or getModuleName()&gt;.android.bundle". The hybrid context from
 * createHybridContext() is made first, so the packages can use it.
 */
public abstract class BaseReactActivity extends Activity implements DefaultHardwareBackBtnHandler {
    protected ReactInstanceManager reactInstanceManager;
    private ReactRootView reactRootView;
    private HybridContext hybridContext;

    protected abstract HybridContext createHybridContext();

    protected abstract List<ReactPackage> getReactPackages();

    protected abstract String getJSBundleFile();

    protected abstract String getMainComponentName();

    protected abstract String getModuleName();

    protected abstract String getBundleAssetName();

    public HybridContext getHybridContext() {
        return hybridContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hot-update store needs its context before getJSBundleFile reads the modules' info;
        // no module list is handed in, so the stored one (if any) is used.
        UpdateConfig.init(getApplicationContext(), 0, getModuleName(), 0, new ArrayList(), false, false);
        hybridContext = createHybridContext();

        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModulePath(getModuleName())
                .addPackages(getReactPackages())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED);
        String bundleFile = getJSBundleFile();
        if (bundleFile != null) {
            builder.setJSBundleFile(bundleFile);
        } else {
            String assetName = getBundleAssetName() != null ? getBundleAssetName() : getModuleName();
            builder.setBundleAssetName(assetName + ".android.bundle");
        }
        reactInstanceManager = builder.build();

        reactRootView = new ReactRootView(this);
        reactRootView.startReactApplication(reactInstanceManager, getMainComponentName(), null);
        setContentView(reactRootView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactInstanceManager.onHostPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactInstanceManager.onHostResume(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactInstanceManager.onHostDestroy(this);
        reactRootView.unmountReactApplication();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        reactInstanceManager.onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
