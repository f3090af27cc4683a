/*
 * Holds a device list response: a failure flag, a failure message and a list of DeviceInfoGb
 * entries. It does no parsing of its own.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class GetDeviceListGbResult {

    private int failflag;
    private String failmsg;
    private List<DeviceInfoGb> data;

    public GetDeviceListGbResult() {
    }

    public int getFailflag() {
        return failflag;
    }

    public void setFailflag(int failflag) {
        this.failflag = failflag;
    }

    public String getFailmsg() {
        return failmsg;
    }

    public void setFailmsg(String failmsg) {
        this.failmsg = failmsg;
    }

    public List<DeviceInfoGb> getData() {
        return data;
    }

    public void setData(List<DeviceInfoGb> data) {
        this.data = data;
    }

    /**
     * data is concatenated, so the list's toString and each DeviceInfoGb's toString shape the
     * output. A null list prints as data=null.
     */
    @Override
    public String toString() {
        return "GetDeviceListGbResult{" +
                "failflag=" + failflag +
                ", failmsg='" + failmsg + '\'' +
                ", data=" + data +
                '}';
    }
}
