/*
 * Carries only the status code; a missing code reads as 0, which also counts as success.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of an SMB server request; code 0 is success.
 */
public class SMBRequestResult {

    int code;

    public int getCode() {
        return code;
    }
}
