/*
 * Envelope of the v3 section list, with status fields beside the page. data is null when its key
 * is absent, so check code first.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the v3 section list: code, msg and memo, and the page itself under data.
 */
public class GetTimelineSectionListV3Result {

    int code;
    String msg;
    String memo;
    SectionListV3Result data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMemo() {
        return memo;
    }

    public SectionListV3Result getData() {
        return data;
    }
}
