/*
 * A registration message: the step (email or phone sign-up, result, or code request) and the
 * account; all instances share one actionId.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 注册
 */
public class CLGPRegistMessage extends CLGPBaseMessage {
    /**
     * Static, so one value is shared by all register messages and is not serialized as a field.
     */
    public static String actionId;

    /**1-邮箱注册;2-手机注册;3-注册结果;4-获取验证码*/
    private int type;
    private String account;

    public void setType(int type) {
        this.type = type;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
