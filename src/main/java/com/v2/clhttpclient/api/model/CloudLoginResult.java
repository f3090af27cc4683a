/*
 * Extends the cloud base reply with session and account fields; code, error and description are
 * inherited, and nothing here can be changed after parsing.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of a password or token login. On code 0 it carries the session tokens and the account's
 * ids, which AccountInfo.parse copies.
 */
public class CloudLoginResult extends CloudRequestResult {

    String token;
    String shortToken;
    String hemuToken;
    String unifiedId;
    /**
     * A long, unlike the other ids, which are text; it stays 0 if the reply never sets it.
     */
    long uid;
    String username;
    String email;
    String mobile;
    String clientId;

    public String getToken() {
        return token;
    }

    public String getShortToken() {
        return shortToken;
    }

    public String getHemuToken() {
        return hemuToken;
    }

    public String getUnifiedId() {
        return unifiedId;
    }

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getClientId() {
        return clientId;
    }
}
