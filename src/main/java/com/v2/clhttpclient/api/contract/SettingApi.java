package com.v2.clhttpclient.api.contract;

import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetCurrentSettingResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * 设置接口<p>
 */
public interface SettingApi extends PairChecker {

    <T extends GetCurrentSettingResult> void getCurrentSetting(String deviceId, String key,
            int requestId, ResultCallback<T> callback);

    <T extends EsdRequestResult> void updateSetting(String serialNumber,
                                                    String action, int dimension, String deviceId,
                                                    String source, ResultCallback<T> callback);
}
