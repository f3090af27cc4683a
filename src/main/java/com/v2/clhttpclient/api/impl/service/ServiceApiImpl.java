/*
 * Plugs the service API into the shared request wrapper: the constructor stores the request helper
 * and configuration in inherited fields, and accept forwards each key/value pair to trySetConfig.
 */
package com.v2.clhttpclient.api.impl.service;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.service.ServiceApi;
import com.v2.clhttpclient.api.request.ApiConfig;

public class ServiceApiImpl extends BaseRequestWrapper implements ServiceApi {

    public ServiceApiImpl(ApiConfig requestHelper,
                                     BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }


    @Override
    public boolean accept(String key, String value) {
        return trySetConfig(key, value);
    }
}
