/*
 * Holds a name and url pair; only getters exist, so this class never sets either field.
 */
package com.v2.clsdk.model;

/**
 * One entry of the global address list: a cloud.ini key and the host url to use for it.
 */
public class DnsDomain {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
