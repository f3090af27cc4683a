/*
 * Adds the token to the common CloudRequestResult status; it is null when the key is absent.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the share id to token exchange: on code 0, token is the token of the shared camera.
 */
public class ShareIdToTokenResult extends CloudRequestResult {

    String token;

    public String getToken() {
        return token;
    }
}
