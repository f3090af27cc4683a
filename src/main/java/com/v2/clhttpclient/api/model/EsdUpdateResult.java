/*
 * Base result for update checks, holding a failure flag, a failure message and attribute text. Its
 * fields are package-private, so EsdCheckCompatibilityRet in the same package uses them directly.
 */
package com.v2.clhttpclient.api.model;

public class EsdUpdateResult {
    /**
     * 操作结果是否成功
     */
    int failflag;
    /**
     * 操作失败的错误原因
     */
    String failmsg;
    /**
     * 检查结果描述
     */
    String attributes;

    public int getFailflag() {
        return failflag;
    }

    public void setFailflag(int failflag) {
        this.failflag = failflag;
    }

    public String getFailmsg() {
        return failmsg;
    }

    public void setFailmsg(String failmsg) {
        this.failmsg = failmsg;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

}
