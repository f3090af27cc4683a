/*
 * Filled through its setters and turned into JSON by CLGPManager.onEvent; it has no getters, and
 * an unset statusCode or endTime stays 0.
 */
package com.v2.clsdk.model;

/**
 * The SDK's full-link event 70025: one PTZ command sent to a camera and its result.
 */
public class CLGPPTZMessage {
    private String mac;
    private int statusCode;
    private long endTime;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
