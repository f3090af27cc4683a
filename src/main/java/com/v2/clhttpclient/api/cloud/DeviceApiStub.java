/*
 * Supplies TimelineService as the interface the device proxy implements, plus the factory that
 * builds that proxy. Every request method here has an empty body. Through the proxy,
 * DeviceApiProxyHandler dispatches calls by method signature to the service instance registered
 * for it. accept is the only member with its own logic, and it delegates to
 * DeviceApiProxyHandler.checkAll.
 */
package com.v2.clhttpclient.api.cloud;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.contract.TimelineService;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.CheckDeviceUpdateResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.model.TimelineShareFileResult;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.List;

public class DeviceApiStub extends BaseRequestWrapper implements TimelineService {

    /**
     * Each call replaces the six static services, so all existing proxies route to the instances
     * from the latest call.
     */
    public static TimelineService create(ApiConfig requestHelper, BaseConfiguration configuration) {
        return DeviceApiProxyHandler.createProxy(DeviceApiStub.class, requestHelper,configuration);
    }

    @Override
    public boolean accept(String key, String base) {
        // On a direct instance this needs createProxy to have run first, because checkAll reads
        // the static service fields.
        return DeviceApiProxyHandler.checkAll(key, base);
    }

    /**
     * Request methods below do nothing on a direct instance; the proxy runs whichever service
     * method is registered under the same signature.
     */
    @Override
    public <T extends ShareIdToTokenResult> void convertShareIdToToken(String account, ResultCallback<T> callback) {

    }

    @Override
    public <T extends EsdRequestResult> void cancelShare(String shareId, String deviceId, int timeout, ResultCallback<T> callback) {

    }

    @Override
    public <T extends GetCheckIdResultInfo> void getCheckId(String account, String bundleId, String timeZone, ResultCallback<T> callback) {

    }

    @Override
    public <T extends TimelineShareFileResult> void shareTimelineFile(String toMailId, String file_id, String passcode, String token, String clientToken, ResultCallback<T> callback) {

    }

    /**
     * Unlike the other requests, this one takes a callback fixed to CheckDeviceUpdateResult rather
     * than a type parameter.
     */
    @Override
    public void checkDeviceUpdate(List<String> deviceIds, List<Integer> models, ResultCallback<CheckDeviceUpdateResult> callback) {

    }

    @Override
    public <T extends GetDeviceListResult> void getDeviceList(List<String> productKeyList, List<String> accountList, String nextId, List<String> fieldList, ResultCallback<T> callback) {

    }

    @Override
    public <T extends GetRelayIpInfoListResult> void getRelayIpInfoList(String productKey, String deviceId, String version, int modelId, ResultCallback<T> callback) {

    }

    @Override
    public <T extends GetMissedEventCountResult> void getMissedEventCount(String deviceId, ResultCallback<T> callback) {

    }

    /**
     * Via the proxy, this signature maps to BellWakeUpApi, the one service shown with bellWakeUp.
     */
    @Override
    public <T extends BellWakeUpResult> void bellWakeUp(String deviceId, ResultCallback<T> callback) {

    }


}
