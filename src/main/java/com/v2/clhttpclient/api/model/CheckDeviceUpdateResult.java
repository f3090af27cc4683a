/*
 * Result holder for a device update check: an int fail flag, a message and a list of
 * DeviceUpdateInfo entries, each describing one available update.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class CheckDeviceUpdateResult {
    private int failflag;

    private String failmsg;

    private List<DeviceUpdateInfo> deviceUpdateInfos;

    /**
     * failflag starts at -1; the list stays null until setDeviceUpdateInfos is called, so callers
     * must handle null as well as empty.
     */
    public CheckDeviceUpdateResult() {
        failflag = -1;
    }

    public int getFailflag() {
        return failflag;
    }

    public String getFailmsg() {
        return failmsg;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference change this
     * result.
     */
    public List<DeviceUpdateInfo> getDeviceUpdateInfos() {
        return deviceUpdateInfos;
    }

    public void setFailflag(int failflag) {
        this.failflag = failflag;
    }

    public void setFailmsg(String failmsg) {
        this.failmsg = failmsg;
    }

    public void setDeviceUpdateInfos(List<DeviceUpdateInfo> deviceUpdateInfos) {
        this.deviceUpdateInfos = deviceUpdateInfos;
    }

    @Override
    public String toString() {
        return "CheckDeviceUpdateResult{" +
                "failflag=" + failflag +
                ", failmsg='" + failmsg + '\'' +
                ", deviceUpdateInfos=" + deviceUpdateInfos +
                '}';
    }
}
