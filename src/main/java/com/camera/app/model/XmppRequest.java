/*
 * Builds the common envelope of an outgoing camera message: a random session, a sequence starting
 * at 0, the creation time and the category "camera". Several StreamInfo methods are backed by
 * these fields under other names, and createBaseJson writes the envelope keys that XmppResponse
 * reads back.
 */
package com.camera.app.model;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import com.e.a.camera.StreamInfo;
import com.v2.clsdk.core.ClSdkLog;

public class XmppRequest implements StreamInfo {
    private String category;
    private int sequence;
    private int session;
    private int status;
    private long timestamp;
    private int version;

    public XmppRequest() {
        this.status = 0;
        this.version = 2;
        long curTime = System.currentTimeMillis();
        // nextInt(Integer.MAX_VALUE) gives a value from 0 to Integer.MAX_VALUE - 1, so the session
        // is never negative.
        this.session = new Random().nextInt(Integer.MAX_VALUE);
        this.sequence = 0;
        this.timestamp = curTime;
        this.category = "camera";
    }

    public int getFrameRate() {
        return this.session;
    }

    /**
     * Returns status widened to long; setTimeout writes the same field.
     */
    public long getBitrate() {
        return (long) this.status;
    }

    public void setTimeout(int streamMode) {
        this.status = streamMode;
    }

    public String getStreamName() {
        // JsonFormatter reads only fields declared by the runtime class, so for a plain
        // XmppRequest this gives the six envelope fields, status and version included.
        return JsonFormatter.toJson(this);
    }

    public boolean isPlaying() {
        // With getWidth and getHeight both returning -1 here, and -1 not among the listed codes or
        // those of isSpecialCommand, this returns false unless those getters are overridden.
        return getHeight() == 16 || getWidth() == 4097 || getHeight() == 106 || getHeight() == 109 || getHeight() == 152 || getHeight() == 128 || getHeight() == 161 || getHeight() == 163 || getHeight() == 23 || getHeight() == 85 || getHeight() == 87 || getHeight() == 23 || getHeight() == 165 || isSpecialCommand(getHeight()) || getHeight() == 71 || getHeight() == 167 || getHeight() == 91 || getHeight() == 102 || getHeight() == 15 || getHeight() == 36 || getHeight() == 19 || getHeight() == 131 || getHeight() == 107;
    }

    public int getResolution() {
        return this.version;
    }

    public void setVersion(int version2) {
        this.version = version2;
    }

    /**
     * Status and version are not written; only session, sequence, category and timestamp go into
     * the envelope.
     */
    public JSONObject createBaseJson() {
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("msgSession", this.session);
            requestObj.put("msgSequence", this.sequence);
            requestObj.put("msgCategory", this.category);
            requestObj.put("msgTimeStamp", this.timestamp);
        } catch (JSONException e) {
            ClSdkLog.logException("XmppRequest", e, "XmppRequest toJsonObject error");
        }
        return requestObj;
    }

    public static boolean isSpecialCommand(int responseRequest) {
        return responseRequest == 5 || responseRequest == 24 || responseRequest == 7 || responseRequest == 11 || responseRequest == 12 || responseRequest == 82 || responseRequest == 81;
    }

    public int getWidth() {
        return -1;
    }

    public int getHeight() {
        return -1;
    }

    public String getVideoCodec() {
        return null;
    }
}
