/*
 * Adds status and space to the login fields; both stay 0 when the reply leaves them out, and
 * neither has a setter.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of an account registration: the same account fields as a login, plus the account status
 * and its storage space.
 */
public class CloudRegisterResult extends CloudLoginResult {

    int status;
    long space;

    public int getStatus() {
        return status;
    }

    public long getSpace() {
        return space;
    }
}
