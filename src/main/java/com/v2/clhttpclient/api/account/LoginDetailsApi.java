/*
 * Keeps the request helper and configuration it is built with and answers configuration updates
 * through accept, which delegates to the inherited trySetConfig.
 */
package com.v2.clhttpclient.api.account;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.service.cloud.CloudChecker;
import com.v2.clhttpclient.api.request.ApiConfig;

public class LoginDetailsApi extends BaseRequestWrapper implements CloudChecker {
    private final String loginDetailsPath = "/user/security/getLoginDetails";
    private final String deviceLoginDetailsPath = "/user/security/getDeviceLoginDetails";

    public LoginDetailsApi(ApiConfig helper, BaseConfiguration config){
        this.requestHelper = helper;
        this.configuration = config;
    }

    @Override
    public boolean accept(String name, String value) {
        // The result is trySetConfig's, unchanged.
        return trySetConfig(name, value);
    }

}
