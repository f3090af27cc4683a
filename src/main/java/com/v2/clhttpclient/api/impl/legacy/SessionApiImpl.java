/*
 * Adapts the legacy API onto the shared request wrapper: the static factory or the constructor
 * stores the request helper and configuration in inherited fields, and accept hands each key/value
 * pair to the inherited trySetConfig and returns its result unchanged.
 */
package com.v2.clhttpclient.api.impl.legacy;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.legacy.LegacyApi;
import com.v2.clhttpclient.api.request.ApiConfig;

public class SessionApiImpl extends BaseRequestWrapper implements LegacyApi {

    public static SessionApiImpl create(ApiConfig requestHelper,
                                        BaseConfiguration configuration) {
        return new SessionApiImpl(requestHelper, configuration);
    }

    public SessionApiImpl(ApiConfig requestHelper,
                          BaseConfiguration configuration) {
        this.requestHelper = requestHelper;
        this.configuration = configuration;
    }

    @Override
    public boolean accept(String key, String value) {
        return trySetConfig(key, value);
    }

}
