/*
 * Binds one Wi-Fi list entry to the connect dialog's views. The constructor finds the views, fills
 * in the signal and security text and wires the show-password box. After that, the dialog owner
 * switches what is shown with showConnecting and hidePasswordViews, and reads the outcome through
 * the check methods, getWifiInfo and getPassword. Which groups are visible is the shared state:
 * the password check and the focus choice both read it, so call them after the groups have been
 * shown or hidden.
 */
package com.arcsoft.closeli.discovery;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.data.WifiListItem;

import tosee.tocoding.com.en.R;

/**
 * Fills and reads the views of the Wi-Fi connect dialog (layout wifi_connect_dlg) for one network
 * of the list. The network name can be typed only for the "other network" entry, whose SSID is
 * empty.
 */
public class WifiDialogController {
    private final WifiListItem wifiItem;
    private final View ssidGroup;
    private final EditText ssidEdit;
    private final View passwordGroup;
    private final EditText passwordEdit;
    private final View connectingGroup;

    public WifiDialogController(Context context, View dialogView, WifiListItem wifiItem) {
        this.wifiItem = wifiItem;
        ssidGroup = dialogView.findViewById(R.id.wifi_dlg_ll_ssid);
        ssidEdit = (EditText) dialogView.findViewById(R.id.wifi_dlg_et_ssid);
        passwordGroup = dialogView.findViewById(R.id.wifi_dlg_ll_password);
        passwordEdit = (EditText) dialogView.findViewById(R.id.wifi_dlg_et_password);
        connectingGroup = dialogView.findViewById(R.id.wifi_dlg_ll_connecting);

        ((TextView) dialogView.findViewById(R.id.wifi_dlg_tv_signal)).setText(wifiItem.getSignalText());
        ((TextView) dialogView.findViewById(R.id.wifi_dlg_tv_security)).setText(wifiItem.getAuthType());
        // The name field starts visible only for an entry with an empty SSID. For a named network
        // it is gone from the start.
        ssidGroup.setVisibility(TextUtils.isEmpty(wifiItem.getSsid()) ? View.VISIBLE : View.GONE);

        ((CheckBox) dialogView.findViewById(R.id.wifi_dlg_cb_show_password)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Toggling swaps the input type between visible and masked password text.
                        // Changing the input type can move the cursor, so setSelection puts it
                        // back at the end of the typed text.
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
                                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                        passwordEdit.setSelection(passwordEdit.length());
                    }
                });
    }

    /**
     * Shows the connecting row in place of the name and password fields, or the other way round.
     */
    public void showConnecting(boolean show) {
        connectingGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        // After connecting, the name group comes back only for an unnamed entry, the same rule the
        // constructor applies.
        ssidGroup.setVisibility(!show && TextUtils.isEmpty(wifiItem.getSsid()) ? View.VISIBLE : View.GONE);
        passwordGroup.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * For an open network, which needs no password.
     */
    public void hidePasswordViews() {
        passwordGroup.setVisibility(View.GONE);
    }

    /**
     * True when the network has no name: the list entry has none and none was typed.
     */
    public boolean isSsidEmpty() {
        // A name typed as only spaces counts as empty, because getTypedSsid trims it.
        return TextUtils.isEmpty(wifiItem.getSsid()) && TextUtils.isEmpty(getTypedSsid());
    }

    /**
     * Despite the name, true when the password can be used: no password is asked for, or a WPA
     * passphrase of 8 to 63 characters, or any non-empty key for other secured networks.
     */
    public boolean isPasswordInvalid() {
        // A hidden password group, after hidePasswordViews or showConnecting(true), leaves nothing
        // to check.
        if (passwordGroup.getVisibility() != View.VISIBLE) {
            return true;
        }
        int length = getPassword().length();
        // This is a substring test on the auth text. For WPA, a 7-character passphrase gives
        // false, 8 or 63 give true, and 64 gives false. A secured network without WPA in its auth
        // text accepts a single character.
        if (wifiItem.getAuthType().contains("WPA")) {
            return length >= 8 && length <= 63;
        }
        return length > 0;
    }

    /**
     * Puts the focus on the first field to type in, once the dialog is shown.
     */
    public void touchEditFields() {
        if (ssidGroup.getVisibility() == View.VISIBLE) {
            ssidEdit.requestFocus();
        } else if (passwordGroup.getVisibility() == View.VISIBLE) {
            passwordEdit.requestFocus();
        }
    }

    /**
     * The network of the dialog; for the "other network" entry the typed name is stored in it
     * first, so the request sends that name.
     */
    public WifiListItem getWifiInfo() {
        // Writes the typed name into the entry's ssid field. The caller gets the entry object
        // itself, changed, not a new one.
        if (TextUtils.isEmpty(wifiItem.getSsid())) {
            wifiItem.ssid = getTypedSsid();
        }
        return wifiItem;
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    private String getTypedSsid() {
        // Trimmed, so spaces at either end of the typed name are never sent as part of it.
        return ssidEdit.getText().toString().trim();
    }
}
