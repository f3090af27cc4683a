/*
 * Holds the parsed reply with getters only. Read code before the nested deviceInfo and setting
 * objects, which are null when their keys are absent.
 */
package com.v2.clsdk.apdevice.model;

/**
 * Reply of an AP camera to the broadcast device-info request (code 0 is success). iv and key are
 * what the later requests to this camera are encrypted with; surport lists its features.
 */
public class CLXApGetDeviceInfoResult {

    private int code;
    private CLXApDeviceInfo deviceInfo;
    private String iv;
    private String key;
    private CLXApDeviceSettings setting;
    /**
     * Keep this spelling: it is the field name the parser matches against the reply's key.
     */
    private String[] surport;

    public int getCode() {
        return code;
    }

    public CLXApDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getIv() {
        return iv;
    }

    public String getKey() {
        return key;
    }

    public CLXApDeviceSettings getSetting() {
        return setting;
    }

    /**
     * Returns the array itself, so a caller's changes show through to this result. It is null when
     * the key is absent.
     */
    public String[] getSurport() {
        return surport;
    }
}
