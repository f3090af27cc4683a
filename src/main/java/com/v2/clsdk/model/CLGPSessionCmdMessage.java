/*
 * Filled through its setters and turned into JSON by CLGPManager.onEvent; nothing here reads the
 * fields back. Every int and long starts at 0, so a message whose setType is never called reports
 * type 0, the "other" case. Strings left unset stay null.
 */
package com.v2.clsdk.model;

/**
 * The SDK's full-link event 71000: one command sent over a camera session, with its request and
 * sub-request codes, the reply and how the session was connected (type).
 */
public class CLGPSessionCmdMessage {
    private long clackTime;
    private long endTime;
    private String did;
    private int cmd;
    private int subcmd;
    private int type;
    private int statusCode;
    private String res;

    public void setClackTime(long clackTime) {
        this.clackTime = clackTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setSubcmd(int subcmd) {
        this.subcmd = subcmd;
    }

    /**
     * 4 ready session, 3 session not ready, 2 websocket, 0 other.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setRes(String res) {
        this.res = res;
    }
}
