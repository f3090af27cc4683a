/*
 * Empty contract whose only content is inheritance from PairChecker.
 */
package com.v2.clhttpclient.api.service;

import com.v2.clhttpclient.api.request.PairChecker;

/**
 * Declares no members, so implementations need only satisfy PairChecker.
 */
public interface ServiceApi extends PairChecker {

}
