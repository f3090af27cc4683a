/*
 * Carries only the status code; a reply without it reads as 0, which is also success.
 */
package com.v2.clsdk.apdevice.model;

/**
 * Reply to setting an AP camera's first password (code 0 is success).
 */
public class CLXApSetPassword {

    private int code;

    public int getCode() {
        return code;
    }
}
