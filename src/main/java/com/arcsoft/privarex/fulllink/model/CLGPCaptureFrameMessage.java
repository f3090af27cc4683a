/*
 * A frame capture event that adds only the device to the common event fields.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 抓图事件
 */
public class CLGPCaptureFrameMessage extends CLGPBaseMessage{

    private CLGPDevice device;

    public CLGPDevice getDevice() {
        return device;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }
}
