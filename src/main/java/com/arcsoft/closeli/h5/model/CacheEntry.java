/*
 * A mutable record that ties a cached URL to its stored file name, MIME type, encoding and maximum
 * age in milliseconds, filled only through the constructor.
 */
package com.arcsoft.closeli.h5.model;

/**
 * One cached URL of UrlCachePresenter: the file it is stored in and how it is served.
 */
public class CacheEntry {
    public String url;
    public String fileName;
    public String mimeType;
    public String encoding;
    public long maxAgeMillis;

    public CacheEntry(String url, String fileName, String mimeType, String encoding, long maxAgeMillis) {
        this.url = url;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.maxAgeMillis = maxAgeMillis;
    }
}
