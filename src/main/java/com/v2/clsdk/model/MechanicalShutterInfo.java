/*
 * Immutable pair of a device id and whether the shutter is closed (true) or open (false), fixed at
 * construction.
 */
package com.v2.clsdk.model;

/**
 * A camera's report that its mechanical shutter closed or opened, dispatched with
 * CameraEventType.MechanicalShutter.
 */
public class MechanicalShutterInfo {
    private final String deviceId;
    private final boolean closed;

    public MechanicalShutterInfo(String deviceId, boolean closed) {
        this.deviceId = deviceId;
        this.closed = closed;
    }
}
