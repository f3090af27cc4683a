package com.v2.clhttpclient.api.service.product;

import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * 验证码接口<p>
 */
public interface CaptchaApi extends PairChecker {

    <T extends GetCaptchaResult> void requestCaptcha(String region, int account, int requestId,
            ResultCallback<T> callback);

    <T extends SupportMobileCountryResult> void getSupportMobileCountries(ResultCallback<T> callback);

    <T extends CloudRequestResult> void sendActivateMail(String account, ResultCallback<T> callback);
}
