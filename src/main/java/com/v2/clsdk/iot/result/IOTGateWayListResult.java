/*
 * Mapped from the JSON answer in IOTDeviceManager; getMessage returns the msg field. A failure
 * result made there has code "-1" and null msg and list, so check the list for null.
 */
package com.v2.clsdk.iot.result;

import com.v2.clsdk.iot.model.IOTGateWayInfo;

import java.util.List;

/**
 * The account's gateways; code "0" on success, msg tells why not.
 */
public class IOTGateWayListResult {
    private String code;
    private String msg;
    private List<IOTGateWayInfo> gateWayList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return msg;
    }

    public List<IOTGateWayInfo> getGateWayList() {
        return gateWayList;
    }
}
