/*
 * Filled through its setters and read only when CLGPManager.onEvent turns it into JSON. An unset
 * type stays 0, which is none of the listed codes.
 */
package com.v2.clsdk.model;

/**
 * The SDK's full-link event 70004 (audio/video fluency): a type code (100 player log, 101 tcpbuffer
 * log, 998/999 channel switch) and its text.
 */
public class CLGPAVFluencyMessage {
    private int type;
    private String msg;

    public void setType(int type) {
        this.type = type;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
