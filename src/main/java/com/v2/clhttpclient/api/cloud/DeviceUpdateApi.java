/*
 * Sends one update check for a list of device ids and service types to the update URL, then turns
 * the raw reply into a CheckDeviceUpdateResult. The body carries the product key, the ids as
 * objects, the service types and a sig over those fields. The request goes out only when a
 * callback is supplied. Parsing walks the requested ids, not the reply's keys, so the result holds
 * only requested devices the reply describes, in request order, and current versions only for the
 * requested service types.
 */
package com.v2.clhttpclient.api.cloud;

import android.text.TextUtils;

import com.http.client.HttpResult;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.model.CheckDeviceUpdateResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUpdateApi extends BaseRequestWrapper implements com.v2.clhttpclient.api.contract.DeviceUpdateApi {

    public DeviceUpdateApi(ApiConfig requestHelper, BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public void checkDeviceUpdate(final List<String> deviceIdList, final List<Integer> serviceTypes, final ResultCallback<CheckDeviceUpdateResult> callback) {
        JSONObject deviceUpdateParam = new JSONObject();
        try {
            deviceUpdateParam.put("productKey", configuration.getValue("product_key"));
            // deviceIdList and serviceTypes must be non-null. ["a","b"] becomes
            // [{"deviceId":"a"},{"deviceId":"b"}].
            JSONArray devices = toDeviceJsonArray("deviceId", deviceIdList.toArray(new String[deviceIdList.size()]));
            deviceUpdateParam.put("devices", devices);
            // Sent as the List's toString text, a string such as "[1, 2]", not as a JSON array.
            deviceUpdateParam.put("serviceTypes", serviceTypes.toString());
            // Added last so the signature covers exactly productKey, devices and serviceTypes.
            deviceUpdateParam.put("sig", encryptValue(deviceUpdateParam.toString()));

            // With a null callback no request is sent at all.
            if (null != callback) {
                requestAsync(requestHelper.getUpdateUrl(), "/auto-update/app/checkDeviceUpdate", deviceUpdateParam.toString(),
                        new com.http.client.ResultCallback(){
                            @Override
                            public void onResult(HttpResult result) {
                                // A null HttpResult is dropped without calling the callback; the
                                // message is parsed against the same id and type lists used for
                                // the request.
                                if ((callback != null) && (result != null)) {
                                    CheckDeviceUpdateResult updateResult = parseUpdateResult(result.getMessage(), deviceIdList, serviceTypes);
                                    callback.onResult(updateResult);
                                }
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ClSdkLog.logInfoWithError("Update", "checkCompatibility error", e);
        }
    }

    /**
     * Wraps each value as {fieldName: value}, or adds bare strings when fieldName is empty; a null
     * array gives an empty JSONArray.
     */
    private JSONArray toDeviceJsonArray(String fieldName, String[] values) {
        JSONArray devices = new JSONArray();
        if (null != values) {
            for (int i = 0; i < values.length; ++i) {
                if (TextUtils.isEmpty(fieldName)) {
                    devices.put(values[i]);
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put(fieldName, values[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    devices.put(json);
                }
            }
        }

        return devices;
    }

    /**
     * Always returns a result object; empty data or a parse failure leaves only the fields set
     * before that point.
     */
    private CheckDeviceUpdateResult parseUpdateResult(String data, List<String> deviceIds, List<Integer> serviceTypes) {
        CheckDeviceUpdateResult updateResult = new CheckDeviceUpdateResult();
        if (!TextUtils.isEmpty(data)) {
            ClSdkLog.logDebug("Update", "data is " + data);
            JSONObject dataObject;
            try {
                dataObject = new JSONObject(data);
                if (dataObject != null) {
                    updateResult.setFailflag(dataObject.optInt("failflag"));
                    updateResult.setFailmsg(dataObject.optString("failmsg"));
                    JSONObject updateInfoObject = dataObject.optJSONObject("updateInfo");
                    if (updateInfoObject != null && updateInfoObject.length() > 0) {
                        List<DeviceUpdateInfo> deviceUpdateInfos = new ArrayList<>();
                        for (int i = 0; i < deviceIds.size(); ++i) {
                            // Requested ids absent from updateInfo are skipped, not reported.
                            JSONObject deviceUpdateInfoObject = updateInfoObject.optJSONObject(deviceIds.get(i));
                            if (deviceUpdateInfoObject != null) {
                                DeviceUpdateInfo deviceUpdateInfo = new DeviceUpdateInfo();
                                deviceUpdateInfo.setSrcId(deviceIds.get(i));
                                deviceUpdateInfo.setServiceType(deviceUpdateInfoObject.optInt("serviceType"));
                                deviceUpdateInfo.setNewServiceVersion(deviceUpdateInfoObject.optString("newServiceVersion"));
                                deviceUpdateInfo.setChecksum(deviceUpdateInfoObject.optString("checksum"));
                                deviceUpdateInfo.setUpdateUrl(deviceUpdateInfoObject.optString("url"));
                                // The number is matched against enum ordinals: Available's or
                                // ForceUpdate's ordinal picks that constant, and any other number
                                // becomes NotAvailable.
                                int updateType = deviceUpdateInfoObject.optInt("updateType");
                                if (updateType == DeviceUpdateInfo.UpdateType.Available.ordinal()) {
                                    deviceUpdateInfo.setUpdateType(DeviceUpdateInfo.UpdateType.Available);
                                } else if (updateType == DeviceUpdateInfo.UpdateType.ForceUpdate.ordinal()) {
                                    deviceUpdateInfo.setUpdateType(DeviceUpdateInfo.UpdateType.ForceUpdate);
                                } else {
                                    deviceUpdateInfo.setUpdateType(DeviceUpdateInfo.UpdateType.NotAvailable);
                                }

                                deviceUpdateInfo.setDeviceDesc(deviceUpdateInfoObject.optString("deviceDesc"));
                                List<DeviceUpdateInfo.CurrentServiceVersion> currentServiceVersions = new ArrayList<DeviceUpdateInfo.CurrentServiceVersion>();
                                JSONObject versionObject = deviceUpdateInfoObject.optJSONObject("currentServiceVersion");
                                if (versionObject != null) {
                                    // One entry per requested service type, read by its decimal
                                    // key; type 3 reads key "3", and a missing key gives an empty
                                    // version string.
                                    for (int serviceType : serviceTypes) {
                                        DeviceUpdateInfo.CurrentServiceVersion currentVersion = new DeviceUpdateInfo.CurrentServiceVersion(serviceType,
                                                versionObject.optString(String.valueOf(serviceType)));
                                        currentServiceVersions.add(currentVersion);
                                    }

                                    // Left unset when the reply has no currentServiceVersion
                                    // object.
                                    deviceUpdateInfo.setCurrentServiceVersionList(currentServiceVersions);
                                }

                                deviceUpdateInfos.add(deviceUpdateInfo);
                            }
                        }

                        updateResult.setDeviceUpdateInfos(deviceUpdateInfos);
                    } else {
                        ClSdkLog.logInfo("Update", "updateInfo is null");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ClSdkLog.logInfo("Update", "data is " + data);
        }


        return updateResult;
    }

    /**
     * Returns trySetConfig's answer for the same method and path.
     */
    @Override
    public boolean accept(String method, String path) {
        return trySetConfig(method, path);
    }
}
