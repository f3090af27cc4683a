/*
 * Carries the type code, the camera and its online flag for a camera network change. Each is set
 * through its own setter, and the code values are the ones listed in the field comments.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 摄像头更换网络
 */
public class CLGPChangeWifiMessage extends CLGPBaseMessage {
    /**
     * Static, so one value is shared by all change-wifi messages and is not part of the message
     * JSON.
     */
    public static String requestId;

    /**2-获取摄像头wifi列表*/
    private int type;
    private CLGPDevice device;
    /**1-在线*/
    private int online;

    public void setType(int type) {
        this.type = type;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
