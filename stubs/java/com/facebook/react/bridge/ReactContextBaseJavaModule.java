package com.facebook.react.bridge;

// Stands in for React Native (not served by any registry): base of the app's native modules; the
// app's module keeps its own reference to the context it is given.
public abstract class ReactContextBaseJavaModule implements NativeModule {

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    public void onCatalystInstanceDestroy() {
    }
}
