/*
 * A push-notification message carrying a numeric type and the pushed message's msgType string,
 * both set only.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 推送通知
 */
public class CLGPPushMessage extends CLGPBaseMessage {
    private int type;
    /**推送消息的msgType*/
    private String messageType;

    public void setType(int type) {
        this.type = type;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
