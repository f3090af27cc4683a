/*
 * One relay lookup packaged as a Runnable. run asks relayApi for the stream URL of the device,
 * then hands the callback a DeviceInfo built from srcId, token, relay URL and that result. All of
 * this happens on whatever thread runs the task.
 */
package com.stream.session;

import com.camera.app.model.DeviceInfo;
import com.camera.app.stream.StreamUrls;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

public class GetRelayIpPortTask implements RelayTask {

    int deviceType;
    String peerId;
    String srcId;
    private String token;
    String urlStr;
    String userId;
    ResultCallback<DeviceInfo> callback;
    StreamUrls.StreamConfigProvider relayApi;

    public GetRelayIpPortTask(StreamUrls.StreamConfigProvider relayApi,
                              ResultCallback<DeviceInfo> callback,
                              String srcId,
                              String token,
                              String peerId,
                              int deviceType,
                              String relayUrl,
                              String userId) {
        this.srcId = srcId;
        this.peerId = peerId;
        this.token = token;
        this.deviceType = deviceType;
        this.urlStr = relayUrl;
        this.userId = userId;
        this.relayApi = relayApi;
        this.callback = callback;

    }

    @Override
    public void run() {
        String id = String.format("getRelayIpPort:%s_%s_%s,start", srcId, token, urlStr);
        ClSdkLog.logDebug("GetRelayIpPortTask", id);
        // The returned value becomes the DeviceInfo's last argument. An exception thrown here
        // skips the end log and the callback.
        String ipaddress = relayApi.buildStreamUrl(srcId, peerId, deviceType, urlStr, userId);
        DeviceInfo deviceInfo = new DeviceInfo(srcId, token, urlStr, ipaddress);
        id = String.format("getRelayIpPort:%s_%s_%s,end", srcId, token, urlStr);
        ClSdkLog.logDebug("GetRelayIpPortTask", id);
        // A null callback is allowed; the lookup still runs.
        if (null != callback)
            callback.onResult(deviceInfo);
    }
}
