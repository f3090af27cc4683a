/*
 * Adds no members, so implementers get only PairChecker's accept and setParam.
 */
package com.v2.clhttpclient.api.service.cloud;

import com.v2.clhttpclient.api.request.PairChecker;

public interface CloudChecker extends PairChecker {

}
