/*
 * Two asynchronous queries keyed by a device id: the relay IP info list, which also needs a serial
 * number, an environment and an int identifier, and the missed event count.
 */
package com.v2.clhttpclient.api.contract;

import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

public interface RelayApi extends PairChecker {

    <T extends GetRelayIpInfoListResult> void getRelayIpInfoList(String deviceId, String serialNumber, String environment,
                                                                 int identifier, ResultCallback<T> callback);

    <T extends GetMissedEventCountResult> void getMissedEventCount(String deviceId, ResultCallback<T> callback);
}
