/*
 * Implements the settings interface on top of the cloud SettingApi. Reads come back as XML text,
 * which is patched and then read into the model type named by the callback's generic argument.
 * Writes turn a profile object into XML and send it under its key. The constructor is private, so
 * instances come only from create, which builds the cloud API and fills the inherited
 * requestHelper and configuration fields.
 */
package com.v2.settings.impl;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.contract.SettingApi;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetCurrentSettingResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.XmlPersister;
import com.v2.settings.api.SettingsApi;
import com.v2.settings.bean.BaseProfile;
import com.v2.settings.bean.MotionRegionValue;
import com.v2.settings.bean.MotionRegions;

import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.json.JSONObject;

public class SettingsClient extends BaseRequestWrapper implements SettingsApi {

    public static SettingsApi create(ApiConfig request, BaseConfiguration configuration) {
        return new SettingsClient(request, configuration);
    }

    private SettingApi settingApi;

    private SettingsClient(ApiConfig request, BaseConfiguration configuration) {
        settingApi = com.v2.clhttpclient.api.cloud.SettingsApi.newInstance(request, configuration);
        requestHelper = request;
        this.configuration = configuration;
    }

    @Override
    public <T extends BaseProfile> void getDeviceProfile(String deviceId, String channel, int type,
                                                          final ResultCallback<T> callback) {
        settingApi.getCurrentSetting(deviceId, channel, type, new ResultCallback<GetCurrentSettingResult>() {
            @Override
            public void onResult(GetCurrentSettingResult result) {
                // A null result, a nonzero failflag or empty content all lead to onResult(null)
                // rather than an error.
                if (result != null && result.getFailflag() == 0 && !TextUtils.isEmpty(result.getContent())) {
                    // Rewrites the device XML to fit the bean mappings: scheduleValue tags become
                    // value, class attributes naming ArrayList are removed, and the exact sequence
                    // <motionRegions/></motionRegions> is deleted.
                    String realValue = result.getContent().replaceAll("scheduleValue", "value")
                            .replaceAll("class=\"java.util.ArrayList\"", "")
                            .replaceAll("<motionRegions/></motionRegions>", "");
                    // The model type is taken from the callback's generic type argument
                    Class modelClass = (Class) ((ParameterizedType) callback.getClass()
                            .getGenericInterfaces()[0])
                            .getActualTypeArguments()[0];
                    // The lookup above needs the callback's class to implement ResultCallback
                    // directly with a concrete type argument, for example an anonymous
                    // ResultCallback<AlarmLight>; otherwise it throws before this point.
                    T model = null;
                    try {
                        // A parse failure is only logged, and the callback then receives null, the
                        // same as a failed request.
                        model = (T) XmlPersister.getInstance().read(modelClass, realValue);
                    } catch (Exception e) {
                        ClSdkLog.logDebug("Settings", String.format("getCurrentSetting error: %s", e.getMessage()));
                    }
                    if (callback != null) {
                        callback.onResult(model);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    @Override
    public <T extends EsdRequestResult> void updateDeviceSetting(String deviceId, String channel, int type, String
            key, Object profile, ResultCallback<T> callback) {

        // When the key is the motion-regions path and the list of regions is null or empty, a
        // failure result is built locally and the server is never called.
        if ("profile/general/motionRegions".equals(key) && profile instanceof MotionRegions) {
            List<MotionRegionValue> value = ((MotionRegions) profile).getValue();
            if (value == null || value.size() == 0) {
                T result = null;
                try {
                    // As in getDeviceProfile, the result class comes from the callback's generic
                    // argument and is filled from JSON with failflag -1.
                    Class modelClass = (Class) ((ParameterizedType) callback.getClass()
                            .getGenericInterfaces()[0])
                            .getActualTypeArguments()[0];
                    JSONObject error = new JSONObject();
                    error.put("failflag", "-1");
                    error.put("failmsg", "Motion region param ");
                    result = (T) JsonUtils.fromJson(error.toString(), modelClass);
                } catch (Exception e) {
                }
                // If building the result threw, the exception is swallowed and the callback
                // receives null.
                callback.onResult(result);
                return;
            }
        }

        StringWriter strWriter = new StringWriter();
        try {
            // If writing fails, the stack trace is printed and whatever text was written, possibly
            // none, is still sent.
            XmlPersister.getInstance().write(profile, strWriter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String settingData = strWriter.toString();
        ClSdkLog.logDebug("Settings", "saveSettingByPath : " + settingData);

        // The callback is passed straight through, so the caller receives the server's typed
        // result.
        settingApi.updateSetting(deviceId, channel, type, key, settingData.toString(), callback);
    }

    @Override
    public boolean accept(String cameraId, String pairToken) {
        // The pairing check is passed unchanged to the cloud API.
        return settingApi.accept(cameraId, pairToken);
    }
}
