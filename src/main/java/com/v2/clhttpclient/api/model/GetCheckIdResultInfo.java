/*
 * Wraps a failure flag, a failure message and a CheckIdInfo payload. toString concatenates data,
 * so CheckIdInfo's own toString decides that part, and a null payload prints as data=null.
 */
package com.v2.clhttpclient.api.model;

public class GetCheckIdResultInfo {

    int failflag;
    String failmsg;
    CheckIdInfo data;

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

    public CheckIdInfo getData() {
        return data;
    }

    public void setData(CheckIdInfo data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetCheckIdResultInfo{" +
                "failflag=" + failflag +
                ", failmsg='" + failmsg + '\'' +
                ", data=" + data +
                '}';
    }
}
