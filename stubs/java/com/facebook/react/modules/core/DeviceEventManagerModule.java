package com.facebook.react.modules.core;

// Stands in for React Native (not served by any registry): only names the JS device-event emitter;
// ReactApplicationContext.getJSModule gives an emitter that keeps each event for the script's side.
public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
