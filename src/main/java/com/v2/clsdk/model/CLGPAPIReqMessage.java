/*
 * A write-only event body with no getters: the caller fills it through the setters, then
 * CLGPManager.onEvent turns the fields into JSON with JsonUtils. Ints and longs left unset stay 0,
 * and strings stay null.
 */
package com.v2.clsdk.model;

/**
 * The SDK's full-link event 70010: one cloud API request and its result.
 */
public class CLGPAPIReqMessage {
    private String region;
    private String path;
    private String body;
    private int statusCode;
    private int sdkCode;
    private String msg;
    private long endTime;

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
