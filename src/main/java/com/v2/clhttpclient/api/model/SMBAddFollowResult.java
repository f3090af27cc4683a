/*
 * Carries only the status code; a reply without it reads as 0, the success value.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the SMB add-follow request; code 0 is success.
 */
public class SMBAddFollowResult {

    int code;

    public int getCode() {
        return code;
    }
}
