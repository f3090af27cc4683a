/*
 * Result holder for an add-or-update call: an int fail flag, a message and an int data value, with
 * a fixed-locale text form.
 */
package com.v2.clhttpclient.api.model;

import java.util.Locale;

public class AddOrUpdateResult {
    int failflag;
    String failmsg;
    int data;
    /**
     * failflag starts at -1, so a result that was never filled reads as -1 rather than 0; data
     * stays 0 and failmsg stays null.
     */
    public AddOrUpdateResult(){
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

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // A fixed Locale.CHINA makes the %d output independent of the device's default locale.
        return String.format(Locale.CHINA, "[failflag=%d, failmsg=%s, data=%d]", failflag, failmsg, data);
    }
}
