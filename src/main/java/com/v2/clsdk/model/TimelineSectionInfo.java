/*
 * Adapts a cloud-side section record to SectionInfo and builds signed URLs for section thumbnails
 * and playback. The instance methods build a thumbnail URL for a given timestamp. One signs a JSON
 * copy of the parameters through CryptoManager with the app secret; the other puts an MD5 sig over
 * the app secret and the query string. The static formatPlayUrl needs no instance: it derives a
 * channel id, chooses section or event parameters by playback type, signs them, and fills a
 * custom-scheme template picked by playback type and share id. Every builder uses the CloudManager
 * token when the caller's token is empty.
 */
package com.v2.clsdk.model;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.CryptoManager;
import com.v2.clsdk.CLSDKClient;
import com.v2.clsdk.core.util.Md5Utils;
import com.v2.clsdk.player.PlayerApi;

import org.json.JSONObject;

public class TimelineSectionInfo extends SectionInfo {

    /**
     * Wrapped cloud record read by the id and time getters. The constructor does not check it for
     * null.
     */
    private com.v2.clhttpclient.api.model.SectionInfo sectionInfo;
    private final static String PARAMS_FORMATTER_SECTION_URL = "channel_id=%s&client_id=%s&device_id=%s&size=%s&timestamp=%s&token=%s";
    private final static String PARAMS_FORMATTER_SECTION_PLAYING_URL = "channel_id=%s&client_id=%s&device_id=%s&token=%s";
    /**
     * The event templates fix event_type=0. formatPlayUrl signs them for every playback type other
     * than null and TYPE_NORMAL.
     */
    private final static String PARAMS_FORMATTER_EVENT_PLAYING_URL = "channel_id=%s&client_id=%s&device_id=%s&event_type=0&token=%s";
    private final static String PARAMS_FORMATTER_EVENT_PLAYING_URL_WITH_SHAREID = "channel_id=%s&client_id=%s&device_id=%s&event_type=0&token=%s&share_id=%s";
    /**
     * Size used by the MD5-signed thumbnail path; getThumbnailNewPath hardcodes 640x360 instead.
     */
    private final static String THUMBNAIL_SIZE = "320x180";

    public TimelineSectionInfo(com.v2.clhttpclient.api.model.SectionInfo sectionInfo, String deviceId){
        super(deviceId,2);
        this.sectionInfo = sectionInfo;
    }

    @Override
    public String getSectionId() {
        return String.valueOf(sectionInfo.getSectionId());
    }

    @Override
    public long getStartTime() {
        return sectionInfo.getStartTime();
    }

    @Override
    public long getEndTime() {
        return sectionInfo.getEndTime();
    }

    @Override
    public String getC_Key() {
        // Sections carry no key here, so callers get an empty string rather than null.
        return "";
    }

    public String getThumbnailNewPath(long timestamp, String deviceId,String token) {

        String thumbnailUrl;
        JSONObject json = new JSONObject();
        try {
            String _token  = TextUtils.isEmpty(token)? CloudManager.getInstance().getToken():token;
            json.put("token", _token);
            json.put("client_id", CLSDKClient.getClientId());
            json.put("channel_id", 2L);
            json.put("device_id", deviceId);
            // The timestamp comes from the caller, not the clock, so repeated calls for one moment
            // differ at most in the token.
            json.put("timestamp", String.valueOf(timestamp));
            json.put("size", "640x360");
        }catch (Exception e){

        }

        // Built from the same values as the JSON. The channel here is the literal 2, not the
        // inherited channelid.
        String s = String.format(PARAMS_FORMATTER_SECTION_URL, 2, CLSDKClient.getClientId(),
                deviceId, "640x360", String.valueOf(timestamp), TextUtils.isEmpty(token)?CloudManager.getInstance().getToken():token);

        thumbnailUrl = String.format("%s/v1/section/thumbnail?%s&sign=%s",
                downloadServer, s, signature(json.toString()));


        return thumbnailUrl;
    }

    public String getThumbnailPath(long timestamp, String deviceId,String token) {

        // Uses the inherited channelid and THUMBNAIL_SIZE, the same values placed in the URL
        // below, so the sig matches the query that is sent.
        String s = String.format(PARAMS_FORMATTER_SECTION_URL, channelid, CLSDKClient.getClientId(),
                deviceId, THUMBNAIL_SIZE, String.valueOf(timestamp), TextUtils.isEmpty(token)?CloudManager.getInstance().getToken():token);

        // The sig is the MD5 of the app secret, "&" and the parameter string. That string holds
        // the same token that is sent in the URL.
        String sig = Md5Utils.getMd5(CLSDKClient.getAppSecret() + "&" + s);


        // Both branches share one layout and differ only in which token goes into the URL.
        if(!TextUtils.isEmpty(token)){
            return String.format("%s/lecam/v1/section/thumbnail?client_id=%s&token=%s&device_id=%s&channel_id=%s&timestamp=%s&size=%s&sig=%s",
                    downloadServer, CLSDKClient.getClientId(), token,
                    deviceId, channelid, timestamp, THUMBNAIL_SIZE, sig);
        }else{
            return String.format("%s/lecam/v1/section/thumbnail?client_id=%s&token=%s&device_id=%s&channel_id=%s&timestamp=%s&size=%s&sig=%s",
                    downloadServer, CLSDKClient.getClientId(), CloudManager.getInstance().getToken(),
                    deviceId, channelid, timestamp, THUMBNAIL_SIZE, sig);
        }
    }

    private String signature(String signature) {
        return CryptoManager.getInstance().encrypt(CLSDKClient.getAppSecret(), signature);
    }

    /**
     * Reassigns only its local token parameter. The server value is inserted right after the
     * scheme, before /lecam.
     */
    public static String formatPlayUrl(String server, String deviceId, String shareId,String token,String channel,PlayerApi.PlaybackType playbackType){
        if(TextUtils.isEmpty(token)){
            token = CloudManager.getInstance().getToken();
        }
        String url = null;
        // Defaults to 2. A positive numeric channel gets the digit 2 appended, so "3" becomes 32
        // and "1" becomes 12. Empty, zero, negative or unparseable text leaves 2, because the
        // parse exception is caught.
        long channelId = 2;
        try{
            if(!TextUtils.isEmpty(channel) && Integer.valueOf(channel) > 0){
                channelId = Long.valueOf(channel + "2");
            }
        }catch (Exception e){

        }
        // isHighlights picks the share_id URL template below.
        boolean isHighlights = playbackType==PlayerApi.PlaybackType.TYPE_AI || playbackType==PlayerApi.PlaybackType.TYPE_FAST
                || playbackType==PlayerApi.PlaybackType.TYPE_KEY;
        String eventParams = !TextUtils.isEmpty(shareId)? String.format(PARAMS_FORMATTER_EVENT_PLAYING_URL_WITH_SHAREID,channelId, CLSDKClient.getClientId(),
                deviceId,  token,shareId)
                :  String.format(PARAMS_FORMATTER_EVENT_PLAYING_URL, channelId, CLSDKClient.getClientId(),
                deviceId,  token);
        // normal playback signs the plain section parameters
        String params = playbackType == null || playbackType == PlayerApi.PlaybackType.TYPE_NORMAL
                ? String.format(PARAMS_FORMATTER_SECTION_PLAYING_URL, channelId, CLSDKClient.getClientId(),
                deviceId,  token)
                : eventParams;
        // The sig covers only the chosen parameter string. For TYPE_AI, TYPE_FAST or TYPE_KEY it
        // therefore signs the event parameters, including share_id when one is given.
        String sig = Md5Utils.getMd5(CLSDKClient.getAppSecret() + "&" + params);

        // Without a share id, highlight types still get the fastipcamera highlights template, just
        // without share_id. TYPE_NORMAL and null always get the ipcamera section download
        // template.
        if(!TextUtils.isEmpty(shareId) && isHighlights){
            url = String.format(getSectionDownloadUrlWithShareId(playbackType) , server,CLSDKClient.getClientId(),
                    token,deviceId,channelId,shareId, sig);
        }else{
            url = String.format(getSectionDownloadUrl(playbackType) , server,CLSDKClient.getClientId(),
                    token,deviceId,channelId, sig);
        }


        return url;
    }

    /**
     * Maps highlight types to the play endpoint with mode 2 for TYPE_AI, 0 for TYPE_FAST and 1 for
     * TYPE_KEY. Any other type falls to the ipcamera section download template.
     */
    private static String getSectionDownloadUrlWithShareId(PlayerApi.PlaybackType playbackType){
        if(playbackType == PlayerApi.PlaybackType.TYPE_AI){
            return "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=2&share_id=%s&sig=%s";
        }else if(playbackType == PlayerApi.PlaybackType.TYPE_FAST){
            return "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=0&share_id=%s&sig=%s";
        } else if(playbackType == PlayerApi.PlaybackType.TYPE_KEY){
            return "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=1&share_id=%s&sig=%s";
        }else{
            return "ipcamera://%s/lecam/v6/section/download?client_id=%s&token=%s&device_id=%s&channel_id=%s&sig=%s";
        }
    }

    /**
     * Same mapping as above but with no share_id slot, so formatPlayUrl passes one argument fewer
     * here.
     */
    private static String getSectionDownloadUrl(PlayerApi.PlaybackType playbackType){
        if(playbackType == PlayerApi.PlaybackType.TYPE_AI){
            return "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=2&sig=%s";
        }else if(playbackType == PlayerApi.PlaybackType.TYPE_FAST){
            return "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=0&sig=%s";
        } else if(playbackType == PlayerApi.PlaybackType.TYPE_KEY){
            return "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=1&sig=%s";
        }else{
            return "ipcamera://%s/lecam/v6/section/download?client_id=%s&token=%s&device_id=%s&channel_id=%s&sig=%s";
        }
    }

}
