/*
 * Development variant of the React Native host. The module name comes from the launch intent's
 * MODULE_CODE extra, the bundle asset and the main component are both "index", and no bundle file
 * is returned.
 */
package com.arcsoft.reactnative;

import android.content.Intent;

public class CLXRNDevActivity extends CLXReactNativeActivity {
    @Override
    protected String getModuleName() {
        Intent startArgs = getIntent();
        return startArgs.getStringExtra("MODULE_CODE");
    }

    @Override
    protected String getBundleAssetName() {
        return "index";
    }

    @Override
    protected String getJSBundleFile() {
        return null;
    }

    @Override
    protected String getMainComponentName() {
        return "index";
    }
}
