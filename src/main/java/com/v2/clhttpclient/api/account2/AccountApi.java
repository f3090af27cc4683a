/*
 * Builds the product-level account API facade. create returns a dynamic proxy over the interfaces
 * AccountApi declares directly. ApiProxyHandler routes calls on the returned ProductApi to the
 * AccountCodeApi, ProductKeyApi or UpdateApi instance whose method signature matches. The request
 * method bodies here are empty, so they do nothing when called on a plain instance. accept is the
 * only member with its own logic, and it delegates to ApiProxyHandler.checkAll.
 */
package com.v2.clhttpclient.api.account2;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.service.product.ProductApi;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clhttpclient.api.model.GetProductKeyInfoResult;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;

public class AccountApi implements ProductApi {

    /**
     * Each call rebuilds the three services in ApiProxyHandler's static fields, so every proxy
     * routes to the instances from the latest call.
     */
    public static ProductApi create(ApiConfig requestHelper, BaseConfiguration configuration) {
        return ApiProxyHandler.createProxy(AccountApi.class, requestHelper,configuration);
    }

    @Override
    public boolean accept(String key, String base) {
        // True only if all three services accept the key and base; the first refusal stops the
        // check and returns false.
        return ApiProxyHandler.checkAll(key, base);
    }

    @Override
    public <T extends GetCaptchaResult> void requestCaptcha(String phone, int country, int flag, ResultCallback<T> callback) {

    }

    @Override
    public <T extends EsdCheckCompatibilityRet> void checkEsdCompatibility(String os, String clientAppVersion, String[] cameraTypeArray, boolean includeDisabled, String signFrom, String model, ResultCallback<T> callback) {

    }

    @Override
    public <T extends SupportMobileCountryResult> void getSupportMobileCountries(ResultCallback<T> callback) {

    }

    @Override
    public <T extends CloudRequestResult> void sendActivateMail(String requestKey, ResultCallback<T> callback) {

    }

    @Override
    public <T extends GetProductKeyInfoResult> void getProductKeyInfo(String modelId, ResultCallback<T> callback) {

    }

    @Override
    public <T extends GetBundleIdInfoResult> void getBundleIdInfo(String modelId, ResultCallback<T> callback) {

    }
}
