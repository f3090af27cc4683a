/*
 * A connection-status message holding whether the link is online or offline.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 连接状态
 */
public class CLGPLConnStatusMessage extends CLGPBaseMessage {
    /**1-在线;2-离线*/
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
