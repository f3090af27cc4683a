/*
 * Holds the reply to a batch share request: a fail flag, a message and a list of ShareDeviceInfo
 * entries.
 */
package com.v2.clhttpclient.api.model;

import com.privarex.devicecomponents.model.ShareDeviceInfo;

import java.util.List;
import java.util.Locale;

public class ShareDeviceByBatchResult {
    List<ShareDeviceInfo> data;
    /**
     * Starts at -1, so it reads -1 rather than 0 until a value is set.
     */
    int failflag = -1;
    String failmsg;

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

    public List<ShareDeviceInfo> getData() {
        return data;
    }

    public void setData(List<ShareDeviceInfo> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The %d matches the int flag, and a missing list prints as null.
        return String.format(Locale.CHINA,"[failflag=%d, failmsg=%s, data=%s]", failflag, failmsg, data==null?null:data.toString());
    }
}
