/*
 * Queries the device host for relay information and for missed-event counts. Both methods fill a
 * JSONObject and send its string through requestEncryptedTyped. The relay query also carries the
 * configured token. Its optional inputs are left out of the body when empty or negative rather
 * than sent as blanks.
 */
package com.v2.clhttpclient.api.cloud;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.contract.RelayApi;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LookupApi extends BaseRequestWrapper implements RelayApi {

    public LookupApi(ApiConfig requestHelper, BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }


    @Override
    public <T extends GetRelayIpInfoListResult> void getRelayIpInfoList(String shareId, String deviceId, String version, int productKey, ResultCallback<T> callback) {

        JSONObject param = new JSONObject();
        try {
            param.put("token",configuration.getValue("token"));
            // shareid is added only when non-empty; null and "" both skip it.
            if(!TextUtils.isEmpty(shareId))
                param.put("shareid",shareId);
            param.put("deviceid",deviceId);
            // The version argument is sent under channelName, only when non-empty.
            if(!TextUtils.isEmpty(version))
                param.put("channelName",version);
            // Any non-negative value, including 0, is sent as channelNo; a negative value such as
            // -1 leaves it out.
            if(productKey >=0)
                param.put("channelNo",productKey);
        } catch (JSONException e) {
            // On a JSON error the body is still sent with the fields added so far.
            e.printStackTrace();
        }
        requestEncryptedTyped(requestHelper.getDeviceHost(), "/lookup/getRelayIPList", param.toString(), callback);
    }

    @Override
    public <T extends GetMissedEventCountResult> void getMissedEventCount(String deviceId, ResultCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            // Only deviceId is sent; this body carries no token, unlike the relay query.
            param.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestEncryptedTyped(requestHelper.getDeviceHost(), "/lookup/v1/event/count", param.toString(), callback);
    }

    @Override
    public boolean accept(String key, String base) {
        return trySetConfig(key, base);
    }
}
