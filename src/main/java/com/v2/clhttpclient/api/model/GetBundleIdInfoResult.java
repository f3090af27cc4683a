/*
 * A single string read from the reply. It is null, not empty, when the key is absent altogether,
 * so check for both.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the bundle id info query: mallUrl is the shop page of the app, empty when it has none.
 */
public class GetBundleIdInfoResult {

    String mallUrl;

    public String getMallUrl() {
        return mallUrl;
    }
}
