/*
 * A recording message that carries only the device being recorded.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 录制
 */
public class CLGPRecordMessage extends CLGPBaseMessage {
    private CLGPDevice device;

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }
}
