/*
 * Immutable record of a device id and its 4G status text, both set once in the constructor.
 */
package com.v2.clsdk.model;

/**
 * A 4G signal report from a camera, dispatched with CameraEventType.Net4GStatusNotify.
 */
public class Net4GStatus {
    private final String deviceId;
    /**
     * Kept as raw JSON text; this class never parses it.
     */
    private final String status;

    /**
     * @param status the report as JSON, e.g. {"value":3}
     */
    public Net4GStatus(String deviceId, String status) {
        this.deviceId = deviceId;
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getStatus() {
        return status;
    }
}
