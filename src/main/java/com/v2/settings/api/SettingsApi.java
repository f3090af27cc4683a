package com.v2.settings.api;

import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.settings.bean.BaseProfile;

/**
 * Device settings access, where results arrive asynchronously through ResultCallback.
 */
public interface SettingsApi extends PairChecker {

    /**
     * Get the set device of the current specified channel
     * 获取指定通道当前设备的设置
     */
    <T extends BaseProfile> void getDeviceProfile(String cameraId, String channel, int type,
                                                   ResultCallback<T> callback);

    /**
     * Modify the setting information of the specified channel device
     * 修改指定通道设备的设置信息
     */
    <T extends EsdRequestResult> void updateDeviceSetting(String cameraId, String channel, int type, String key,
                                                  Object profile, ResultCallback<T> callback);

}
