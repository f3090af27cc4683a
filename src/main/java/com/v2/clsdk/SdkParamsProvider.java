/*
 * Implements ApiConfig by forwarding each server-address query to the matching DnsManager static
 * getter at call time, so nothing is cached here and every answer follows DnsManager's current
 * state.
 */
package com.v2.clsdk;

import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clsdk.dns.DnsManager;

/**
 * 请求参数提供者
 */
public class SdkParamsProvider implements ApiConfig {

    /**
     * The only way to obtain one, since the constructor is private; each call returns a fresh,
     * stateless instance typed as the ApiConfig interface.
     */
    public static ApiConfig create() {
        return new SdkParamsProvider();
    }

    private SdkParamsProvider() {
    }

    /**
     * API服务器地址
     */
    @Override
    public String getApiServer() {
        return DnsManager.getApiServer();
    }

    /**
     * 购物服务地址
     */
    @Override
    public String getPurchaseServer() {
        return DnsManager.getPurchaseServer();
    }

    /**
     * 升级信息提供者地址
     */
    @Override
    public String getAutoUpdateServer() {
        return DnsManager.getAutoUpdateServer();
    }

    /**
     * SMB服务地址
     */
    @Override
    public String getSmbServer() {
        return DnsManager.getSmbServer();
    }

    /**
     * PUSH服务地址
     */
    @Override
    public String getPushServer() {
        return DnsManager.getPushServer();
    }

    /**
     * AD服务地址
     */
    @Override
    public String getAdsServer() {
        return DnsManager.getAdsServer();
    }

    /**
     * 营运服务地址
     */
    @Override
    public String getOperateServer() {
        return DnsManager.getOperateServer();
    }

    /**
     * 网关地址
     */
    @Override
    public String getGatewayServer() {
        return DnsManager.getGatewayServer();
    }

    /**
     * xmpp地址
     */
    @Override
    public String getXmppServer() {
        return DnsManager.getXmppServer();
    }

    /**
     * 自定义dns CName地址
     */
    @Override
    public String getDnsServerUrl() {
        return DnsManager.getDnsServerUrl();
    }
}
