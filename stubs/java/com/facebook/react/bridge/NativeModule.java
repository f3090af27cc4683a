package com.facebook.react.bridge;

// Stands in for React Native (not served by any registry): a native module, known to JS by its name.
public interface NativeModule {

    String getName();
}
