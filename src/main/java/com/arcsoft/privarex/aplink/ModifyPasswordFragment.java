/*
 * Changes the password of one saved access-point camera, identified by the ".src" argument. Three
 * fields are filtered as the user types, and each can be shown or hidden with its own checkbox.
 * Pressing modify validates the input and looks the device up in AppDeviceStore. It then asks
 * ApDeviceManager to change the password with that device's keys and relay address. On success,
 * the new password is saved to the store and the screen closes; on failure, a toast is shown.
 */
package com.arcsoft.privarex.aplink;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.RegexUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.v2.clsdk.apdevice.ApDeviceManager;

import tosee.tocoding.com.en.R;

public class ModifyPasswordFragment extends BaseFragment {

    private String deviceId;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_device_ap_modify_pwd, container, false);
        if (getArguments() != null) {
            deviceId = getArguments().getString(".src");
        }

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        // Closes the soft keyboard whenever the screen pauses; the call passes oldPasswordEdit.
        SystemUtils.hideKeyboard(getActivity(), oldPasswordEdit);
        super.onPause();
    }

    private void initViews(View rootView) {
        oldPasswordEdit = ((EditText) rootView.findViewById(R.id.device_name_edit_etwbl_new_name));
        newPasswordEdit = ((EditText) rootView.findViewById(R.id.device_name_edit_etwbl_new_name1));
        confirmPasswordEdit = ((EditText) rootView.findViewById(R.id.device_name_edit_etwbl_new_name2));
        oldPasswordEdit.addTextChangedListener(new PasswordTextWatcher(oldPasswordEdit));
        newPasswordEdit.addTextChangedListener(new PasswordTextWatcher(newPasswordEdit));
        confirmPasswordEdit.addTextChangedListener(new PasswordTextWatcher(confirmPasswordEdit));
        ((CheckBox) rootView.findViewById(R.id.iv_show_password)).setOnCheckedChangeListener(passwordVisibilityListener);
        ((CheckBox) rootView.findViewById(R.id.iv_show_password1)).setOnCheckedChangeListener(passwordVisibilityListener);
        ((CheckBox) rootView.findViewById(R.id.iv_show_password2)).setOnCheckedChangeListener(passwordVisibilityListener);

        // Action
        rootView.findViewById(R.id.btnModify).setOnClickListener(view -> {
            // All three fields are trimmed, so a password of only spaces counts as empty.
            String oldPassword = oldPasswordEdit.getText().toString().trim();
            String newPassword = newPasswordEdit.getText().toString().trim();
            String newPasswordConfirm = confirmPasswordEdit.getText().toString().trim();

            if (TextUtils.isEmpty(oldPassword)) {
                SystemUtils.showShortToast(getActivity(), getString(R.string.change_pw_old_pw_empty_et));
                return;
            }
            if (TextUtils.isEmpty(newPassword)) {
                SystemUtils.showShortToast(getActivity(), getString(R.string.change_pw_new_pw_empty_et));
                return;
            }
            // An empty confirm field shows the same mismatch message as a real mismatch.
            if (TextUtils.isEmpty(newPasswordConfirm)) {
                SystemUtils.showShortToast(getActivity(), getString(R.string.change_pw_not_match_et));
                return;
            }
            if (!newPassword.equals(newPasswordConfirm)) {
                SystemUtils.showShortToast(getActivity(), getString(R.string.change_pw_not_match_et));
                return;
            }
            // A new password under 6 characters is rejected. For example, "abc12" (5 characters)
            // shows the alert and sends no request. The alert text is formatted with 6 and 10.
            if (newPassword.length() < 6) {
                MessageUtils.showAlert(getActivity(),
                        String.format(getString(R.string.ap_wrong_pw_length_ed),6,10));
                return;
            }
            // Lookup is by the argument's srcId in the store's in-memory list. If no match is
            // found, the click does nothing.
            final CameraApDeviceItem item = AppDeviceStore.getInstance().getDevice(deviceId);
            if (item == null) {
                return;
            }

            ApDeviceManager.getInstance().changePassword(oldPassword, newPasswordConfirm, item.getApIv2(), item.getApKey2(), item.getRelayServerHost(), item.getRelayServerPort(), result -> {
                if (result != null && result.getCode() == 0) {
                    if (getActivity() != null) {
                        // Stores the new password only after the device reports code 0 and the
                        // fragment is still attached.
                        AppDeviceStore.getInstance().updatePassword(item.getSrcId(), newPasswordConfirm);

                        // Finish
                        SystemUtils.showShortToast(getActivity(), getString(R.string.change_pw_success));
                        getActivity().finish();
                    }
                } else {
                    if (getActivity() != null) {
                        SystemUtils.showShortToast(getActivity(), getString(R.string.change_pw_failed_et));
                    }
                }
            });

        });

    }

    /**
     * One listener serves all three checkboxes and picks the field by the checkbox id. Checked
     * shows the text as a visible password; unchecked masks it again.
     */
    CompoundButton.OnCheckedChangeListener passwordVisibilityListener = (buttonView, isChecked) -> {

        EditText editText = getEditTextById(buttonView.getId());
        if (isChecked) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);

        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

    };

    private EditText getEditTextById(int id) {
        switch (id) {
            case R.id.iv_show_password1:
                return newPasswordEdit;
            case R.id.iv_show_password2:
                return confirmPasswordEdit;
            case R.id.iv_show_password:
            // Any unknown id falls through to the old-password field.
            default:
                return oldPasswordEdit;
        }
    }

    /**
     * After each edit, checks the character just before the cursor and deletes it if it is not
     * allowed.
     */
    class PasswordTextWatcher implements TextWatcher {

        private EditText editText;

        public PasswordTextWatcher(EditText editView) {
            this.editText = editView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                // errXY is the index before the cursor, or 0 when the cursor is at the start. For
                // example, typing a space into "ab" leaves the cursor at 3, so errXY is 2 and the
                // space is removed.
                int errXY = 0;
                if (editText.getSelectionStart() >= 1) {
                    errXY = editText.getSelectionStart() - 1;
                }
                char ch = s.charAt(errXY);
                // The multibyte test scans the whole text, but only the character at errXY is
                // deleted. Deleting changes the Editable, which runs afterTextChanged again and
                // re-checks the shorter text.
                if (RegexUtils.hasMultibyteChars(s.toString())) {
                    SystemUtils.showShortToast(getActivity(), getResources().getString(R.string.register_invalid_multi_bytes_et));
                    s.delete(errXY, errXY + 1); // 删除
                    return;
                }
                if (!RegexUtils.isNotSpace(ch)) {
                    SystemUtils.showShortToast(getActivity(), getResources().getString(R.string.register_invalid_pw_symbol_et));
                    s.delete(errXY, errXY + 1);
                    return;
                }
                if (RegexUtils.isWideChar(ch)) {
                    SystemUtils.showShortToast(getActivity(), getResources().getString(R.string.register_invalid_chinese_et));
                    s.delete(errXY, errXY + 1);
                    return;
                }
            }
        }
    }

}
