/*
 * Merges the cloud checker, request, login and base contracts into one type.
 */
package com.v2.clhttpclient.api.service.cloud;

import com.v2.clhttpclient.api.request.PairChecker;

public interface CloudApi extends PairChecker, CloudChecker, CloudRequestApi, CloudLoginApi, CloudBaseApi {

}
