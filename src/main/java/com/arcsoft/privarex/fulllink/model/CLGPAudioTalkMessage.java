/*
 * An audio talk event that adds the device and how long the talk was used to the common event
 * fields.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 语音对讲
 */
public class CLGPAudioTalkMessage extends CLGPBaseMessage {
    private CLGPDevice device;
    private long usedTime;

    public CLGPDevice getDevice() {
        return device;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }

}
