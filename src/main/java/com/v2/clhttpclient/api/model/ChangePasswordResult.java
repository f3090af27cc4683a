/*
 * Stands alone, not a CloudRequestResult, so it has a code but no error text.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the SMB password change; code 0 is success, any other code is an error code.
 */
public class ChangePasswordResult {

    int code;

    public int getCode() {
        return code;
    }
}
