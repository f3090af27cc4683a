/*
 * Shares a timeline file by mail. shareTimelineFile starts from buildCommonParams, which supplies
 * client_id and a token. It adds the file id and whichever optional fields are non-empty, then
 * signs the body with encryptValue. The result is sent to shareFilePath on the host passed in as
 * cookie. buildCommonParams prefers a token from deviceConfig over the one in configuration.
 */
package com.v2.clhttpclient.api.cloud;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.contract.ShareFileApi;
import com.v2.clhttpclient.api.model.TimelineShareFileResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareApi extends BaseRequestWrapper implements ShareFileApi {

    private final String shareFilePath = "/lecam/v1/share/file";
    private final String highlightsPath = "/core/v2/highlights/generate";
    private final String renameImagePath = "/core/v1/image/rename";
    private final String deleteImagePath = "/core/v1/image/delete";

    public ShareApi(ApiConfig requestHelper, BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public <T extends TimelineShareFileResult> void shareTimelineFile(
            String email, String guid, String deviceId, String cookie, String timelineToken, ResultCallback<T> callback) {
        // When configuration is null, buildCommonParams returns an empty object and client_id and
        // token are absent.
        JSONObject params = buildCommonParams(configuration);
        try{

            // guid is always sent as file_id, even when null or empty.
            params.put("file_id", guid);

            // The deviceId argument is sent under the key passcode, and only when non-empty.
            if(!TextUtils.isEmpty(deviceId))
                params.put("passcode", deviceId);
            if(!TextUtils.isEmpty(email))
                params.put("email", email);
            if(!TextUtils.isEmpty(timelineToken))
                params.put("validation", timelineToken);
            // Signed after every field is in place; sig itself is not part of what is signed.
            String sig = encryptValue(params.toString());
            params.put("sig", sig);
        }catch (JSONException e){
            e.printStackTrace();
            ClSdkLog.logInfoWithError("Data", "shareFile error", e);
        }
        // The cookie argument serves as the host that shareFilePath is appended to.
        requestTypedAsync(cookie, shareFilePath, params.toString(), callback);
    }

    public JSONObject buildCommonParams(BaseConfiguration configuration) {
        JSONObject result = new JSONObject();
        if(configuration != null){
            try{

                result.put("client_id", configuration.getValue("product_key"));
                result.put("token", configuration.getValue("token"));
                // A non-empty token from deviceConfig overwrites the configured token; a null or
                // empty one leaves the configured token in place.
                if(deviceConfig != null){
                    String token = (String) deviceConfig.getValue("token");
                    if(!TextUtils.isEmpty(token))
                        result.put("token",token);
                }
            }catch (JSONException e){
                e.printStackTrace();
                ClSdkLog.logInfoWithError("Data", "getCommonParams error", e);
            }
        }
        return result;
    }

    @Override
    public boolean accept(String key, String base) {
        return trySetConfig(key, base);
    }
}
