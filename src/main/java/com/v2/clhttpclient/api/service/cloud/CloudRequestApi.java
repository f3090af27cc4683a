package com.v2.clhttpclient.api.service.cloud;

import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * 远程接口<p>
 */
public interface CloudRequestApi extends PairChecker {

    <T extends CloudRequestResult> void deleteAccount(String deviceId, String account, ResultCallback<T> callback);

    <T extends CloudRequestResult> void bindPhone(String deviceId, String deviceAccount, ResultCallback<T> callback);

    <T extends CloudRequestResult> void resetPassword(String deviceId, String deviceAccount,
            String accessToken, int resolution, ResultCallback<T> callback);

    <T extends EsdRequestResult> void queryEsdStatus(String deviceId, String account, ResultCallback<T> callback);

    <T extends EsdRequestResult> void postEsdRequest(String deviceId, String deviceAccount, ResultCallback<T> callback);

    <T extends EsdRequestResult> void changePasswordWithEsd(String deviceId, String deviceAccount,
            String accessToken, String extraInfo, int resolution, ResultCallback<T> callback);
}
