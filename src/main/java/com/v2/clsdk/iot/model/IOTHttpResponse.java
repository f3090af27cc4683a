/*
 * Filled from the answer body by JsonUtils in IOTDeviceManager.post. A failure response made there
 * has code "-1" and a null msg, because msg has no setter.
 */
package com.v2.clsdk.iot.model;

/**
 * Answer of an IoT operation (bind, add, delete); code "0" on success, msg tells why not (for
 * 5019, the account the device is bound to).
 */
public class IOTHttpResponse {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }
}
