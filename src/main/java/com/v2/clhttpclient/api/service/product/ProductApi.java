package com.v2.clhttpclient.api.service.product;

import com.v2.clhttpclient.api.request.PairChecker;

/**
 * 服务接口<p>
 */
public interface ProductApi extends PairChecker, CaptchaApi, ProductInfoApi, CompatibilityApi {

}
