/*
 * Exposes the combined service API, but create returns a dynamic proxy rather than an instance of
 * this class. That proxy dispatches each call by method signature to an OperateApiImpl or
 * ServiceApiImpl, built by the invocation handler with the given request helper and configuration.
 * The overridden request methods here have empty bodies, so they send nothing when invoked on an
 * instance of this class directly. This class mainly supplies the interface list the proxy
 * implements.
 */
package com.v2.clhttpclient.api.impl.service;

import com.http.client.HttpResult;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.service.CombinedServiceApi;
import com.v2.clhttpclient.api.model.GetActiveResultInfo;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.GetScoreListResultInfo;
import com.v2.clhttpclient.api.model.ListByLocaleInfo;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.List;

import org.json.JSONObject;

public class OperateApiProxyFactory extends BaseRequestWrapper implements CombinedServiceApi {

    public static CombinedServiceApi create(ApiConfig requestHelper,
                                 BaseConfiguration configuration) {
        // Each call rebuilds the handler's static implementation instances, so the most recent
        // create determines which objects every proxy and verifyBoth use.
        return ApiInvocationHandler.createProxy(OperateApiProxyFactory.class, requestHelper, configuration);
    }

    @Override
    public boolean accept(String key, String value) {
        // The proxy only targets the two registered implementations, so this body runs only when
        // accept is called on an instance of this class itself; it then needs create to have run,
        // or the static fields are still null.
        return ApiInvocationHandler.verifyBoth(key,value);
    }

    @Override
    public <T extends GetBootStrapAdvertResult> void getBootStrapAdvert(int supportDuiba, String useremail, String bundleId, JSONObject extra, ResultCallback<T> callback) {

    }

    @Override
    public <T extends GetScoreListResultInfo> void getScoreList(ResultCallback<T> callback) {

    }

    @Override
    public <T extends GetActiveResultInfo> void getActiveInfo(String type, String bundleId, long id, ResultCallback<T> callback) {

    }

    @Override
    public <T extends HttpResult> void postCloudRequest(String device_id, String function, ResultCallback<T> callback) {

    }


    @Override
    public <T extends ListByLocaleInfo> void listByLocale(String bundleId, String clusterVersion, List<String> clusterNames, String locale, ResultCallback<T> callback) {

    }
}
