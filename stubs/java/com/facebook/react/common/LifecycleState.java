package com.facebook.react.common;

// Stands in for React Native (not served by any registry): the host activity's lifecycle state as
// the instance manager tracks it (not created yet, paused, resumed).
public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
