package com.v2.clhttpclient.api.service.product;

import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetProductKeyInfoResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * 产品信息接口<p>
 */
public interface ProductInfoApi extends PairChecker {

    <T extends GetProductKeyInfoResult> void getProductKeyInfo(String appName, ResultCallback<T> callback);

    <T extends GetBundleIdInfoResult> void getBundleIdInfo(String region, ResultCallback<T> callback);
}
