/*
 * Envelope of the v5 event list, with status fields beside the page. data is null when its key is
 * absent, so check code first.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the v5 event list: code, msg and memo, and the page itself under data.
 */
public class GetTimelineEventListV5Result {

    int code;
    String msg;
    String memo;
    EventListV5Result data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMemo() {
        return memo;
    }

    public EventListV5Result getData() {
        return data;
    }
}
