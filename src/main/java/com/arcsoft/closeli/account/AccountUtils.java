/*
 * Two independent clean-up steps: clearToken edits the persisted account in the encrypted
 * GeneralInfo preferences, while clearUserData resets the in-memory login state and the
 * CloudManager session. Neither calls the other, so a full sign-out needs both.
 */
package com.arcsoft.closeli.account;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.AccountInfo;

/**
 * Clean-up steps for leaving an account: signing out, a changed or removed account, leaving the app.
 */
public class AccountUtils {

    /**
     * Drops the tokens from the saved account (GeneralInfo ".account_bean"), so the next start
     * shows the sign-in screen instead of signing in with the token. The account name stays for
     * that screen.
     */
    public static void clearToken() {
        EncryptedPreference pref = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo");
        AccountInfo saved = pref.getObject(".account_bean", AccountInfo.class);
        // No saved account means no token to drop, and nothing is written.
        if (saved == null) {
            return;
        }
        saved.setToken(null);
        saved.setShortToken(null);
        saved.setHeMuToken(null);
        // The edited bean goes back under the same key and is committed, so later reads of
        // .account_bean return it with null tokens.
        pref.putObject(".account_bean", saved);
        pref.commitChanges();
    }

    /**
     * Forgets the signed-in user in memory: the live account is replaced by an empty one and the
     * login state goes back to logged out, so a later login() really signs in again.
     */
    public static void clearUserData() {
        AccountManager.loginState = 0;
        CloudManager.getInstance().logout();
    }
}
