/*
 * Builds a settings request message. The constructor fixes request code 1793 and a timeout of
 * 50000, and stores the sub-request, value and angle. getStreamName adds these to the superclass's
 * base JSON as a nested "msgContent" object whose "requestParams" holds value and angle.
 */
package com.arcsoft.privarex.request2;

import com.camera.app.model.XmppRequest;
import com.v2.clsdk.core.ClSdkLog;

import org.json.JSONObject;

public class XmppSettingsRequest extends XmppRequest {
    private RequestBody2 body = new RequestBody2();

    public XmppSettingsRequest(int subRequest, int value, int angle) {
        super.setTimeout(50000);
        body.request = 1793;
        body.subRequest = subRequest;
        body.params.setValue(value);
        body.params.setAngle(angle);
    }

    @Override
    public String getStreamName() {
        JSONObject object = super.createBaseJson();
        // msgContent is attached to the base object last. If any put throws, the error is logged
        // and the base object is returned without msgContent.
        try {
            JSONObject msgContent = new JSONObject();
            msgContent.put("request", body.request);
            msgContent.put("subRequest", body.subRequest);
            msgContent.put("requestParams", body.params.toJson());
            object.put("msgContent", msgContent);
        } catch (Exception e) {
            ClSdkLog.logException("XmppSettingsRequest", e, "toJsonString");
        }
        return object.toString();
    }

    private class RequestBody2 {
        /**
         * The -1 defaults mark unset codes; the only constructor overwrites both.
         */
        private int request = -1;
        private int subRequest = -1;
        private RequestParams params = new RequestParams();
    }

    private class RequestParams {
        private int value;
        private int angle;

        public void setValue(int value) {
            this.value = value;
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        /**
         * Returns the value/angle object, or null after logging if building it throws.
         */
        public Object toJson() {
            try {
                JSONObject object = new JSONObject();
                object.putOpt("value", value);
                object.putOpt("angle", angle);
                return object;
            } catch (Exception ex) {
                ClSdkLog.logException("XmppSettingsRequest", ex, "parseParams");
            }
            return null;
        }
    }
}
