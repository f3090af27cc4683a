package com.v2.clhttpclient.api.service.cloud;

import com.v2.clhttpclient.api.request.PairChecker;

/**
 * 基础服务接口<p>
 */
public interface CloudBaseApi extends PairChecker {
}
