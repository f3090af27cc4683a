/*
 * Holds only the subscribe status; a reply without a code reads as 0, the same as success.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the push (UPNS) subscribe-all request; code 0 is success.
 */
public class UpnsRequestResult {

    int code;

    public int getCode() {
        return code;
    }
}
