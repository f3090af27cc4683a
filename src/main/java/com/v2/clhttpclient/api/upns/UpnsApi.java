/*
 * Declares two asynchronous push registration calls. registerUpns takes fourteen values plus the
 * callback, and requestUpns sends a version, type, device id and enable flag. Both report through
 * a callback bound to their own result model.
 */
package com.v2.clhttpclient.api.upns;

import com.v2.clhttpclient.api.model.UpnsRegisterResult;
import com.v2.clhttpclient.api.model.UpnsRequestResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * registerUpns puts many String parameters side by side, with three token strings among them, so
 * argument order must match the signature exactly; the compiler cannot catch swapped strings.
 */
public interface UpnsApi extends PairChecker {

    <T extends UpnsRegisterResult> void registerUpns(
            String version, int upns_type, String deviceid,
            String account_id, String token, boolean peer_online,
            String packageName, int upns_hub_type,
            String language, String upns_hub_ext,
            String token2, String token3,
            String regid, String localkey, ResultCallback<T> callback);

    <T extends UpnsRequestResult> void requestUpns(
            String version,
            int type,
            String deviceid,
            boolean enable,
            ResultCallback<T> callback);

}
