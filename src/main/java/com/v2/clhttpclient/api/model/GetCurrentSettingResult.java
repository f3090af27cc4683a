/*
 * Holds the result of a current-settings query: a failure flag, a failure message, and the device
 * details as one JSON-formatted string. The class keeps that string unparsed.
 */
package com.v2.clhttpclient.api.model;

public class GetCurrentSettingResult {

    /**
     * 操作结果是否成功
     */
    int failflag;
    /**
     * 操作失败的错误原因
     */
    String failmsg;
    /**
     * 设备详细信息（json格式的字符串）
     */
    String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * content is quoted whole, so a long JSON string appears in full; unset content prints as
     * content='null'.
     */
    @Override
    public String toString() {
        return "GetCurrentSettingResult{" +
                "failflag=" + failflag +
                ", failmsg='" + failmsg + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
