/*
 * Holds the region, path and body of one cloud API call, each filled through its own setter next
 * to the base message fields.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 接口调用: one cloud API request and its result.
 */
public class CLGPAPIReqMessage extends CLGPBaseMessage {
    private String region;
    private String path;
    private String body;

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
