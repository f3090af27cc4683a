/*
 * Holds one process-wide set of API clients that all share a single BaseConfiguration built from
 * the caller's credentials and product keys. init creates that configuration and points each
 * client at its own server address from DnsManager, so init must run before any getter returns a
 * usable client. setCredentials later writes extra string values into the same shared
 * configuration, so every client sees them.
 */
package com.v2.clsdk.api;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clsdk.SdkParamsProvider;
import com.v2.clsdk.dns.DnsManager;

public class ApiManager {
    private static ApiManager instance;

    private BaseConfiguration httpApi;

    private RelayApi relayApi;

    private P2pAddressApi p2pApi;

    private GlobalAddressApi globalApi;

    private SignedApi signedApi;

    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public void init(BaseConfiguration.CredentialsProvider provider, String accessKey, String secretKey, String productKey) {
        httpApi = BaseConfiguration.createConfig(provider, accessKey, secretKey, productKey);

        // One client config is shared by all four clients, so each one sees the same SDK
        // parameters.
        ApiConfig clientConfig = SdkParamsProvider.create();

        relayApi = RelayApi.create(httpApi);
        relayApi.init(DnsManager.getPurchaseServer(), clientConfig);

        p2pApi = P2pAddressApi.create(httpApi);
        p2pApi.init(DnsManager.getPurchaseServerUrl(), clientConfig);

        globalApi = GlobalAddressApi.create(httpApi);
        globalApi.init(DnsManager.getDnsServerUrl(), clientConfig);

        signedApi = SignedApi.create(httpApi);
        signedApi.init(DnsManager.getSmbServer(), clientConfig);
    }

    public RelayApi getRelayApi() {
        return relayApi;
    }

    public P2pAddressApi getP2pApi() {
        return p2pApi;
    }

    public GlobalAddressApi getGlobalApi() {
        return globalApi;
    }

    public void setCredentials(String key, String value) {
        // Before init this call does nothing, so values set that early are lost.
        if (httpApi != null)
            httpApi.setString(key, value);
    }
}
