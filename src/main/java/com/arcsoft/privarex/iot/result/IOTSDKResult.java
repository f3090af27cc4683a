/*
 * A plain mutable holder that pairs an integer SDK result code with its string data; these default
 * to 0 and null until they are set.
 */
package com.arcsoft.privarex.iot.result;

public class IOTSDKResult {

    private int sdkCode;

    public int getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    private String sdkData;

    public String getSdkData() {
        return sdkData;
    }

    public void setSdkData(String sdkData) {
        this.sdkData = sdkData;
    }


}
