/*
 * Immutable holder that pairs a camera's device id with the text of its customized reply.
 */
package com.v2.clsdk.model;

/**
 * A customized (request 8193) reply from a camera, dispatched with CameraEventType.Customized.
 */
public class CustomizedMessageInfo {
    private final String deviceId;
    private final String message;

    public CustomizedMessageInfo(String deviceId, String message) {
        this.deviceId = deviceId;
        this.message = message;
    }
}
