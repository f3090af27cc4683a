package com.v2.clhttpclient.api.contract;

import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.List;

/**
 * The deviceId argument of cancelShare is an int, unlike the String device ids used
 * elsewhere. getDeviceList takes three separate string lists plus one string, so arguments of the
 * same type can be swapped without a compile error.
 */
public interface DeviceApi extends PairChecker {

    <T extends ShareIdToTokenResult> void convertShareIdToToken(String account, ResultCallback<T> callback);

    <T extends EsdRequestResult> void cancelShare(String accessToken, String deviceNo,
                                                           int deviceId, ResultCallback<T> callback);

    <T extends GetDeviceListResult> void getDeviceList(List<String> subscribedTags,
                                                       List<String> checkTags,
                                                       String s, List<String> extraId,
                                                       ResultCallback<T> callback);

    /**
     * The app calls this name too; it is the same cancel request as cancelShare.
     */
    default <T extends EsdRequestResult> void deleteShare(String did, String shareId, int cancelType,
                                                          ResultCallback<T> callback) {
        cancelShare(did, shareId, cancelType, callback);
    }

    /**
     * The app calls this name too; it is the same request as convertShareIdToToken.
     */
    default <T extends ShareIdToTokenResult> void getTokenByShareId(String shareId, ResultCallback<T> callback) {
        convertShareIdToToken(shareId, callback);
    }
}
