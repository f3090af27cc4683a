/*
 * Parses a reply twice: the XmppResponse constructor reads the envelope, then MessageContent
 * rereads msgContent to pick up the sub-request and, for PTZ replies, the pan and tilt position.
 * The overridden getters return these values instead of the parent's.
 */
package com.camera.app.model;

import org.json.JSONObject;

import com.v2.clsdk.core.ClSdkLog;

public class XmppMessageResponse extends XmppResponse {
    private MessageContent content2;

    private class MessageContent {
        private final String contentName;
        private int response;
        private PtzPayload ptz;
        private int responseRequest;
        private int responseSubRequest;

        public MessageContent() {
            this.contentName = "MessageContent";
            this.response = -1879048193;
            this.responseRequest = -1;
            this.responseSubRequest = -1;
            this.ptz = new PtzPayload();
        }

        public void parse(JSONObject json) {
            if (json != null) {
                // Each key falls back to the same default set in the constructor, so a missing key
                // reads the same as no msgContent at all.
                this.response = json.optInt("response", -1879048193);
                this.responseRequest = json.optInt("responseRequest", -1);
                this.responseSubRequest = json.optInt("responseSubRequest", -1);
                // The position is read when the request is 1792 or the sub-request is 81; either
                // one alone is enough.
                if (this.responseRequest == 1792 || this.responseSubRequest == 81) {
                    this.ptz.parse(json.optJSONObject("responseParams"));
                }
            }
            // This log runs even when json is null, printing the defaults.
            ClSdkLog.logDebug("MessageContent", String.format("%s, %s", new Object[]{Integer.valueOf(this.response), Integer.valueOf(this.responseRequest)}));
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

        public PtzPosition getPtzPosition() {
            return this.ptz.getPosition();
        }
    }

    private class PtzPayload {
        private PtzPosition position;

        public void parse(JSONObject json) {
            if (json != null) {
                // A new position is created only when responseParams is present; missing pan or
                // tilt read as 0, and zoom is never set.
                this.position = new PtzPosition();
                this.position.setPan(json.optInt("pan"));
                this.position.setTilt(json.optInt("tilt"));
            }
        }

        /**
         * Null unless parse found a responseParams object, so getPtzPosition returns null for
         * non-PTZ replies.
         */
        public PtzPosition getPosition() {
            return this.position;
        }
    }

    public XmppMessageResponse(String srcId, String json) {
        super(srcId, json);
        // Made before the JSON is read, so a reply that does not parse keeps the defaults.
        this.content2 = new MessageContent();
        try {
            JSONObject jsonObj = new JSONObject(json);
            this.content2.parse(jsonObj.optJSONObject("msgContent"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getResponse() {
        return this.content2.getResponse();
    }

    public int getResponseRequest() {
        return this.content2.getResponseRequest();
    }

    /**
     * Unlike the parent's reply parsing, which leaves the sub-request at -1, this returns the
     * value read from msgContent.
     */
    public int getResponseSubRequest() {
        return this.content2.getResponseSubRequest();
    }

    public PtzPosition getPtzPosition() {
        return this.content2.getPtzPosition();
    }
}
