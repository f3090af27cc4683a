/*
 * Holds the reply to a single-device share: a fail flag and message, plus the share URL, device
 * name and share id, all kept as given.
 */
package com.v2.clhttpclient.api.model;

import java.util.Locale;

public class ShareDeviceResult {
    int failflag;
    String failmsg;

    String shareurl;
    String devicename;
    String shareid;

    /**
     * Sets failflag to -1 so that an object nobody has filled in does not read as 0. The string
     * fields stay null.
     */
    public ShareDeviceResult() {
        failflag = -1;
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

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    @Override
    public String toString() {
        // The format text is two literals joined into one. It prints all five fields in
        // declaration order and shows null strings as null, with a fixed locale for the %d value.
        return String.format(Locale.CHINA, "[failflag=%d, failmsg=%s, shareurl=%s," +
                "devicename=%s, shareid=%s]", failflag, failmsg, shareurl, devicename, shareid);
    }
}
