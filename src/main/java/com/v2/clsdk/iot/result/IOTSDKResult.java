/*
 * Pairs an int status code with a string payload, both set and read through plain accessors
 * without checks.
 */
package com.v2.clsdk.iot.result;

public class IOTSDKResult {
    private int sdkCode;
    private String sdkData;

    public int getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    public String getSdkData() {
        return sdkData;
    }

    public void setSdkData(String sdkData) {
        this.sdkData = sdkData;
    }
}
