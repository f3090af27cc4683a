/*
 * Holds one signed-in account's identity, credentials and tokens as mutable fields. Either parse
 * overload copies a login or registration result, plus the caller's own account and password, into
 * the fields. Plain getters and setters then read or patch single values. Session id, user type
 * and user id are never touched by either parse and can only be filled through their setters.
 */
package com.v2.clhttpclient.api.model;

import android.text.TextUtils;

public class AccountInfo {
    private String mAccount;
    private String mEmail;

    private String mPhoneNumber;
    private String mPassword;
    private String mUnifiedId;
    private String mToken;
    private String mUserName;
    /**
     * Zero until a parse or setUid supplies a value, because a long field cannot be null.
     */
    private long mUid;
    private String mShortToken;
    private String mHeMuToken;
    /**
     * Set only through setSessionId; neither parse overload writes it.
     */
    private String mSessionId;

    /**
     * These two and the session id stay null unless their setters are called, since neither parse
     * fills them.
     */
    private String userType;
    private String userId;
    private String mClientId;

    /**
     * A null result leaves every field as it was, so the object keeps any earlier values.
     * Otherwise account and password come from the caller and the rest comes from the result.
     */
    public void parse(CloudLoginResult result, String account, String passWord) {

        if (result != null) {
            this.mAccount = account;
            this.mEmail = result.getEmail();
            this.mPhoneNumber = result.getMobile();
            this.mUid = result.getUid();
            // The password is taken from the argument, not from the result.
            this.mPassword = passWord;

            this.mUnifiedId = result.getUnifiedId();
            this.mToken = result.getToken();
            this.mShortToken = result.getShortToken();
            this.mUserName = result.getUsername();
            this.mHeMuToken = result.getHemuToken();
            this.mClientId = result.getClientId();

            // When the caller's account is null or empty, the email from the result stands in. For
            // example, account "" with result email "x@y" makes getAccount() return "x@y"; if that
            // email is also null, the account becomes null.
            if (TextUtils.isEmpty(this.mAccount)) {
                this.mAccount = this.mEmail;
            }
        }
    }

    /**
     * Copies the same set of fields as the login overload but has no email fallback, so an empty
     * account stays empty.
     */
    public void parse(CloudRegisterResult result, String account, String pwd) {
        if (result != null) {
            this.mAccount = account;
            this.mEmail = result.getEmail();
            this.mPhoneNumber = result.getMobile();
            this.mUid = result.getUid();
            this.mPassword = pwd;

            this.mUnifiedId = result.getUnifiedId();
            this.mToken = result.getToken();
            this.mShortToken = result.getShortToken();
            this.mUserName = result.getUsername();
            this.mHeMuToken = result.getHemuToken();
            this.mClientId = result.getClientId();
        }
    }

    public void setAccount(String mAccount) {
        this.mAccount = mAccount;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setUnifiedId(String mUnifiedId) {
        this.mUnifiedId = mUnifiedId;
    }

    public String getUnifiedId() {
        return mUnifiedId;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public void setShortToken(String mShortToken) {
        this.mShortToken = mShortToken;
    }

    public String getShortToken() {
        return mShortToken;
    }

    public String getHeMuToken() {
        return mHeMuToken;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setHeMuToken(String mHeMuToken) {
        this.mHeMuToken = mHeMuToken;
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long mUid) {
        this.mUid = mUid;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }

    @Override
    public String toString() {
        // Prints every field as it stands, the password and all tokens included.
        return "AccountInfo{" +
                "mAccount='" + mAccount + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mUnifiedId='" + mUnifiedId + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mUid=" + mUid +
                ", mShortToken='" + mShortToken + '\'' +
                ", mHeMuToken='" + mHeMuToken + '\'' +
                ", mSessionId='" + mSessionId + '\'' +
                ", userType='" + userType + '\'' +
                ", userId='" + userId + '\'' +
                ", mClientId='" + mClientId + '\'' +
                '}';
    }
}
