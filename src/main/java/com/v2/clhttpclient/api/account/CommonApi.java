/*
 * Holds the shared request helper and configuration, adds no request methods of its own, and
 * answers configuration updates by passing them to the inherited trySetConfig.
 */
package com.v2.clhttpclient.api.account;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.service.cloud.CloudBaseApi;
import com.v2.clhttpclient.api.request.ApiConfig;

public class CommonApi extends BaseRequestWrapper implements CloudBaseApi {

    public CommonApi(ApiConfig helper, BaseConfiguration config){
        this.requestHelper = helper;
        this.configuration = config;
    }

    @Override
    public boolean accept(String name, String value){
        return trySetConfig(name, value);
    }

}
