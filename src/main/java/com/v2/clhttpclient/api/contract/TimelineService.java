/*
 * Combines the check-id, share-file, relay, wake-up, device and device-update contracts into one
 * type.
 */
package com.v2.clhttpclient.api.contract;

import com.v2.clhttpclient.api.request.PairChecker;

/**
 * Every parent extends PairChecker, so an implementer supplies a single accept.
 */
public interface TimelineService extends PairChecker, CheckIdApi, ShareFileApi,
        RelayApi, WakeUpApi, DeviceApi, DeviceUpdateApi {
}
