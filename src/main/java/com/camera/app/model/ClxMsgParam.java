/*
 * Holds a channel number, device id and device type for a message and converts them to and from a
 * JSON object with the keys channelNo, deviceId and deviceType. The JSON constructor reads what
 * toJson writes.
 */
package com.camera.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ClxMsgParam {
    private int channelNo;
    private String deviceId;
    private int deviceType;

    public ClxMsgParam() {
        this.channelNo = -2;
        this.deviceType = 1;
    }

    public ClxMsgParam(String json) {
        this.channelNo = -2;
        this.deviceType = 1;
        // Input that is not a JSON object, including null, lands in the catch and is kept whole as
        // deviceId, with channelNo -2 and deviceType 1 from the lines above; for example "cam01"
        // gives deviceId "cam01".
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Once the JSON parses, a missing key takes the optX default instead: "{}" gives
            // channelNo -1, deviceId "" and deviceType 0.
            this.channelNo = jsonObject.optInt("channelNo", -1);
            this.deviceId = jsonObject.optString("deviceId");
            this.deviceType = jsonObject.optInt("deviceType");
        } catch (Exception e) {
            this.deviceId = json;
        }
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            String channelNoKey = "channelNo";
            jsonObject.put(channelNoKey, this.channelNo);
            String deviceIdKey = "deviceId";
            // org.json drops a key put with a null value, so a null deviceId is left out and reads
            // back as "" through the JSON constructor.
            jsonObject.put(deviceIdKey, this.deviceId);
            String deviceTypeKey = "deviceType";
            jsonObject.put(deviceTypeKey, this.deviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public int getChannelNo() {
        return this.channelNo;
    }

    public void setChannelNo(int channelNo2) {
        this.channelNo = channelNo2;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId2) {
        this.deviceId = deviceId2;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(int deviceType2) {
        this.deviceType = deviceType2;
    }

    public String toString() {
        return "CLXMsgParam{channelNo=" + this.channelNo + ", deviceId='" + this.deviceId + '\'' + ", deviceType=" + this.deviceType + '}';
    }
}
