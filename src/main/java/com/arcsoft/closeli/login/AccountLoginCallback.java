/*
 * Declares the callbacks a login flow can invoke: results carrying an int event and an
 * AccountInfo, an entered email and password, int error or status codes, and a no-argument
 * onRegisterNeeded signal.
 */
package com.arcsoft.closeli.login;

import com.v2.clhttpclient.api.model.AccountInfo;

public interface AccountLoginCallback {

    void onLoginResult(int event, AccountInfo accountInfo);

    void onAccountInput(String email, String password);

    void onLoginError(int errorCode);

    void onStatusChanged(int newStatus);

    void onAccountResult(int event, AccountInfo accountInfo);

    void onRequestFailed(int errorCode);

    void onRegisterNeeded();
}
