package com.facebook.react.modules.core;

// Stands in for React Native (not served by any registry): only names the JS device-event emitter;
// ReactApplicationContext.getJSModule gives an emitter that logs each event and drops it.
public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
