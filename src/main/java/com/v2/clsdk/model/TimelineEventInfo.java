/*
 * Adapts a cloud-side event record to the SDK's EventInfo model and builds thumbnail URLs for that
 * event. Most getters read straight from the wrapped record. The two URL builders combine the
 * inherited downloadServer, the SDK client id and a token, and use the CloudManager token when the
 * caller passes none.
 */
package com.v2.clsdk.model;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.CryptoManager;
import com.v2.clsdk.CLSDKClient;

import org.json.JSONObject;

public class TimelineEventInfo extends EventInfo {

    /**
     * Wrapped cloud record that nearly every override reads. The constructor calls getEventType on
     * it, so a null record fails at construction.
     */
    private com.v2.clhttpclient.api.model.EventInfo eventInfo;
    /**
     * Filled by position in getThumbnailNewPath: channel, event id, client id, device id, size,
     * timestamp, then token.
     */
    private final static String PARAMS_FORMATTER_EVENT_URL = "channel_id=%s&event_id=%s&client_id=%s&device_id=%s&size=%s&timestamp=%s&token=%s";

    public TimelineEventInfo(com.v2.clhttpclient.api.model.EventInfo eventInfo, String deviceId){
        super(String.valueOf(eventInfo.getEventType()),deviceId,2);
        this.eventInfo = eventInfo;
    }

    public int getTimelineEventInfoEventType() {
        return eventInfo.getEventType();
    }

    @Override
    public String getEventId() {
        return String.valueOf(eventInfo.getEventId());
    }

    @Override
    public String getC_Key() {
        return eventInfo.getC_key();
    }

    @Override
    public String getName() {
        return eventInfo.getName();
    }

    @Override
    public String getTag() {
        return eventInfo.getTag();
    }

    @Override
    public int getThumbnailCount() {
        // Always zero for timeline events, whatever the wrapped record holds.
        return 0;
    }

    @Override
    public long getStartTime() {
        return eventInfo.getStartTime();
    }

    @Override
    public long getEndTime() {
        return eventInfo.getEndTime();
    }

    @Override
    public String getPersonIds() {
        return eventInfo.getPersonIds();
    }

    public String getStatus() {
        return eventInfo.getStatus();
    }

    public String getThumbnailPath(String deviceId, String token) {
        String url;
        // With no caller token, the URL uses the CloudManager token and leaves out device_id. With
        // a token, device_id is appended after event_id.
        if(TextUtils.isEmpty(token)){
            url = String.format("%s/lecam/v1/event/thumbnail?client_id=%s&token=%s&event_id=%s",
                    downloadServer, CLSDKClient.getClientId(), CloudManager.getInstance().getToken(), eventInfo.getEventId());
        } else {
            url = String.format("%s/lecam/v1/event/thumbnail?client_id=%s&token=%s&event_id=%s&device_id=%s",
                    downloadServer, CLSDKClient.getClientId(), token, eventInfo.getEventId(),deviceId);
        }
        return url;
    }

    public String getThumbnailNewPath(String deviceId, String token) {
        String thumbnailUrl;

        // The clock is read once, and that one timestamp goes into both the signed JSON and the
        // query string, so the two carry the same value.
        long timestamp = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            String _token  = TextUtils.isEmpty(token)? CloudManager.getInstance().getToken():token;
            json.put("token", _token);
            json.put("client_id", CLSDKClient.getClientId());
            json.put("channel_id", 2L);
            json.put("device_id", deviceId);
            json.put("timestamp", String.valueOf(timestamp));
            json.put("event_id", eventInfo.getEventId());
            json.put("size", "640x360");
        }catch (Exception e){

        }

        // The query repeats the JSON values as text: channel 2, size 640x360 and the same token
        // fallback as above, so the sign covers what the URL sends.
        String s = String.format(PARAMS_FORMATTER_EVENT_URL, 2, eventInfo.getEventId(), CLSDKClient.getClientId(),
                deviceId, "640x360", String.valueOf(timestamp), TextUtils.isEmpty(token)?CloudManager.getInstance().getToken():token);

        thumbnailUrl = String.format("%s/v1/event/thumbnail?%s&sign=%s",
                downloadServer, s, signature(json.toString()));


        return thumbnailUrl;
    }

    /**
     * Passes the app secret and the given text to CryptoManager.encrypt, and the result becomes
     * the sign parameter.
     */
    private String signature(String signature) {
        return CryptoManager.getInstance().encrypt(CLSDKClient.getAppSecret(), signature);
    }


}
