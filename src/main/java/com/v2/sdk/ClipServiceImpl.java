/*
 * Adapter that hands out a ClipService backed by a ServiceProxyHandler proxy over
 * TimelineServiceStub, built from this wrapper's helper and configuration with
 * StorageType.DYNAMIC.
 */
package com.v2.sdk;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.timeline.StorageType;
import com.v2.timeline.TimelineServiceStub;
import com.v2.cloud.timeline.ServiceProxyHandler;
import com.v2.timeline.request.ClipService;

/**
 * Timeline Service implementation for services from dynamic
 */
public class ClipServiceImpl extends BaseRequestWrapper implements ClipServiceProvider
{
    public static ClipServiceImpl create(ApiConfig helper, BaseConfiguration configuration)
    {
        return new ClipServiceImpl(helper, configuration);
    }

    /**
     * Only the helper and the configuration are set; endpoint keeps its empty default.
     */
    private ClipServiceImpl(ApiConfig helper, BaseConfiguration configuration)
    {
        this.requestHelper = helper;
        this.configuration = configuration;
    }

    @Override
    public ClipService getCloudApi() {
        // A new proxy is built on each call, so callers that want one instance must keep it.
        return new ServiceProxyHandler().create(TimelineServiceStub.class, this.requestHelper, this.configuration, StorageType.DYNAMIC);
    }
}
