package com.arcsoft.privarex.upgrade;

import java.io.Serializable;

/**
 * Serializable resume record for one APK download, stored in a sidecar file beside it.
 */
public class DownloadState implements Serializable{

    public String url;
    public String md5;
    public long downloadedBytes;//已下载了多少
    public long totalBytes;//总大小

}
