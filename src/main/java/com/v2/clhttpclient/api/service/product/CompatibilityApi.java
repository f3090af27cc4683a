/*
 * Requests an ESD compatibility check for a check id, a tag and an array of ids, with a strict
 * flag and token; the outcome comes only through the callback.
 */
package com.v2.clhttpclient.api.service.product;

import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

public interface CompatibilityApi extends PairChecker {

    <T extends EsdCheckCompatibilityRet> void checkEsdCompatibility(String checkId, String checkTag,
            String[] cmIds, boolean strict, String token, String extra, ResultCallback<T> callback);
}
