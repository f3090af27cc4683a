/*
 * Wraps the activity one level down; getData returns null when the reply has no data.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the operate activity query (/operate/login/getActive): the activity is under data.
 */
public class GetActiveResultInfo {

    GetActiveInfo data;

    public GetActiveInfo getData() {
        return data;
    }
}
