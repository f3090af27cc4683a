/*
 * Builds the account screen from fragment_account and wires its four rows: two open other screens
 * and two open confirm dialogs. The account name and phone are refreshed on each resume. Deleting
 * goes through a network check, a progress dialog and DeleteAccountTask. A successful delete and a
 * sign-out both end in leaveAccount, which tears down local state and hands over to
 * DHLoginActivity. activity is the host field inherited from BaseFragment.
 */
package com.arcsoft.privarex.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.push2.UpnsManager;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.request.DeleteAccountTask;
import com.arcsoft.privarex.setting.AccountChangePasswordActivity;
import com.arcsoft.privarex.setting.BindPhoneActivity;
import com.arcsoft.privarex.utils.CacheCleaner;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.CloudManager;

import tosee.tocoding.com.en.R;

/**
 * The account page of the Mine tab (ContentActivity type 4): the signed-in account, change
 * password, bind a phone number, delete the account and sign out.
 */
public class AccountFragment extends BaseFragment {

    /**
     * Bound in onCreateView and filled only in onResume, so the texts show the live values each
     * time the page returns.
     */
    private TextView accountText;
    private TextView phoneText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        accountText = (TextView) view.findViewById(R.id.tv_account_name);
        phoneText = (TextView) view.findViewById(R.id.tv_phone_number);

        view.findViewById(R.id.rl_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, AccountChangePasswordActivity.class));
            }
        });
        view.findViewById(R.id.rl_bind_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, BindPhoneActivity.class));
            }
        });
        view.findViewById(R.id.rl_delete_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting and signing out both ask first. Only the positive button runs the
                // action; cancel has no listener and just closes the dialog.
                confirm(R.string.account_delete_confirm, R.string.common_btn_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccount();
                    }
                });
            }
        });
        view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(R.string.account_logout_confirm, R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // false marks a plain sign-out, so the sign-in screen gets no deleted
                        // flag.
                        leaveAccount(false);
                    }
                });
            }
        });
        return view;
    }

    /**
     * Read on every return, because the bind screen puts a newly bound number in the live account.
     */
    @Override
    public void onResume() {
        super.onResume();
        accountText.setText(AccountManager.getUsername());
        phoneText.setText(CloudManager.getInstance().getPhoneNumber());
    }

    /**
     * Shows nothing when the host is missing or finishing, so a click that arrives while the
     * screen closes opens no dialog.
     */
    private void confirm(int messageId, int buttonId, DialogInterface.OnClickListener onConfirm) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MessageUtils.builder(activity)
                .setTitle3(R.string.common_info_title)
                .setMessage(messageId)
                .setPositiveButton(buttonId, onConfirm)
                .setNegativeButton(R.string.common_btn_cancel, null)
                .create()
                .show();
    }

    /**
     * The server closes the account after checking the password of the signed-in account.
     */
    private void deleteAccount() {
        // Checked before anything else, so no progress dialog appears without a connection.
        if (!NetworkUtil.isNetworkConnected()) {
            SystemUtils.showShortToast(activity, R.string.account_check_network_connect_et);
            return;
        }
        SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
        // Sends the stored username and password of the current account; the task reports back
        // through onResult.
        new DeleteAccountTask(AccountManager.getUsername(), AccountManager.getPassword(),
                new DeleteAccountTask.DeleteAccountCallback() {
                    @Override
                    public void onResult(int ret) {
                        // The progress dialog is hidden before the host check, so it closes even
                        // when the screen is going away. A result of 0 means the account was
                        // deleted; any other value only shows a toast.
                        SystemUtils.hideProgress();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (ret == 0) {
                            leaveAccount(true);
                        } else {
                            SystemUtils.showShortToast(activity, R.string.account_delete_failed_et);
                        }
                    }
                }).execute();
    }

    /**
     * Signs out: the saved token goes (so the next start shows the sign-in screen with the account
     * filled in), then the live session, push, devices and cache; every other screen is closed
     * and the sign-in screen opens, told when the account was deleted.
     */
    private void leaveAccount(boolean deleted) {
        // Local credentials are cleared first, then the session, the push registration, the device
        // list and the cache. The cache is cleaned in the background with the application context,
        // not the activity.
        AccountUtils.clearToken();
        AccountUtils.clearUserData();
        AccountManager.logout();
        UpnsManager.logout();
        DeviceManager.getInstance().clear();
        CacheCleaner.cleanCacheAsync(activity.getApplicationContext());
        // Screens listening for .close.activities close themselves; the host activity is finished
        // separately at the end.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(".close.activities"));

        Intent intent = new Intent(activity, DHLoginActivity.class);
        // The extra is set only after a deletion, so DHLoginActivity can tell a deletion from a
        // plain sign-out.
        if (deleted) {
            intent.putExtra(".DeleteAccountSuccess", true);
        }
        startActivity(intent);
        activity.finish();
    }
}
