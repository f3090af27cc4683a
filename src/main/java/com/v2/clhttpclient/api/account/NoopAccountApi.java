/*
 * Acts as the template for a dynamic proxy. create hands this class to ServiceProxyHandler, which
 * builds a proxy for the interfaces this class declares and routes each call by method signature
 * to one of four real service objects. The empty method bodies here are therefore never reached
 * through that proxy. The private constructor keeps other classes from creating instances.
 */
package com.v2.clhttpclient.api.account;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.service.cloud.CloudApi;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.CloudRegisterResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;

public class NoopAccountApi implements CloudApi {
    private NoopAccountApi(){
    }

    public static CloudApi create(ApiConfig requestHelper, BaseConfiguration config){
        // Each call builds four fresh service objects in ServiceProxyHandler's static state, so
        // the objects from the latest call are the ones the signature map points to.
        return ServiceProxyHandler.create(NoopAccountApi.class, requestHelper, config);
    }

    @Override
    public boolean accept(String name, String value) {
        // If called directly, returns true only when every service accepts the setting; checkAll
        // stops at the first refusal, leaving the later services untouched.
        return ServiceProxyHandler.checkAll(name, value);
    }

    @Override
    public <T extends CloudLoginResult> void loginWithPassword(String account, String password, int mode, int countryCode, ResultCallback<T> callback) {

    }

    @Override
    public <T extends CloudRegisterResult> void registerAccount(String account, String password, String code, int personalTag, int countryCode, ResultCallback<T> callback){

    }

    @Override
    public <T extends CloudRequestResult> void resetPassword(String account, String newPwd, String code, int countryCode, ResultCallback<T> callback) {

    }

    @Override
    public <T extends EsdRequestResult> void changePasswordWithEsd(String account, String oldPwd, String newPwd, String code, int countryCode, ResultCallback<T> callback) {

    }

    @Override
    public <T extends CloudRequestResult> void bindPhone(String code, String password, ResultCallback<T> callback) {

    }

    @Override
    public <T extends CloudRequestResult> void deleteAccount(String code, String password, ResultCallback<T> callback) {

    }

    @Override
    public <T extends EsdRequestResult> void postEsdRequest(String params, String comp, ResultCallback<T> callback) {

    }

    @Override
    public <T extends EsdRequestResult> void queryEsdStatus(String code1, String password, ResultCallback<T> callback) {

    }

    @Override
    public <T extends CloudLoginResult> void loginWithToken(String token, String loc, ResultCallback<T> callback) {

    }
}
