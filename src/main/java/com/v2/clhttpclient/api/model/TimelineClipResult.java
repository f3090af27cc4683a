/*
 * Its one constructor sets the inherited code, error and description fields directly, together
 * with the list of file ids. This class offers no getter for fileId.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * Reply of a clip request. JsonUtils builds it by hand, because the server sends fileId either as
 * one number or as an array.
 */
public class TimelineClipResult extends CloudRequestResult {

    List<Long> fileId;

    public TimelineClipResult(int code, String error, String description, List<Long> fileId) {
        this.code = code;
        this.error = error;
        this.description = description;
        this.fileId = fileId;
    }
}
