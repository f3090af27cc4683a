package com.v2.clhttpclient.api.contract;

import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.List;

/**
 * The deviceId argument of queryEsdDeviceStatus is an int, unlike the String device ids used
 * elsewhere. getDeviceList takes three separate string lists plus one string, so arguments of the
 * same type can be swapped without a compile error.
 */
public interface DeviceApi extends PairChecker {

    <T extends ShareIdToTokenResult> void convertShareIdToToken(String account, ResultCallback<T> callback);

    <T extends EsdRequestResult> void queryEsdDeviceStatus(String accessToken, String deviceNo,
                                                           int deviceId, ResultCallback<T> callback);

    <T extends GetDeviceListResult> void getDeviceList(List<String> subscribedTags,
                                                       List<String> checkTags,
                                                       String s, List<String> extraId,
                                                       ResultCallback<T> callback);
}
