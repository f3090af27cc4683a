/*
 * Adapts the misc API onto the shared request wrapper: the static factory or the constructor
 * stores the request helper and configuration in inherited fields, and accept passes each
 * key/value pair to the inherited trySetConfig and returns its result.
 */
package com.v2.clhttpclient.api.impl.misc;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.misc.MiscApi;
import com.v2.clhttpclient.api.request.ApiConfig;

public class DeviceApiImpl extends BaseRequestWrapper implements MiscApi {

    public static DeviceApiImpl create(ApiConfig requestHelper,
                                       BaseConfiguration configuration) {
        return new DeviceApiImpl(requestHelper, configuration);
    }

    public DeviceApiImpl(ApiConfig requestHelper,
                         BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public boolean accept(String key, String value) {
        return trySetConfig(key, value);
    }

}
