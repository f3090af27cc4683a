/*
 * A notification event that adds the device; requestId is static and shared by all instances.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 *  通知
 */

public class CLGPNotificationMessage extends CLGPBaseMessage {
    public static String requestId;
    private CLGPDevice device;

    public CLGPDevice getDevice() {
        return device;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }
}
