package com.v2.clhttpclient.api.contract;

import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * 校验结果接口<p>
 */
public interface CheckIdApi extends PairChecker {

    <T extends GetCheckIdResultInfo> void getCheckId(String appId, String cmd,
                                                           String account, ResultCallback<T> callback);
}
