/*
 * A camera switch message pairing the device with the state it is switched to.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 摄像头开关
 */
public class CLGPTurnOnOffMessage extends CLGPBaseMessage {
    /**1-开;0-关*/
    private int type;
    private CLGPDevice device;

    public void setType(int type) {
        this.type = type;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }
}
