/*
 * Registration screen where the user types a phone number or an email address. initViews reads the
 * mode (0 phone, 1 email) and any prefilled account from the arguments, wires the shared widgets
 * and builds the terms text. It then calls presenter.start, which calls back into onLoginSuccess
 * or onLoginCancelled to set up the mode's next-button handler. Phone numbers go to
 * AccountManager.requestCheckCode, and SendCodeCallback opens the verification-code screen when
 * the result is 0. In the onLoginCancelled path an email skips the code request and goes straight
 * to password entry.
 */
package com.arcsoft.closeli.login.register;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.util.StringUtils;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.account.LoginResultFragment;
import com.arcsoft.closeli.login.FragmentNavigator;
import com.arcsoft.closeli.login.arguments.InputPasswordFragment;
import com.arcsoft.closeli.login.country.CountryEntry;
import com.arcsoft.closeli.login.session.CountryListFragment;
import com.arcsoft.closeli.login.session.CountryManager;
import com.arcsoft.closeli.login.ui.LoginFragment;
import com.arcsoft.closeli.login.verification.CountdownTimer;
import com.arcsoft.closeli.login.verification.VerificationCodeFragment;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.request.CheckCodeTask;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.closeli.utils.WebIntentFactory;
import com.arcsoft.closeli.widget.ClickableLinkSpan;
import com.arcsoft.closeli.widget.ResizeConstraintLayout;

import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * Implements View2 so the presenter can pick the screen mode through onLoginSuccess or
 * onLoginCancelled; activity and loginCallback are not declared here and come from the superclass.
 */
public class RegisterInputAccountFragment extends LoginResultFragment implements RegisterContract.View2 {

    /**
     * Set twice during initViews: the presenter constructor calls accept, then the constructor
     * result is assigned, and both are the same object.
     */
    private RegisterContract.Presenter presenter;

    //View
    private ImageView backButton;
    private ImageView clearButton;
    private TextView tipsText;
    private TextView countryCodeText;
    private TextView anotherWayText;
    private TextView inputTitleText;
    /**
     * Container for the country code picker; it is shown only in phone mode of onLoginCancelled.
     */
    private View     countryArea;
    private EditText accountInput;
    private Button   nextButton;
    private ImageView downArrow;
    private com.arcsoft.closeli.widget.ResizeConstraintLayout rootLayout;

    //Data
    private CountryEntry currentCountry;
    /**
     * 0 means phone number and 1 means email; any other argument value makes initViews throw, and
     * the another-way link can switch it to 1 at runtime.
     */
    private int   currentType;
    /**
     * Starts as the ".account" argument and is overwritten with the input text when next is
     * clicked.
     */
    private String account;

    /**
     * The bundle must carry ".currentType" as 0 or 1; the next handler in onLoginCancelled later
     * writes into this same bundle.
     */
    public static RegisterInputAccountFragment newInstance(Bundle bundle) {
        RegisterInputAccountFragment fragment = new RegisterInputAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_register_input_account,container,false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        View root_layout = view.findViewById(R.id.rcl_root);
        // Pads the root by the status bar height so the content starts below the status bar.
        root_layout.setPadding(0,
                DisplayUtils.getStatusBarHeight((Context)getActivity()),
                0,0
        );
        // Arguments must be set, as newInstance does; a missing key reads as 0, which selects
        // phone mode.
        currentType = getArguments().getInt(".currentType");

        // 0: phone number, 1: email
        if (currentType != 1 && currentType != 0){
            // For example, a type of 2 stops view creation here instead of leaving the screen half
            // configured.
            throw new RuntimeException("LoginFragment type: the type is undefined");
        }

        // Defaults to an empty string, so the input starts empty and next starts disabled.
        account = getArguments().getString(".account", "");

        // May be null; both flows check before use.
        currentCountry = CountryManager.getInstance().getSelectedCountry();
        // The constructor calls accept on this fragment, so presenter is already set before this
        // assignment.
        presenter = new RegisterInputAccountPresenter(this);
        rootLayout = (ResizeConstraintLayout) view.findViewById(R.id.rcl_root);
        rootLayout.setOnResizeListener(this);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        accountInput = (EditText)view.findViewById(R.id.et_input_account);
        accountInput.setText(account);
        clearButton = (ImageView)view.findViewById(R.id.iv_clear_account);
        countryArea = view.findViewById(R.id.cl_country_area);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        // The watcher only reacts to later edits, so the initial enabled state has to be derived
        // from the prefill here.
        nextButton.setEnabled(!TextUtils.isEmpty(account));

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((FragmentActivity)activity).getSupportFragmentManager().popBackStack();
                SystemUtils.hideKeyboard(activity, accountInput);
            }
        });

        countryCodeText = (TextView) view.findViewById(R.id.tv_country_code);
        clearButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher, which hides this clear button and disables
                // next.
                accountInput.getText().clear();
            }
        });

        // Same reason as the next button: the watcher does not run for the prefilled text, so
        // initial visibility is set by hand.
        clearButton.setVisibility(TextUtils.isEmpty(account) ? View.GONE : View.VISIBLE);

        downArrow = (ImageView)view.findViewById(R.id.iv_down);

        TextWatcher btn_watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = accountInput.getText().toString();
                clearButton.setVisibility(TextUtils.isEmpty(account) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, even a space, enables next; whitespace-only input is rejected
                // later by the isBlank checks in the click handlers.
                nextButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        };

        accountInput.addTextChangedListener(btn_watcher);

        this.downArrow = (ImageView) view.findViewById(R.id.iv_down);
        anotherWayText = (TextView) view.findViewById(R.id.tv_register_by_another_way);
        inputTitleText = (TextView) view.findViewById(R.id.tv_register_input_account);
        tipsText = (TextView) view.findViewById(R.id.tv_register_tips);

        // One flag picks between a single EULA link and separate EULA and privacy-policy links.
        if (AppConfig.useSingleTermsLink) {
            final String xr_tips = getString(R.string.register_xr_tip2);
            // Builds the text as tip1, a newline and a space, then the link text; the span below
            // covers the link text's first occurrence.
            final String all_tips = getString(R.string.register_tip1) + "\n " + xr_tips;
            SpannableString spannableString = new SpannableString(all_tips);
            // The span runs from indexOf(xr_tips) to that index plus its length, so if tip1
            // already contains the same words the link lands on them instead.
            spannableString.setSpan(
                    new ClickableLinkSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(WebIntentFactory.createEulaIntent(activity));
                        }
                    }),
                    all_tips.indexOf(xr_tips), all_tips.indexOf(xr_tips) + xr_tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tipsText.setText(spannableString);
        } else {
            // Joins four strings; tip2 becomes the EULA link, tip4 the privacy-policy link, and
            // tip3 stays plain text between them.
            final String all_tips = getString(R.string.register_tip1) + "\n " + getString(R.string.register_tip2) + " " + getString(R.string.resister_tip3)+ " " + getString(R.string.register_tip4);
            SpannableString spannableString = new SpannableString(all_tips);
            spannableString.setSpan(
                    new ClickableLinkSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(WebIntentFactory.createEulaIntent(activity));
                        }
                    }),
                    all_tips.indexOf(getString(R.string.register_tip2)), all_tips.indexOf(getString(R.string.register_tip2)) + getString(R.string.register_tip2).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Same span rule as the EULA link: the first occurrence of tip4 in the joined text
            // gets the privacy-policy span.
            spannableString.setSpan(
                    new ClickableLinkSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(WebIntentFactory.createPrivacyPolicyIntent(activity));
                        }
                    }),
                    all_tips.indexOf(getString(R.string.register_tip4)), all_tips.indexOf(getString(R.string.register_tip4)) + getString(R.string.register_tip4).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tipsText.setText(spannableString);
        }

        // ClickableSpan clicks reach their handlers only with LinkMovementMethod; the transparent
        // highlight removes the press colour.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());
        tipsText.setHighlightColor(Color.TRANSPARENT);
        // Must run last, because the mode callbacks it triggers use every view looked up above.
        presenter.start();
    }

    /**
     * Phone-only mode chosen when AppConfig.useShortInterval is set; it hides the country code
     * text, the another-way link and the arrow, and uses currentCountry for the request.
     */
    @Override
    public void onLoginSuccess() {

        anotherWayText.setVisibility(View.GONE);
        downArrow.setVisibility(View.GONE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can still arrive after the fragment is detached, and getString below
                // needs it attached.
                if (!isAdded()) {
                    return;
                }
                account=accountInput.getText().toString();
                SystemUtils.hideKeyboard(activity, accountInput);
                // Rejects empty or whitespace-only input with an alert before any rate or country
                // check.
                if (StringUtils.isBlank(account)) {

                    MessageUtils.showAlert(activity, getString(R.string.login_invalid_name_ed));
                    return;
                }

                // The request uses the trimmed text, while the resend check below uses account as
                // typed.
                String accounts = accountInput.getText().toString().trim();

                // CountdownTimer refuses a new code for an account that was sent one too recently.
                if (!CountdownTimer.getInstance().canResend(account)) {
                    MessageUtils.showAlert(activity, getString(R.string.register_send_check_code_frequently_ed));
                    return;
                }
                // currentCountry may be null from CountryManager, and getCodeNumber would fail on
                // it.
                if (currentCountry == null) {
                    MessageUtils.showAlert(activity, getString(R.string.country_not_support));
                    return;
                }
                SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
                // The progress dialog shown above is hidden in SendCodeCallback.onCodeResult
                // whatever the result.
                AccountManager.requestCheckCode(accounts,null , 1, currentCountry.getCodeNumber(), new SendCodeCallback());
            }
        });

        countryCodeText.setVisibility(View.GONE);
        accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Mode chosen when AppConfig.useShortInterval is off; it lays out the screen for currentType
     * and installs the next handler that branches between email and phone.
     */
    @Override
    public void onLoginCancelled() {


        boolean typeIsEmail = (currentType == 1);

        if (typeIsEmail) {
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            accountInput.setHint(R.string.login_input_email_hint);
            // Email needs no country code or alternative route, so both are hidden.
            countryArea.setVisibility(View.GONE);
            anotherWayText.setVisibility(View.GONE);
        } else {
            if (currentCountry != null) {
                // For example, a code of 86 shows as "+86"; with no selected country the text is
                // left as it is.
                countryCodeText.setText(String.format(Locale.getDefault(), "+%d", currentCountry.getCodeNumber()));
            }
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            accountInput.setHint(R.string.login_input_phone_hint);
            countryArea.setVisibility(View.VISIBLE);
            anotherWayText.setVisibility(View.VISIBLE);
        }

        // 0 shows the phone-number title; 1 reuses the email hint string as the title.
        inputTitleText.setText((currentType == 0) ?
                R.string.register_input_phone_number : R.string.login_input_email_hint);

        // Only reachable in phone mode, because the email branch hides countryArea.
        countryArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CountryListFragment().setTargetFragment(
                        RegisterInputAccountFragment.this,
                        LoginFragment.defaultType);
                FragmentNavigator.replaceWithSlideAnim(((FragmentActivity)activity).getSupportFragmentManager(),
                        CountryListFragment.getCurrentEvents(),
                        R.id.contentFrame, "TAG_COUNTRY_LIST");
            }
        });

        anotherWayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to email, stores the choice under "GeneralInfo" and drops ".LoginWith",
                // then reruns presenter.start so the layout and listeners are set up again for
                // email.
                currentType = 1;
                EncryptedPreference.open(activity, "GeneralInfo")
                        .putInt(".currentType", currentType)
                        .remove(".LoginWith")
                        .commitChanges();
                presenter.start();
            }
        });

        // Replaces any next listener set earlier, so rerunning start after a mode switch leaves
        // only the handler for the current mode.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }

                SystemUtils.hideKeyboard(activity,accountInput);

                if (StringUtils.isBlank(accountInput.getText().toString())) {
                    MessageUtils.showAlert(activity, getString( R.string.register_invalid_email_ed));
                    return;
                }
                // Stored untrimmed, so the password step and the check-code request receive the
                // text as typed.
                account = accountInput.getText().toString();

                // Writes into this fragment's own argument bundle, and the same object is passed
                // on to InputPasswordFragment.
                Bundle bundle = getArguments();
                bundle.putString(".account", account);
                bundle.putInt(".inputVerificationType", 1);
                bundle.putInt(".currentType", currentType);
                // Email registration goes straight to password entry with no check-code request.
                if (currentType==1){
                    FragmentNavigator.replaceWithSlideAnim(((FragmentActivity)activity).getSupportFragmentManager(),
                            InputPasswordFragment.newInstance(bundle),
                            R.id.contentFrame, "TAG_REGISTER_INPUT_PASSWORD");
                    return;
                }
                // Phone registration needs the selected country to be listed; otherwise
                // loginCallback gets a country-not-supported message.
                if (CountryManager.getInstance().isSelectedListed()) {

                    // Offline, control goes to loginCallback.onRegisterNeeded and no code is
                    // requested.
                    if (!NetworkUtil.isNetworkConnected()) {
                        loginCallback.onRegisterNeeded();
                        return;
                    }

                    if (!CountdownTimer.getInstance().canResend(account)) {
                        MessageUtils.showAlert(activity, getString(R.string.register_send_check_code_frequently_ed));
                        return;
                    }

                    SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
                    // Unlike onLoginSuccess, the country code comes from CountryManager's current
                    // selection, not from currentCountry read in initViews.
                    AccountManager.requestCheckCode(account,null, 1, CountryManager.getInstance().getSelectedCountryCode(), new SendCodeCallback());

                } else {
                    loginCallback.onAccountInput(getString(R.string.common_careful) , getString(R.string.country_not_support));
                }
            }
        }
        );

    }

    /**
     * Called from the presenter's constructor, before initViews assigns the same presenter again.
     */
    @Override
    public void accept(RegisterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onKeyboardShown() {
        // The back button and title are visible only while the keyboard is shown, and hidden again
        // in onKeyboardHidden.
        backButton.setVisibility(View.VISIBLE);
        inputTitleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeyboardHidden() {
        backButton.setVisibility(View.GONE);
        inputTitleText.setVisibility(View.GONE);
    }

    /**
     * Shared by both next handlers; a result of 0 means the code request succeeded.
     */
    private class SendCodeCallback implements CheckCodeTask.CheckCodeCallback {
        @Override
        public void onCodeResult(int result, String emailCode, String phoneCode) {
            // Hides the progress dialog first so it is closed on both success and failure.
            SystemUtils.hideProgress();
            if (result == 0) {
                // Builds a fresh bundle holding only the current input text and verification type
                // 1, not the fragment's arguments.
                Bundle bundle=new Bundle();
                bundle.putString(".account",accountInput.getText().toString());
                bundle.putInt(".inputVerificationType", 1);
                // activity is null once the fragment is detached, and navigation is then skipped.
                if (activity != null) {
                    FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity)
                                    .getSupportFragmentManager(), VerificationCodeFragment.newInstance(bundle),
                            R.id.contentFrame, "TAG_REGISTER_INPUT_VERIFICATION");
                }

            } else {
                // A non-zero result is passed to loginCallback unchanged; with no callback set,
                // the failure is dropped.
                if (loginCallback != null) {
                    loginCallback.onLoginError(result);
                }
            }
        }

    }
}
