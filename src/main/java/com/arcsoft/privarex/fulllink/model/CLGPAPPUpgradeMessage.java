/*
 * Carries the upgrade step as a type code and an error text, both set through setters on top of
 * the base message fields.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 客户端升级: event 70026, the app's compatibility check (type 1) and the download of the new
 * client (type 2).
 */
public class CLGPAPPUpgradeMessage extends CLGPBaseMessage {
    /**
     * Static, so one value is shared by all instances and is not part of the message JSON.
     */
    public static String requestId;

    /**1-检查更新;2-下载安装包*/
    private int type;
    private String error;

    public void setType(int type) {
        this.type = type;
    }

    public void setError(String error) {
        this.error = error;
    }
}
