/*
 * A mute message pairing the device with its new state; unlike the camera switch message, 0 here
 * means muted.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 静音
 */
public class CLGPSetMuteMessage extends CLGPBaseMessage {
    /**0-静音;1-取消静音*/
    private int type;
    private CLGPDevice device;

    public void setType(int type) {
        this.type = type;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }
}
