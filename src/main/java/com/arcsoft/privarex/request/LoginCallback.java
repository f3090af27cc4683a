package com.arcsoft.privarex.request;

import com.v2.clhttpclient.api.model.AccountInfo;

/**
 * Description: 登录回调
 */
public interface LoginCallback {

    /**
     * 登录结果
     * @param result 结果码, 0代表成功, 其它请查看登录错误码
     * @param accountInfo 账户信息
     */
    void onLoginResult(int result, AccountInfo accountInfo);
}
