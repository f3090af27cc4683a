/*
 * A server notification message: what happened (online, offline or doorbell wake-up) and the
 * device concerned.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 服务器通知
 */
public class CLGPDNotifyMessage extends CLGPBaseMessage {
    /**1-上线;2-离线;3-门铃唤醒*/
    private int type;
    private CLGPDevice device;

    public void setType(int type) {
        this.type = type;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }
}
