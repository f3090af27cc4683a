/*
 * Lets the HTTP layer ask for a host by purpose, while a provider supplies only the ten raw server
 * addresses. The defaults form a fixed map from purpose to address. Overriding one abstract getter
 * moves every purpose mapped to it, while overriding a single default moves only that purpose.
 * getGatewayServer and getXmppServer have no purpose mapped to them here.
 */
package com.v2.clhttpclient.api.request;

/**
 * 请求地址提供者<p>
 * The abstract getters are the server addresses read from cloud.ini (SdkParamsProvider answers
 * them from DnsManager). The default getters are the names the API wrappers ask for, each mapped
 * onto the server that serves its paths.
 */
public interface ApiConfig {

    /**
     * api_server_ip
     */
    String getApiServer();

    /**
     * lecam_purchase_server_ip
     */
    String getPurchaseServer();

    /**
     * auto_update_server_ip
     */
    String getAutoUpdateServer();

    /**
     * smb_server_ip
     */
    String getSmbServer();

    /**
     * upns_pnserver
     */
    String getPushServer();

    /**
     * ads_server_ip
     */
    String getAdsServer();

    /**
     * operate_ip
     */
    String getOperateServer();

    /**
     * gw_server_ip
     */
    String getGatewayServer();

    /**
     * upns_xmpp_ip
     */
    String getXmppServer();

    /**
     * dns_server_ip
     */
    String getDnsServerUrl();

    /**
     * Timeline, clip, region and other app paths (/app/..., /lecam/v1/clip/...).
     */
    default String getServerUrl() {
        // The first of six purposes that fall back to getApiServer, with getCloudServer,
        // getCdServerUrl, getAuthUrl, getAccountHost and getToken. Override this one alone to move
        // timeline traffic without moving login.
        return getApiServer();
    }

    /**
     * Account login, token refresh and registration.
     */
    default String getCloudServer() {
        return getApiServer();
    }

    /**
     * The v1 region list (/cd/v1/region/list).
     */
    default String getCdServerUrl() {
        return getApiServer();
    }

    /**
     * OAuth paths such as the share id to token exchange.
     */
    default String getAuthUrl() {
        return getApiServer();
    }

    /**
     * Account codes, activation mail, country list and bundle info.
     */
    default String getAccountHost() {
        return getApiServer();
    }

    /**
     * Device side paths on the lecam service server (/lookup/..., /lecam/service/...).
     */
    default String getDeviceHost() {
        // The first of five purposes on getPurchaseServer, together with getServiceUrl,
        // getEsdServer, getLookupHost and getHomelinkHost.
        return getPurchaseServer();
    }

    /**
     * Encrypted /lecam/service/... calls (device list, settings, share cancel).
     */
    default String getServiceUrl() {
        return getPurchaseServer();
    }

    /**
     * Encrypted /lecam/service/user/... calls.
     */
    default String getEsdServer() {
        return getPurchaseServer();
    }

    /**
     * Relay and address lookups (/lookup/...).
     */
    default String getLookupHost() {
        return getPurchaseServer();
    }

    /**
     * The homelink privilege query (/tomcat-v1/homelink).
     */
    default String getHomelinkHost() {
        return getPurchaseServer();
    }

    /**
     * The global address query (/service/global/address).
     */
    default String getGlobalAddressHost() {
        // The only purpose served by the DNS server address.
        return getDnsServerUrl();
    }

    /**
     * /auto-update/app/checkDeviceUpdate
     */
    default String getUpdateUrl() {
        // Both update names return the same address; overriding one of them splits them.
        return getAutoUpdateServer();
    }

    /**
     * /auto-update/checkCompatibility
     */
    default String getUpdateHost() {
        return getAutoUpdateServer();
    }

    /**
     * Push, advert, operate and SMB each map one-to-one onto their own server.
     */
    default String getUpnsUrl() {
        return getPushServer();
    }

    default String getAdvertUrl() {
        return getAdsServer();
    }

    default String getOperateUrl() {
        return getOperateServer();
    }

    default String getSmbServerUrl() {
        return getSmbServer();
    }

    /**
     * The host of the static (legacy) timeline: LegacyDeviceTimeline passes it as the host of every
     * list, clip, rename and delete call, so it is a server address, not the account token.
     */
    default String getToken() {
        // Returns the same value as getServerUrl, since both delegate to getApiServer. Overriding
        // getServerUrl alone leaves this one on the old host.
        return getApiServer();
    }
}
