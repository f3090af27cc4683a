/*
 * Reads the account, type and check code from the arguments, then lets the user type the password
 * twice. Next checks that the two entries match and meet the password rule before anything is
 * sent. Registration and reset share the progress dialog shown in submit, and each callback hides
 * it. Results go back through the base fragment's loginCallback, except a new e-mail account,
 * which moves on to the confirm-email screen, and a new phone account, which is signed in straight
 * away.
 */
package com.arcsoft.closeli.login.arguments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.login.FragmentNavigator;
import com.arcsoft.closeli.login.session.CountryManager;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.account.LoginResultFragment;
import com.arcsoft.privarex.login.email.ConfirmEmailFragment;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.request.LoginCallback;
import com.arcsoft.privarex.request.RegisterAccountTask;
import com.arcsoft.privarex.request.ResetPasswordTask;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.RegexUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;

import tosee.tocoding.com.en.R;

/**
 * Sets the password: for a new account (".inputVerificationType" 1) or as the new password of a
 * forgotten one (2). The arguments carry ".account", ".currentType" (0 phone number, 1 e-mail) and,
 * for a phone number, the check code in ".registerVerificationCode".
 */
public class InputPasswordFragment extends LoginResultFragment {

    private EditText passwordInput;
    private EditText confirmInput;
    private Button nextButton;

    /**
     * These are set from the arguments in initViews and read later by the request callbacks.
     */
    private String account;
    private String verificationCode;
    /**
     * The type (0 phone number, 1 e-mail) picks which register request is sent and what follows a
     * successful register.
     */
    private int currentType;
    private int inputVerificationType;

    public static InputPasswordFragment newInstance(Bundle bundle) {
        InputPasswordFragment fragment = new InputPasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_password, container, false);
        initViews(view, getArguments());
        return view;
    }

    private void initViews(View view, Bundle bundle) {
        view.findViewById(R.id.rcl_root).setPadding(0, DisplayUtils.getStatusBarHeight(activity), 0, 0);
        // Missing strings default to empty, so an e-mail account carries an empty check code.
        account = bundle.getString(".account", "");
        verificationCode = bundle.getString(".registerVerificationCode", "");
        currentType = bundle.getInt(".currentType");
        inputVerificationType = bundle.getInt(".inputVerificationType");
        // Any other value stops here with an exception, including a missing one, which getInt
        // reads as 0.
        if (inputVerificationType != 1 && inputVerificationType != 2) {
            throw new RuntimeException("InputPasswordFragment init:the type is undefined");
        }

        TextView titleText = (TextView) view.findViewById(R.id.tv_input_password_title);
        // 1 is registration; 2, the only other value left, is the reset.
        titleText.setText(inputVerificationType == 1 ? R.string.register_set_password : R.string.forget_password_reset_pw_et);

        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops one entry of the back stack, returning to the previous screen rather
                // than leaving the flow.
                SystemUtils.hideKeyboard(activity, passwordInput);
                ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
            }
        });

        passwordInput = (EditText) view.findViewById(R.id.et_input_password);
        confirmInput = (EditText) view.findViewById(R.id.et_confirm_password);
        nextButton = (Button) view.findViewById(R.id.btn_next);

        // Next is usable once both fields hold something; the checks run on the click.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText().toString())
                        && !TextUtils.isEmpty(confirmInput.getText().toString()));
            }
        };
        passwordInput.addTextChangedListener(watcher);
        confirmInput.addTextChangedListener(watcher);
        // Starts disabled, because the watcher runs only on a change and not for the initial text.
        nextButton.setEnabled(false);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // A click that arrives after the fragment was detached does nothing, since getString below
        // needs the fragment attached.
        if (!isAdded()) {
            return;
        }
        SystemUtils.hideKeyboard(activity, passwordInput);
        String password = passwordInput.getText().toString();
        // The two entries are compared exactly, spaces included; nothing is trimmed.
        if (!password.equals(confirmInput.getText().toString())) {
            MessageUtils.showAlert(activity, getString(R.string.change_pw_not_match_et));
            return;
        }
        // The rule, e.g. 6 to 26 characters with a digit, a lower and an upper case letter.
        if (!RegexUtils.isValidPassword(password)) {
            // The message is filled with the rule's minimum and maximum lengths, in that order.
            MessageUtils.showAlert(activity, String.format(getString(R.string.register_pw_not_match_reg_ed),
                    RegexUtils.getMinPasswordLength(), RegexUtils.getMaxPasswordLength()));
            return;
        }
        // Without a network nothing is sent, and loginCallback decides what happens next.
        if (!NetworkUtil.isNetworkConnected()) {
            loginCallback.onRegisterNeeded();
            return;
        }
        // The progress dialog stays up until the callback of the request below hides it.
        SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
        if (inputVerificationType == 1) {
            register(password);
        } else {
            resetPassword(password);
        }
    }

    private void register(final String password) {
        RegisterAccountTask.RegisterCallback callback = new RegisterAccountTask.RegisterCallback() {
            @Override
            public void onRegistered(int result, AccountInfo accountInfo) {
                // The dialog is hidden first, so it does not stay up even when the fragment no
                // longer has an activity.
                SystemUtils.hideProgress();
                // When the fragment no longer has an activity, nothing else runs.
                if (activity == null) {
                    return;
                }
                // A non-zero result is a failure and is handed over with its code and account
                // info.
                if (result != 0) {
                    if (loginCallback != null) {
                        loginCallback.onAccountResult(result, accountInfo);
                    }
                } else if (currentType == 1) {
                    // An e-mail account is activated from the mail; the confirm screen signs in
                    // once the user has done so.
                    Bundle bundle = new Bundle();
                    bundle.putString(".account", account);
                    // The password is passed on so the confirm screen can sign in without asking
                    // for it again.
                    bundle.putString(".password", password);
                    FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity).getSupportFragmentManager(),
                            ConfirmEmailFragment.newInstance(bundle), R.id.contentFrame, "TAG_REGISTER_CONFIRM_EMAIL");
                } else {
                    // A phone number is activated by its check code, so the new account signs in.
                    SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
                    // Progress was hidden at the top of this callback, so it is shown again for
                    // the sign-in. That sign-in sends no token and uses the same selected country
                    // code as the register request.
                    AccountManager.login(account, password, null, CountryManager.getInstance().getSelectedCountryCode(),
                            new LoginCallback() {
                                @Override
                                public void onLoginResult(int resultCode, AccountInfo info) {
                                    if (loginCallback != null) {
                                        loginCallback.onLoginResult(resultCode, info);
                                    }
                                }
                            });
                }
            }
        };
        if (currentType == 1) {
            // The e-mail request carries neither the check code nor a country code; the phone
            // request below carries both.
            AccountManager.register(account, password, 0, -1, callback);
        } else {
            AccountManager.register(account, password, verificationCode, 0,
                    CountryManager.getInstance().getSelectedCountryCode(), callback);
        }
    }

    /**
     * The phone-only build on the secure channel asked the SMB backend for the code, so the SMB
     * backend resets the password; otherwise the cloud resets it with the check code.
     */
    private void resetPassword(String password) {
        if (AppConfig.useShortInterval && AppConfig.useSecureChannel) {
            // The SMB request gets the account, the new password and the check code, and its
            // result code (or -1 when no result came) goes to onStatusChanged.
            CloudApiManager.getInstance().smbRequestWithThree(account, password, verificationCode,
                    new ResultCallback<SMBRequestResult>() {
                        @Override
                        public void onResult(SMBRequestResult result) {
                            SystemUtils.hideProgress();
                            if (loginCallback != null) {
                                loginCallback.onStatusChanged(result != null ? result.getCode() : -1);
                            }
                        }
                    });
        } else {
            // The argument order differs from the SMB call: here the check code comes before the
            // password.
            AccountManager.resetPassword(account, verificationCode, password,
                    CountryManager.getInstance().getSelectedCountryCode(),
                    new ResetPasswordTask.ResetPasswordCallback() {
                        @Override
                        public void onResult(int result) {
                            SystemUtils.hideProgress();
                            if (loginCallback != null) {
                                // Both reset paths report a plain code through onStatusChanged, so
                                // the base fragment handles them the same way.
                                loginCallback.onStatusChanged(result);
                            }
                        }
                    });
        }
    }
}
