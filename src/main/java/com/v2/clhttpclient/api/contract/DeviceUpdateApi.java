/*
 * Checks for updates of the listed devices and item ids; the callback is typed exactly to
 * CheckDeviceUpdateResult, not to a subtype.
 */
package com.v2.clhttpclient.api.contract;

import com.v2.clhttpclient.api.model.CheckDeviceUpdateResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.List;

public interface DeviceUpdateApi extends PairChecker {
    void checkDeviceUpdate(List<String> targetDevices,
                          List<Integer> itemIds,
                          ResultCallback<CheckDeviceUpdateResult> callback);
}
