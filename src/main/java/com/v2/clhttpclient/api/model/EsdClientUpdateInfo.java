/*
 * Carries client update details: platform type, update type, checksum of the url, whether the
 * client is newest, version and url. Its fields are public and also have plain getters and
 * setters, so direct field access and accessors read the same value. The ints default to 0 and the
 * strings to null until set.
 */
package com.v2.clhttpclient.api.model;

public class EsdClientUpdateInfo {

    /**
     * 平台类型
     */
    public int urltype;
    /**
     * 更新类型
     */
    public int updatetype;
    /**
     *url的md5值
     */
    public String checksum;
    /**
     * 是否最新的客户端
     */
    public int clientnewest;
    /**
     * 版本号
     */
    public String version;
    /**
     * 获取最新版本的url
     */
    public String url;

    public int getUrltype() {
        return urltype;
    }

    public void setUrltype(int urltype) {
        this.urltype = urltype;
    }

    public int getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(int updatetype) {
        this.updatetype = updatetype;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public int getClientnewest() {
        return clientnewest;
    }

    public void setClientnewest(int clientnewest) {
        this.clientnewest = clientnewest;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
