package com.facebook.react.modules.core;

// Stands in for React Native (not served by any registry): the activity's own back handling, run
// when a back press is not taken by the React side (always, on this JS-less host).
public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
