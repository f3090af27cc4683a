/*
 * Bundles PairChecker, ServiceApi and ServiceQueryApi into one type that a single implementation
 * can satisfy at once.
 */
package com.v2.clhttpclient.api.service;

import com.v2.clhttpclient.api.request.PairChecker;

/**
 * PairChecker reaches this type both directly and through both parents, which Java merges into one
 * inherited contract.
 */
public interface CombinedServiceApi extends PairChecker, ServiceApi, ServiceQueryApi {
}
