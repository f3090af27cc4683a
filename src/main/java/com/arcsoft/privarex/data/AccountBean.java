/*
 * Holds an account's identity and session strings, copied from an AccountInfo plus a separately
 * passed primary address, and moves them between Android components as a Parcelable. The public
 * email accessors and isValid all read and write email2, the AccountInfo address, while email
 * holds the primary address and has no accessor here; both travel through the parcel.
 */
package com.arcsoft.privarex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.v2.clhttpclient.api.model.AccountInfo;

public class AccountBean implements Parcelable {
    private String email;
    private String email2;
    private String token;
    private String userName;
    private String phoneNumber;
    private String unifiedId;
    private String shortToken;

    public AccountBean() {
    }

    /**
     * email2 gets the address that AccountInfo reports and email gets primaryEmail; the remaining
     * fields are copied straight from accountInfo.
     */
    public AccountBean(AccountInfo accountInfo, String primaryEmail) {
        email2 = accountInfo.getEmail();
        email = primaryEmail;
        this.token = accountInfo.getToken();
        this.userName = accountInfo.getUserName();
        this.phoneNumber = accountInfo.getPhoneNumber();
        this.unifiedId = accountInfo.getUnifiedId();
        this.shortToken = accountInfo.getShortToken();
    }

    public String getEmail() {
        return email2;
    }

    public void setEmail(String email) {
        email2 = email;
    }

    public boolean isValid() {
        // A null or empty email2 is invalid, and so is any email2 containing the substring
        // "@empty.".
        return !TextUtils.isEmpty(email2) && !email2.contains("@empty.");
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven strings go out in a fixed order; createFromParcel must read them back in exactly
        // this order, or values land in the wrong fields.
        dest.writeString(email2);
        dest.writeString(email);
        dest.writeString(token);
        dest.writeString(userName);
        dest.writeString(phoneNumber);
        dest.writeString(unifiedId);
        dest.writeString(shortToken);
    }

    public static final Creator<AccountBean> CREATOR = new Creator<AccountBean>() {

        @Override
        public AccountBean createFromParcel(Parcel source) {

            AccountBean bean = new AccountBean();
            bean.email2 = source.readString();
            bean.email = source.readString();
            bean.token = source.readString();
            bean.userName = source.readString();
            bean.phoneNumber = source.readString();
            bean.unifiedId = source.readString();
            bean.shortToken = source.readString();
            return bean;
        }

        @Override
        public AccountBean[] newArray(int size) {
            return new AccountBean[size];
        }
    };


}
