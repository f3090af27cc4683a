/*
 * Holds only the registration status; a missing code reads as 0, which is the success value.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the push (UPNS) device registration; code 0 is success.
 */
public class UpnsRegisterResult {

    int code;

    public int getCode() {
        return code;
    }
}
