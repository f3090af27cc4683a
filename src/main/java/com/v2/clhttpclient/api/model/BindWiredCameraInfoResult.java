/*
 * Extends the ESD base reply, so failflag and failmsg sit beside the reply's data and extra text,
 * both read-only.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the wired camera bind request. For failflag 5019 (bound to another account) extra holds
 * that account.
 */
public class BindWiredCameraInfoResult extends EsdRequestResult {

    String data;
    String extra;

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }
}
