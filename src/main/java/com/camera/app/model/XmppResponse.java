/*
 * Parses an incoming JSON message into envelope fields (session, sequence, timestamp, category)
 * and a ResponseContent holding the response code, request, sub-request and one numeric parameter.
 * One constructor reads a reply's msgContent (response and responseRequest); the other reads a
 * request's msgContent (request and subRequest) under a response code given by the caller.
 * toString hands back the raw JSON when it was kept.
 */
package com.camera.app.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.v2.clsdk.core.ClSdkLog;

public class XmppResponse implements XmppResult {
    /**
     * Created with the object, so getters return the defaults below even when the constructor's
     * JSON does not parse.
     */
    private ResponseContent content = new ResponseContent();
    private String category;
    private int sequence;
    private int session;
    private String srcId;
    private long timestamp;
    private String rawJson;

    public static class ResponseContent {
        private int response = -1879048193;
        private ResponseParams params = new ResponseParams();
        private int responseRequest = -1;
        private int responseSubRequest = -1;

        public static class ResponseParams {
            private long value;

            public long getValue() {
                return this.value;
            }

            /**
             * value is set only when responseParams exists, to -1 if it lacks a value key; without
             * responseParams it stays 0, which the content's toString then shows as "0".
             */
            public void parse(JSONObject json) {
                if (json != null) {
                    this.value = json.optLong("value", -1);
                }
            }
        }

        public void parseResponse(JSONObject json) {
            if (json != null) {
                this.response = json.optInt("response", -1879048193);
                this.responseRequest = json.optInt("responseRequest", -1);
                // responseSubRequest is not read here and stays -1 for replies parsed this way.
                this.params.parse(json.optJSONObject("responseParams"));
            }
            ClSdkLog.logDebug("XMPPRESPONSE", String.format("%s", new Object[]{Integer.valueOf(this.responseRequest)}));
        }

        public void parseRequest(int responseCode, JSONObject json) {
            if (json != null) {
                // The caller's code replaces the response only when msgContent exists; otherwise
                // the default is kept.
                this.response = responseCode;
                this.responseRequest = json.optInt("request", -1);
                this.responseSubRequest = json.optInt("subRequest", -1);
            }
        }

        public int getResponse() {
            return this.response;
        }

        public int getResponseRequest() {
            return this.responseRequest;
        }

        public int getResponseSubRequest() {
            return this.responseSubRequest;
        }

        public String toString() {
            if (this.params == null) {
                return "-1";
            }
            return "" + this.params.value;
        }
    }

    public XmppResponse(String srcId2, String json) {
        // Stored before parsing, so toString returns this text even when it is not valid JSON.
        this.rawJson = json;
        try {
            JSONObject jsonObj = new JSONObject(json);
            // srcId is assigned only after the JSON parses; malformed input leaves it null.
            this.srcId = srcId2;
            this.session = jsonObj.optInt("msgSession");
            this.sequence = jsonObj.optInt("msgSequence");
            // A missing msgTimeStamp defaults to the time of parsing.
            this.timestamp = jsonObj.optLong("msgTimeStamp", System.currentTimeMillis());
            this.category = jsonObj.optString("msgCategory");
            this.content.parseResponse(jsonObj.optJSONObject("msgContent"));
            ClSdkLog.logDebug("XMPPRESPONSE", String.format("%s, %s, %s, %s, %s", new Object[]{srcId2, Integer.valueOf(this.session), Integer.valueOf(this.sequence), Long.valueOf(this.timestamp), this.category}));
        } catch (Exception e) {
            ClSdkLog.logException("XMPPRESPONSE", e, "XmppResponse construct exception");
        }
    }

    /**
     * This path keeps neither srcId nor rawJson, so getSrcId returns null and toString builds its
     * JSON from the fields.
     */
    public XmppResponse(int responseCode, String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            this.session = jsonObj.optInt("msgSession");
            this.sequence = jsonObj.optInt("msgSequence");
            this.timestamp = jsonObj.optLong("msgTimeStamp", System.currentTimeMillis());
            this.category = jsonObj.optString("msgCategory");
            this.content.parseRequest(responseCode, jsonObj.optJSONObject("msgContent"));
            ClSdkLog.logDebug("XMPPRESPONSE", String.format("%s, %s, %s, %s, %s", new Object[]{this.srcId, Integer.valueOf(this.session), Integer.valueOf(this.sequence), Long.valueOf(this.timestamp), this.category}));
        } catch (Exception e) {
            ClSdkLog.logException("XMPPRESPONSE", e, "XmppResponse construct exception");
        }
    }

    public String getSrcId() {
        return this.srcId;
    }

    public int getResponse() {
        return this.content.getResponse();
    }

    public String toString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("msgSession", this.session);
            jsonObj.put("msgSequence", this.sequence);
            jsonObj.put("msgTimestamp", this.timestamp);
            jsonObj.put("srcId", this.srcId);
            jsonObj.put("msgContent", this.content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The built object is only a fallback: when rawJson is non-empty it is returned unchanged,
        // and the msgContent entry holds just the parameter value as a string.
        if (TextUtils.isEmpty(this.rawJson)) {
            return jsonObj.toString();
        }
        return this.rawJson;
    }

    public int getResponseRequest() {
        return this.content.getResponseRequest();
    }

    public int getResponseSubRequest() {
        return this.content.getResponseSubRequest();
    }

    public int getSession() {
        return this.session;
    }

    public int getSequence() {
        return this.sequence;
    }

    public ResponseContent.ResponseParams getResponseParams() {
        if (this.content == null) {
            return null;
        }
        return this.content.params;
    }
}
