/*
 * Declares one asynchronous trial-eligibility check that takes an array of device ids and reports
 * a CheckTrialAllowResult subtype through the callback.
 */
package com.v2.clhttpclient.api.trial;

import com.v2.clhttpclient.api.model.CheckTrialAllowResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * The C-style deviceId[] parameter is an ordinary String array.
 */
public interface TrialApi extends PairChecker {

    <T extends CheckTrialAllowResult> void checkTrialAllow(String deviceId[], ResultCallback<T> callback);
}
