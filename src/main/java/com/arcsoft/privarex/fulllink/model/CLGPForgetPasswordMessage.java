/*
 * A forgot-password message giving whether the account is an email or a phone number, and the
 * account itself; requestId is one shared value.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 忘记密码
 */
public class CLGPForgetPasswordMessage extends CLGPBaseMessage {
    /**
     * Static, so one value is shared by all instances and is not part of the message JSON.
     */
    public static String requestId;

    /**1-邮箱;2-手机*/
    private int type;
    private String account;

    public void setType(int type) {
        this.type = type;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
