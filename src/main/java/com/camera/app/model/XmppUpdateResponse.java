/*
 * Rereads a reply's msgContent for the response, request and channel number, plus size and
 * totalSize from responseParams. Its getResponse and getResponseRequest replace the parent's
 * values.
 */
package com.camera.app.model;

import org.json.JSONObject;

import com.v2.clsdk.core.ClSdkLog;

public class XmppUpdateResponse extends XmppResponse {
    private int msgChannelNo;
    private int response;
    private int responseRequest;
    private int size;
    private int totalSize;

    public XmppUpdateResponse(String srcId, String json) {
        super(srcId, json);
        // These defaults are assigned after super returns and before parseContent runs, so a
        // parsed value is not overwritten by them.
        this.response = -1879048193;
        this.responseRequest = -1;
        this.msgChannelNo = -1;
        try {
            // A json that fails to parse is logged and leaves the defaults: response and request
            // as set above, channel -1, sizes 0.
            parseContent(new JSONObject(json).optJSONObject("msgContent"));
        } catch (Exception e) {
            ClSdkLog.logException("XMPPUPDATERESPONSE", e, "XmppUpdateResponse error");
        }
    }

    public int getResponse() {
        return this.response;
    }

    public int getResponseRequest() {
        return this.responseRequest;
    }

    public int getSize() {
        return this.size;
    }

    public int getTotalSize() {
        return this.totalSize;
    }

    public int getMsgChannelNo() {
        return this.msgChannelNo;
    }

    public void parseContent(JSONObject json) {
        if (json != null) {
            this.response = json.optInt("response", -1879048193);
            this.responseRequest = json.optInt("responseRequest", -1);
            this.msgChannelNo = json.optInt("msgChannelNo", -1);
            ClSdkLog.logDebug("XMPPUPDATERESPONSE", String.format("%s, %s, %s", new Object[]{Integer.valueOf(this.response), Integer.valueOf(this.responseRequest), Integer.valueOf(this.msgChannelNo)}));
            JSONObject msgParams = json.optJSONObject("responseParams");
            // Without responseParams, size and totalSize stay 0, the same as a reply that reports
            // zero.
            if (msgParams != null) {
                this.size = msgParams.optInt("size");
                this.totalSize = msgParams.optInt("totalSize");
                ClSdkLog.logDebug("XMPPUPDATERESPONSE", String.format("size: %s, totalSize: %s", new Object[]{Integer.valueOf(this.size), Integer.valueOf(this.totalSize)}));
            }
        }
    }
}
