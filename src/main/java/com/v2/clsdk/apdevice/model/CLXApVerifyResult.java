/*
 * Holds the status and the key from the check, with getters only.
 */
package com.v2.clsdk.apdevice.model;

/**
 * Reply to the AP user check and password change (code 0 is success); key3 is the key the app
 * keeps for this camera after a successful check.
 */
public class CLXApVerifyResult {

    private int code;
    /**
     * Null when the reply has no key3, so read it only after code is 0.
     */
    private String key3;

    public int getCode() {
        return code;
    }

    public String getKey3() {
        return key3;
    }
}
