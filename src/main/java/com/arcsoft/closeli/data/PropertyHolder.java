/*
 * A plain mutable holder of five string settings and five integer settings, each read and written
 * through its own getter and setter pair. Setters store the value exactly as passed, with no
 * checks or conversion, so callers own any validation and any meaning of the integer codes.
 */
package com.arcsoft.closeli.data;

public class PropertyHolder {
    private String name;
    private String host;
    private String password;
    private String url;
    private String key;

    /**
     * Integer fields start at 0 and string fields at null until their setters run, so an unset
     * port or mode reads back as 0.
     */
    private int port;
    private int mode;
    private int level;
    private int type;
    private int count;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
