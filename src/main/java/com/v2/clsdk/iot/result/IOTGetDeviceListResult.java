/*
 * Mapped from the JSON answer in IOTDeviceManager; getMessage returns the msg field. A failure
 * result made there has code "-1" and null msg and list, so callers must check the list for null.
 */
package com.v2.clsdk.iot.result;

import com.v2.clsdk.iot.model.IOTDeviceInfo;

import java.util.List;

/**
 * IoT devices (of one gateway, or of the whole account); code "0" on success, msg tells why not.
 */
public class IOTGetDeviceListResult {
    private String code;
    private String msg;
    private List<IOTDeviceInfo> deviceInfoList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return msg;
    }

    public List<IOTDeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }
}
