/*
 * Records the quality level chosen by a switch and the device it applies to, each set through its
 * own setter.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 清晰度切换
 */
public class CLGPChangeHSDMessage extends CLGPBaseMessage {
    /**切换后的清晰度*/
    private int type;
    private CLGPDevice device;

    public void setType(int type) {
        this.type = type;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }
}
