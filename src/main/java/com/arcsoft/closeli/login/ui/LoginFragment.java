/*
 * Picks the account type and country in onCreate from the encrypted GeneralInfo preferences, or
 * fixes them in the phone-only build, and may start a token sign-in right away. The view then
 * restores the saved account, wires the clear, type switch, country, forgotten-password, register
 * and sign-in controls, and lays out the fields for the type through showAccountType. Each manual
 * sign-in saves the type and account before the request. Every result, manual or automatic,
 * reaches loginCallback through LoginResultHandler.
 */
package com.arcsoft.closeli.login.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.login.FragmentNavigator;
import com.arcsoft.closeli.login.country.CountryEntry;
import com.arcsoft.closeli.login.register.RegisterInputAccountFragment;
import com.arcsoft.closeli.login.session.CountryListFragment;
import com.arcsoft.closeli.login.session.CountryManager;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.account.LoginResultFragment;
import com.arcsoft.privarex.login.forget.ForgetPasswordFragment;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.request.LoginCallback;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.util.StringUtils;
import com.v2.clhttpclient.api.model.AccountInfo;

import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * The sign-in screen, the root of the login back stack ("TAG_LOGIN"). It signs in with a phone
 * number (with the chosen country code) or an e-mail and a password, signs in by itself with the
 * saved token when the app allows it, and opens registration, the forgotten-password screen and
 * the country list. Results go through LoginResultFragment, which opens the main screen with the
 * arguments this fragment was given.
 */
public class LoginFragment extends LoginResultFragment {

    /**
     * Account type used while none is saved in ".currentType": 0 phone number, 1 e-mail. The
     * register screen also passes it as the request code of the country list.
     */
    public static int defaultType = 0;

    private View countryArea;
    private TextView countryCodeText;
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView clearButton;
    private TextView anotherWayText;

    /**
     * 0 phone number, 1 e-mail; kept in GeneralInfo ".currentType".
     */
    private int currentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GeneralInfo holds the type, the chosen country's mark, the last account and the saved
        // account bean, all read in this class.
        EncryptedPreference pref = EncryptedPreference.open(activity, "GeneralInfo");
        // The phone-only build signs in with a phone number in the country the manager forces.
        if (AppConfig.useShortInterval) {
            // In this build the saved type and country are not read at all.
            currentType = 0;
        } else {
            // defaultType applies only until a type has been saved, e.g. by a sign-in or a type
            // switch.
            currentType = pref.getInt(".currentType", defaultType);
            // The country picked earlier is stored by its mark, e.g. "GB".
            String mark = pref.getString(".selectCountry", "");
            if (!TextUtils.isEmpty(mark)) {
                // The mark is looked up among the known countries and becomes the manager's
                // selected country, which showAccountType and login read later.
                CountryManager.getInstance().setSelectedCountry(CountryManager.getInstance().findCountryByLocale(mark));
            }
        }
        // Only on the first creation, so coming back from another screen neither repeats the
        // message nor signs in again.
        if (savedInstanceState == null) {
            showLogoutReason();
            // autoLogin may return without doing anything, and the screen then waits for input.
            autoLogin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // The top padding equals the status bar height, so the content starts below it.
        view.findViewById(R.id.rcl_root).setPadding(0, DisplayUtils.getStatusBarHeight(activity), 0, 0);

        countryArea = view.findViewById(R.id.cl_country_area);
        countryCodeText = (TextView) view.findViewById(R.id.tv_country_code);
        accountInput = (EditText) view.findViewById(R.id.et_input_account);
        passwordInput = (EditText) view.findViewById(R.id.et_input_password);
        clearButton = (ImageView) view.findViewById(R.id.iv_clear_account);
        anotherWayText = (TextView) view.findViewById(R.id.tv_login_by_another_way);
        Button loginButton = (Button) view.findViewById(R.id.btn_login);

        // The account last used for this type; switching the type removes it. When the view comes
        // back from another screen, the fields get what was typed before.
        String account = EncryptedPreference.open(activity, "GeneralInfo").getString(".LoginWith", "");
        accountInput.setText(account);
        // The clear button shows only while the field holds text, and the watcher below keeps it
        // in step.
        clearButton.setVisibility(TextUtils.isEmpty(account) ? View.GONE : View.VISIBLE);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides the button.
                accountInput.getText().clear();
            }
        });

        countryArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick is stored by the list itself; this view shows it when it comes back.
                FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity).getSupportFragmentManager(),
                        CountryListFragment.getCurrentEvents(), R.id.contentFrame, "TAG_COUNTRY_LIST");
            }
        });

        anotherWayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone to e-mail or back; the account typed for the old type is dropped.
                currentType = (currentType == 1) ? 0 : 1;
                // The switch toggles 1 to 0 and any other value to 1. It is saved at once, so the
                // next creation reads the new type and an empty account.
                EncryptedPreference.open(activity, "GeneralInfo")
                        .putInt(".currentType", currentType)
                        .remove(".LoginWith")
                        .commitChanges();
                accountInput.getText().clear();
                // Lays out the field again for the new type, e.g. switching from phone to e-mail
                // hides the country row.
                showAccountType();
            }
        });

        view.findViewById(R.id.tv_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity).getSupportFragmentManager(),
                        ForgetPasswordFragment.newInstance(accountArguments()), R.id.contentFrame, "TAG_FORGET_PASSWORD");
            }
        });

        view.findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity).getSupportFragmentManager(),
                        RegisterInputAccountFragment.newInstance(accountArguments()), R.id.contentFrame, "TAG_REGISTER_INPUT_ACCOUNT");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // Runs last, after every view is found, because it sets the input type, hint and
        // visibility of those views.
        showAccountType();
    }

    /**
     * Sets the account field and the country row up for the current type.
     */
    private void showAccountType() {
        if (currentType == 1) {
            // E-mail gets the e-mail text keyboard; the phone type below gets the phone keypad.
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            accountInput.setHint(R.string.login_input_email_hint);
            countryArea.setVisibility(View.GONE);
            anotherWayText.setText(R.string.login_by_phone);
        } else {
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            accountInput.setHint(R.string.login_input_phone_hint);
            CountryEntry country = CountryManager.getInstance().getSelectedCountry();
            if (country != null) {
                // Shows the dial code with a plus, e.g. code 44 as "+44"; with no selected country
                // the old text stays.
                countryCodeText.setText(String.format(Locale.getDefault(), "+%d", country.getCodeNumber()));
            }
            // The phone-only build has a fixed country, so there is nothing to pick.
            countryArea.setVisibility(AppConfig.useShortInterval ? View.GONE : View.VISIBLE);
            anotherWayText.setText(R.string.login_by_email);
        }
        // In the phone-only build the switch to e-mail is hidden too, so currentType stays 0
        // there.
        anotherWayText.setVisibility(AppConfig.useShortInterval ? View.GONE : View.VISIBLE);
    }

    /**
     * The arguments the register and forgotten-password screens start from: the type and the
     * account typed here.
     */
    private Bundle accountArguments() {
        Bundle bundle = new Bundle();
        bundle.putInt(".currentType", currentType);
        // Trimmed the same way as in login, so the account handed on matches what sign-in would
        // send.
        bundle.putString(".account", accountInput.getText().toString().trim());
        return bundle;
    }

    private void login() {
        // A click that arrives after the fragment left its activity is skipped, since getString
        // below needs the fragment attached.
        if (!isAdded()) {
            return;
        }
        SystemUtils.hideKeyboard(activity, passwordInput);
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // The account was trimmed above, and the message for an empty one names e-mail or phone
        // according to the type.
        if (StringUtils.isBlank(account)) {
            showDialog(getString(R.string.common_uh_oh),
                    getString(currentType == 1 ? R.string.login_blank_email_ed : R.string.login_username_blank_ed));
            return;
        }
        // The password is not trimmed, so one made only of spaces passes this check and is sent.
        if (TextUtils.isEmpty(password)) {
            showDialog(getString(R.string.common_uh_oh), getString(R.string.login_password_blank_ed));
            return;
        }
        if (!NetworkUtil.isNetworkConnected()) {
            loginCallback.onRegisterNeeded();
            return;
        }
        // Saved before the request, so the type and account are kept even when the sign-in fails.
        EncryptedPreference.open(activity, "GeneralInfo")
                .putInt(".currentType", currentType)
                .putString(".LoginWith", account)
                .commitChanges();
        SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
        // A phone number goes with the code of the chosen country, an e-mail without one (-1).
        int countryCode = (currentType == 0) ? CountryManager.getInstance().getSelectedCountryCode() : -1;
        // The token is null: a typed password signs in without any saved token.
        AccountManager.login(account, password, null, countryCode, new LoginResultHandler(account, password));
    }

    /**
     * Signs in again with the saved token (".account_bean"), as the app's flag allows. An account
     * saved without a token (after signing out, a password change or a removed account) waits for
     * the user instead.
     */
    private void autoLogin() {
        if (!AppConfig.autoLogin) {
            return;
        }
        AccountInfo saved = EncryptedPreference.open(activity, "GeneralInfo").getObject(".account_bean", AccountInfo.class);
        if (saved == null || TextUtils.isEmpty(saved.getToken())) {
            return;
        }
        AccountManager.restoreAccount(activity);
        SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
        // This form takes the saved token and no country code, unlike the manual sign-in.
        AccountManager.login(saved.getAccount(), saved.getPassword(), saved.getToken(),
                new LoginResultHandler(saved.getAccount(), saved.getPassword()));
    }

    /**
     * Why the user is back on this screen, when the screen that sent them here says so.
     */
    private void showLogoutReason() {
        // The arguments come from the screen that opened this one; without them there is nothing
        // to show.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // A password change wins when both flags are set, so only one dialog is shown.
        if (args.getBoolean(".passwordchanged", false)) {
            showDialog(getString(R.string.common_info_title), getString(R.string.login_password_changed_ed));
        } else if (args.getBoolean(".DeleteAccountSuccess", false)) {
            showDialog(getString(R.string.common_info_title), getString(R.string.account_delete_success));
        }
    }

    /**
     * Hands every sign-in result to LoginResultFragment. A failed sign-in leaves the live account
     * empty, so for 10011 (not activated) the account and password are put in first: the
     * activation dialog sends the mail to that account and the confirm screen signs in with them.
     */
    private class LoginResultHandler implements LoginCallback {
        /**
         * Captured when the request starts, because the result for 10011 does not bring them back.
         */
        private final String account;
        private final String password;

        LoginResultHandler(String account, String password) {
            this.account = account;
            this.password = password;
        }

        @Override
        public void onLoginResult(int result, AccountInfo info) {
            // Any other code passes the result object through unchanged.
            if (result == 10011) {
                info.setAccount(account);
                info.setPassword(password);
            }
            // With no loginCallback set, the result is dropped.
            if (loginCallback != null) {
                loginCallback.onLoginResult(result, info);
            }
        }
    }
}
