/*
 * Read-only base reply that ESD results such as BindWiredCameraInfoResult extend.
 */
package com.v2.clhttpclient.api.model;

/**
 * Base reply of the lecam service (ESD) server: failflag 0 is success, failmsg explains any other
 * flag.
 */
public class EsdRequestResult {

    int failflag;
    String failmsg;

    public int getFailflag() {
        return failflag;
    }

    public String getFailmsg() {
        return failmsg;
    }
}
