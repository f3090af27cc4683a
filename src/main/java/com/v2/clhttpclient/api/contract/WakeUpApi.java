/*
 * Sends a bellWakeUp request for one access id; the result arrives through a callback typed to a
 * BellWakeUpResult subtype.
 */
package com.v2.clhttpclient.api.contract;

import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

public interface WakeUpApi extends PairChecker {

    <T extends BellWakeUpResult> void bellWakeUp(String accessId, ResultCallback<T> callback);
}
