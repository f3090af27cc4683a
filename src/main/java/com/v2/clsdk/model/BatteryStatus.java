/*
 * An immutable pair of a camera id and its battery report. The report stays raw JSON text, so
 * whoever handles the notify event must parse it.
 */
package com.v2.clsdk.model;

/**
 * A battery report from a camera, dispatched with CameraEventType.BatteryStatusNotify.
 */
public class BatteryStatus {
    private final String deviceId;
    private final String batteryStatus;

    /**
     * @param batteryStatus the report as JSON, e.g. {"battery":1,"percent":80}
     */
    public BatteryStatus(String deviceId, String batteryStatus) {
        this.deviceId = deviceId;
        this.batteryStatus = batteryStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }
}
