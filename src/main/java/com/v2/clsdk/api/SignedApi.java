/*
 * Client for the server that init assigns from DnsManager.getSmbServer, sharing the configuration
 * of the other API clients; its decryptValue decrypts values with CryptoManager using the
 * product_secret from that configuration.
 */
package com.v2.clsdk.api;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.CryptoManager;

public class SignedApi extends BaseRequestWrapper {

    public static SignedApi create(BaseConfiguration config) {
        return new SignedApi(config);
    }

    private SignedApi(BaseConfiguration config) {
        this.configuration = config;
    }

    @Override
    public String decryptValue(String value) {
        String secretKey = (String) configuration.getValue("product_secret");
        return CryptoManager.getInstance().decrypt(secretKey, value);
    }

    @Override
    public String encryptPayload(String value) {
        return null;
    }
}
