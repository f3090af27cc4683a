/*
 * Screen where the user enters a 6-digit code sent to an account by SMS or voice call. The
 * .inputVerificationType argument picks the presenter (1 SMS, 2 call), which registers itself
 * through accept. The resend and next buttons go through that presenter, which calls back into
 * requestCodeBySms or requestCodeByCall, or into one of the two navigation methods. Half a second
 * after creation a handler message focuses the input, attaches this fragment to the shared
 * CountdownTimer and starts counting for the account; the timer's ticks then drive the resend
 * button. Both navigation methods write the account and code into this fragment's arguments and
 * replace it with InputPasswordFragment.
 */
package com.arcsoft.closeli.login.verification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.request.CheckCodeTask;
import com.arcsoft.privarex.account.LoginResultFragment;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPForgetPasswordMessage;
import com.arcsoft.closeli.login.FragmentNavigator;
import com.arcsoft.closeli.login.session.CountryManager;
import com.arcsoft.closeli.login.arguments.InputPasswordFragment;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.WeakHandler;
import com.arcsoft.closeli.widget.CodeInputView;
import com.arcsoft.closeli.widget.ResizeConstraintLayout;
import com.v2.clsdk.elk.ProtoLogManager;

import tosee.tocoding.com.en.R;

public class VerificationCodeFragment extends LoginResultFragment implements CountdownListener, VerificationContract.VerificationView {
    private ResizeConstraintLayout layout;
    private ImageView backButton;
    private TextView titleText;
    private CodeInputView codeInput;
    private TextView captchaButton;
    private Button nextButton;
    private TextView passwordTip;

    private String account;
    /**
     * Set only from onInputCompleted, not from onTextChanged; null until the input first
     * completes.
     */
    private String verificationCode;

    private VerificationContract.VerificationPresenter presenter;

    /**
     * Message 0 is posted once from onCreate; it focuses the first child of the code input and
     * starts the shared countdown for the account with this fragment as its listener.
     */
    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //弹出验证码输入框软键盘
                    if (codeInput != null) {
                        focusInput(activity, (EditText) codeInput.getChildAt(0));
                    }
                    CountdownTimer.getInstance().setListener(VerificationCodeFragment.this);
                    CountdownTimer.getInstance().startCountdown(account);
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    private WeakHandler handler = new WeakHandler(handlerCallback);

    /**
     * An instance field, so it stays false when the view is recreated for the same fragment, for
     * example when returning from the back stack; later views then read the timer state instead of
     * showing a fresh 90.
     */
    private boolean firstShow = true;

    public static VerificationCodeFragment newInstance(Bundle args) {

        VerificationCodeFragment fragment = new VerificationCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Focus and countdown wait 500 ms on the handler because codeInput does not exist yet
        // during onCreate; the handler still checks it for null.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_get_verification_code, container, false);
        initViews(view, getArguments());
        return view;
    }

    private void initViews(View view, Bundle bundle) {
        view.findViewById(R.id.rcl_root).setPadding(0, DisplayUtils.getStatusBarHeight((Context) getActivity()), 0, 0);
        // 构造时presenter会通过accept()回设到本页面
        if (bundle.getInt(".inputVerificationType") == 1) {
            new SmsVerificationPresenter(this);
        } else if (bundle.getInt(".inputVerificationType") == 2) {
            new CallVerificationPresenter(this);
        } else {
            // Any other type, including a missing key (getInt returns 0), fails here, because
            // presenter would otherwise stay null and the buttons would have nothing to call.
            throw new RuntimeException("VerificationCodeFragment init:the type is undefined");
        }
        account = bundle.getString(".account", "");
        layout = (ResizeConstraintLayout) view.findViewById(R.id.rcl_root);
        layout.setOnResizeListener(this);
        titleText = (TextView) view.findViewById(R.id.tv_register_input_verification_code_title);
        passwordTip = (TextView) view.findViewById(R.id.tv_register_input_password_tip);
        String result = String.format(getString(R.string.register_already_send_verification_code), account);
        SpannableString spannableString = new SpannableString(result);
        // Colors the first occurrence of the account in the formatted text with the theme button
        // color; an empty account gives a zero-length span at 0.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.theme_btn)), result.indexOf(account), result.indexOf(account) + account.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordTip.setText(spannableString);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.hideKeyboard(activity, codeInput);
                ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
            }
        });
        codeInput = (CodeInputView) view.findViewById(R.id.civ_verification);
        codeInput.setOnInputListener(new CodeInputView.CodeInputListener() {
            @Override
            public void onTextChanged(String textString) {
                // Next is enabled only at exactly 6 characters, both while typing and on
                // completion.
                nextButton.setEnabled(textString.length() == 6);
            }

            @Override
            public void onCharInput(int position, char ch, String textString) {
            }

            @Override
            public void onInputCompleted(String textString) {
                nextButton.setEnabled(textString.length() == 6);
                verificationCode = textString;
            }
        });
        codeInput.initInput();

        captchaButton = (TextView) view.findViewById(R.id.tv_get_captcha);
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新获取动态码
                presenter.resendCode();
            }
        });

        nextButton = (Button) view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.hideKeyboard(activity, codeInput);
                presenter.submit();
            }
        });

        // On the first view the button shows 90 and is disabled even before the timer starts,
        // since the countdown only starts from the delayed handler message.
        if (firstShow) {
            //首次显示倒计时
            captchaButton.setEnabled(false);
            captchaButton.setText(String.format(getString(R.string.ios_resend_after), 90));
        } else {
            // Later views ask the shared timer: resend is offered if another account is counting
            // or the timer is idle at 90; otherwise the remaining seconds are shown.
            if (CountdownTimer.getInstance().canResend(account)) {
                captchaButton.setEnabled(true);
                captchaButton.setText(R.string.login_obtain_captcha);
            } else {
                captchaButton.setEnabled(false);
                captchaButton.setText(String.format(getString(R.string.ios_resend_after), CountdownTimer.totalSeconds));
            }
        }
        firstShow = false;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reached from CallVerificationPresenter.submit. The values are written into this fragment's
     * own arguments bundle, which is then passed to the password screen; the transaction tag is
     * TAG_INPUT_PASSWORD.
     */
    @Override
    public void showLoginPassword() {
        if (!isAdded()) {
            return;
        }
        SystemUtils.hideKeyboard(activity, codeInput);
        Bundle bundle = getArguments();
        bundle.putString(".account", account);
        bundle.putString(".registerVerificationCode", verificationCode);
        bundle.putInt(".currentType", 0);
        FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity).getSupportFragmentManager(), InputPasswordFragment.newInstance(bundle), R.id.contentFrame, "TAG_INPUT_PASSWORD");
    }

    /**
     * Reached from SmsVerificationPresenter.submit; identical to showLoginPassword except for the
     * tag TAG_REGISTER_INPUT_PASSWORD.
     */
    @Override
    public void getCurrentEvents() {
        if (!isAdded()) {
            return;
        }
        SystemUtils.hideKeyboard(activity, codeInput);
        Bundle bundle = getArguments();
        bundle.putString(".account", account);
        bundle.putString(".registerVerificationCode", verificationCode);
        bundle.putInt(".currentType", 0);
        FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity).getSupportFragmentManager(), InputPasswordFragment.newInstance(bundle), R.id.contentFrame, "TAG_REGISTER_INPUT_PASSWORD");
    }

    @Override
    public void requestCodeByCall() {
        if (!isAdded()) {
            return;
        }

        // Voice path: records the request in the event message via showMessage, then asks for code
        // type 2 with the selected country code; SendCodeCallback hides the progress dialog.
        SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
        showMessage(account);
        AccountManager.requestCheckCode(account, null, 2, CountryManager.getInstance().getSelectedCountryCode(), new SendCodeCallback());
    }

    @Override
    public void requestCodeBySms() {
        if (!isAdded()) {
            return;
        }

        SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
        // SMS path: code type 1, with no country code and no event message.
        AccountManager.requestCheckCode(account, null, 1, new SendCodeCallback());
    }

    @Override
    public void accept(VerificationContract.VerificationPresenter value) {
        presenter = value;
    }

    /**
     * isAdded guards both timer callbacks because the shared timer keeps this fragment as its
     * listener and ticks on after it is removed, until another screen sets itself.
     */
    @Override
    public void onCountdownTick(int timeLeft) {
        if (isAdded()) {
            captchaButton.setEnabled(false);
            captchaButton.setText(String.format(getString(R.string.ios_resend_after), timeLeft));
        }
    }

    @Override
    public void onCountdownFinished() {
        if (isAdded()) {
            captchaButton.setText(R.string.login_obtain_captcha);
            captchaButton.setEnabled(true);
        }
    }

    /**
     * 弹出软键盘
     */
    private void focusInput(Activity activity, EditText editText) {
        // Returns early if the host activity or the input's first child is missing.
        if (activity == null || editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    @Override
    public void onKeyboardShown() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeyboardHidden() {
        backButton.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }

    /**
     * Answers both resend requests. For type 2 it first reports the status through getSafeString;
     * status 0 restarts the countdown for the account and disables resend, and any other status
     * goes to loginCallback if one is set.
     */
    private class SendCodeCallback implements CheckCodeTask.CheckCodeCallback {

        @Override
        public void onCodeResult(int status, String message, String region) {
            if (getArguments() != null && getArguments().getInt(".inputVerificationType") == 2) {
                getSafeString(status);
            }
            SystemUtils.hideProgress();
            if (status == 0) {
                // For the same account startCountdown keeps the current count; it starts from 90
                // only when the account changed or the timer finished and reset.
                CountdownTimer.getInstance().startCountdown(account);
                captchaButton.setEnabled(false);
            } else {
                if (loginCallback != null) {
                    loginCallback.onLoginError(status);
                }
            }
        }
    }

    /**
     * Fills the shared event message with click time, request id, type 2 and the account the
     * caller passes, and stores a fresh static request id that getSafeString later sends with the
     * event.
     */
    private void showMessage(String countryCode) {
        CLGPForgetPasswordMessage message = CLGPManager.getInstance().getEventMsg("70013", CLGPForgetPasswordMessage.class);
        message.setClackTime(System.currentTimeMillis());//客户端点击时间
        message.setRequestID(CLGPManager.REQUEST_ID);
        message.setType(2);//1-短信;2-电话
        message.setAccount(countryCode);
        CLGPForgetPasswordMessage.requestId = ProtoLogManager.generateRequestId();
    }

    /**
     * ELK
     *
     * @param code 透传api的code
     */
    private void getSafeString(int code) {
        // Completes the same event message with end time and status code, then sends it with the
        // request id stored by showMessage.
        CLGPForgetPasswordMessage message = CLGPManager.getInstance().getEventMsg("70013", CLGPForgetPasswordMessage.class);
        message.setRequestID(CLGPManager.REQUEST_ID);
        message.setEndTime(System.currentTimeMillis());
        message.setStatusCode(code);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70013", message, CLGPForgetPasswordMessage.requestId);
    }
}
