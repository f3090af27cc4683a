package com.v2.clhttpclient.api.model;

/**
 * Reply of an account registration: the same account fields as a login, plus the account status
 * and its storage space.
 */
public class CloudRegisterResult extends CloudRequestResult {

    String token;
    String shortToken;
    String hemuToken;
    String unifiedId;
    long uid;
    String username;
    String email;
    String mobile;
    String clientId;
    int status;
    long space;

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

    public int getStatus() {
        return status;
    }

    public long getSpace() {
        return space;
    }
}
