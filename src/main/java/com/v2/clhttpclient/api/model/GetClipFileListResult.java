/*
 * Pairs the status code with the page. data is null whenever the reply lacks that key, so read
 * code before data.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the clip index list: code 0 is success, and data holds one page of clip files.
 */
public class GetClipFileListResult {

    int code;
    GetClipFileList data;

    public int getCode() {
        return code;
    }

    public GetClipFileList getData() {
        return data;
    }
}
