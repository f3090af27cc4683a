package com.v2.clhttpclient.api.service.cloud;

import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.CloudRegisterResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * 登录接口<p>
 */
public interface CloudLoginApi extends PairChecker {

    <T extends CloudLoginResult> void loginWithPassword(String account, String password, int accountType,
            int extraType, ResultCallback<T> callback);

    <T extends CloudRegisterResult> void registerAccount(String account, String verifyCode,
            String password, int photoId, int requestId, ResultCallback<T> callback);

    <T extends CloudLoginResult> void loginWithToken(String account, String refreshToken, ResultCallback<T> callback);
}
