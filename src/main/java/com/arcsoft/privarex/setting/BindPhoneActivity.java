/*
 * Binds a phone number to the signed-in account in two stages: the user enters a number and
 * requests a check code, then types the code and confirms. requestCaptcha and bindPhone check the
 * input, show the shared progress dialog and hand the work to AccountManager. The nested callbacks
 * dismiss that dialog, then either move the screen forward or turn a nonzero result code into an
 * error dialog. A successful code request swaps in the check-code area and starts a 60-second
 * resend countdown on countdownHandler. A successful bind stores the typed number on the
 * CloudManager account info and closes the screen.
 */
package com.arcsoft.privarex.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.request.BindPhoneTask;
import com.arcsoft.privarex.request.CheckCodeTask;
import com.arcsoft.privarex.utils.BaseActivity;
import com.arcsoft.privarex.utils.CustomDialog;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.v2.clhttpclient.CloudManager;

import tosee.tocoding.com.en.R;

public class BindPhoneActivity extends BaseActivity
{
    private ProgressDialog progressDialog = null;
    private EditText phoneNumberEdit;
    private EditText captchaEdit;
    private CustomDialog alertDialog;
    private TextView obtainCaptchaView;
    /**
     * Seconds left before a resend is allowed. startCountdown resets it to 60 and each handler
     * tick lowers it by one.
     */
    private int countdownSeconds = 60;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The orientation depends on the SystemUtils.isAdEnabled flag: portrait when it is true,
        // sensor landscape otherwise.
        if (SystemUtils.isAdEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.bind_phone);
        initViews();
    }

    private void initViews()
    {
        View titleView = findViewById(R.id.bind_phone_tv_title);
        titleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the keyboard while the focused view still exists, then closes without
                // binding.
                SystemUtils.hideKeyboard(getApplicationContext(), getCurrentFocus());
                finish();
            }
        });
        View doneView = findViewById(R.id.bind_phone_tv_done);
        doneView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both fields are read at click time; bindPhone rejects empty values before any
                // request is sent.
                bindPhone(phoneNumberEdit.getText().toString(), captchaEdit.getText().toString());
            }
        });

        View obtainButton = findViewById(R.id.bind_phone_btn_obtain_captcha);
        obtainButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestCaptcha(phoneNumberEdit.getText().toString());
            }
        });
        phoneNumberEdit = (EditText) findViewById(R.id.bind_phone_et_phone_number);
        phoneNumberEdit.setText(null);
        captchaEdit = (EditText) findViewById(R.id.bind_phone_et_captcha);
        obtainCaptchaView = (TextView) findViewById(R.id.bind_phone_tv_obtain_check_code);
        // The resend link starts disabled and shows the full 60-second label, so it cannot fire
        // until a countdown has run out.
        obtainCaptchaView.setEnabled(false);
        obtainCaptchaView.setText(Html.fromHtml(String.format(
                "%s" + getString(R.string.login_resend_captcha) + "(%ss)%s",
                "<u>", countdownSeconds, "</u>")));
        obtainCaptchaView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Does the same as the obtain button; because a disabled view gets no clicks, this
                // only runs after the countdown has enabled the link.
                requestCaptcha(phoneNumberEdit.getText().toString());
            }
        });
    }

    private void requestCaptcha(String phoneNumber)
    {
        // An empty number shows a toast and sends nothing, so no progress dialog is left open.
        if (TextUtils.isEmpty(phoneNumber)) {
            SystemUtils.showShortToast(getApplicationContext(), R.string.login_phone_number_empty_et);
            return;
        }

        SystemUtils.hideKeyboard(getApplicationContext(), getCurrentFocus());
        // CheckCodeCallback dismisses this dialog whether the request succeeds or fails.
        showProgress(getString(R.string.common_connecting_msg));
        AccountManager.requestCheckCode(phoneNumber, null, 3, new CheckCodeCallback());
    }

    private void bindPhone(String phoneNumber, String checkcode)
    {
        if (TextUtils.isEmpty(phoneNumber)) {
            SystemUtils.showShortToast(getApplicationContext(), R.string.login_phone_number_empty_et);
            return;
        }

        // The number is checked before the code, so if both are empty only the phone-number toast
        // appears.
        if (TextUtils.isEmpty(checkcode)) {
            SystemUtils.showShortToast(getApplicationContext(), R.string.login_captcha_empty_et);
            return;
        }

        SystemUtils.hideKeyboard(getApplicationContext(), getCurrentFocus());
        showProgress(getString(R.string.common_connecting_msg));
        // BindPhoneCallback dismisses the progress dialog and handles the result.
        AccountManager.bindPhone(phoneNumber, checkcode, new BindPhoneCallback());
    }

    private void showCheckCodeArea(String phoneNumber)
    {
        findViewById(R.id.bind_phone_ll_enter_phone_area).setVisibility(View.GONE);
        findViewById(R.id.bind_phone_ll_enter_checkcode_area).setVisibility(View.VISIBLE);
        findViewById(R.id.bind_phone_tv_done).setVisibility(View.VISIBLE);

        // Clears any code typed earlier so a stale value is not submitted after the area is shown
        // again.
        captchaEdit.setText(null);
        startCountdown();
        String template = getString(R.string.register_enter_check_code_message, phoneNumber);
        TextView hintView = (TextView) findViewById(R.id.bind_phone_tv_message);
        SpannableString spannableString = new SpannableString(template);
        // Colours only the first place the number appears in the formatted text. For example, a
        // number of 11 characters starting at index 10 gets a span from 10 to 21, end exclusive.
        // If the text does not contain the number, no span is set.
        int start = template.indexOf(phoneNumber);
        if (start != -1) {
            int end = start + phoneNumber.length();
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clr_black)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        hintView.setText(spannableString);
        // Makes any link spans in the hint text respond to taps.
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean isCheckCodeAreaVisible()
    {
        // Which area is visible acts as the stage flag: the callbacks and the countdown read it
        // rather than keeping a separate state field.
        return findViewById(R.id.bind_phone_ll_enter_checkcode_area).getVisibility() == View.VISIBLE;
    }

    // Ticks the resend countdown once per second while the check code area is shown.
    private final Handler countdownHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // If the check-code area is hidden, the tick is dropped and no further message is
            // queued, so the countdown chain stops.
            if (msg.what == 0 && isCheckCodeAreaVisible()) {
                countdownSeconds--;
                // Starting from 60, the immediate first tick shows 59 and each later tick, one
                // second apart, shows one less. The tick that reaches 0, about 59 seconds in,
                // takes the else branch.
                if (countdownSeconds > 0) {
                    obtainCaptchaView.setText(Html.fromHtml(String.format(
                            "%s" + getString(R.string.login_resend_captcha) + "(%ss)%s",
                            "<u>", countdownSeconds, "</u>")));
                    sendEmptyMessageDelayed(0, 1000);
                } else {
                    // Turns the link back on and drops the seconds from its label; no further
                    // message is queued.
                    obtainCaptchaView.setEnabled(true);
                    obtainCaptchaView.setText(Html.fromHtml("<u>" + getString(R.string.login_resend_captcha) + "</u>"));
                }
            }
        }
    };

    public void startCountdown()
    {
        countdownSeconds = 60;
        obtainCaptchaView.setEnabled(false);
        // Removing queued ticks first keeps a restart from running two chains, which would make
        // the countdown go down twice per second.
        countdownHandler.removeMessages(0);
        countdownHandler.sendEmptyMessage(0);
    }

    public void showProgress(String message)
    {
        if (progressDialog == null) {
            // The first call builds an indeterminate dialog that the user cannot cancel, and swaps
            // in the app's loading animation.
            progressDialog = ProgressDialog.show(this, null, message, true, false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        } else {
            // Later calls reuse the same dialog, keep it non-cancelable and only change its
            // message.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    public void dismissProgress()
    {
        if (progressDialog != null) {
            // Only hides the dialog; the instance is kept so showProgress can reuse it.
            progressDialog.dismiss();
        }
    }

    public void showErrorDialog(String title, int msgId)
    {
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        };

        // The title is applied only when the dialog is first built. Later calls keep that title
        // and replace only the button listener and the message.
        if (alertDialog == null) {
            alertDialog = MessageUtils.builder(this)
                    .setTitle5(title)
                    .setPositiveButton(getResources().getString(R.string.common_btn_ok), clickListener).create();
        } else {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.common_btn_ok), clickListener);
        }
        alertDialog.setCancelable(true);
        alertDialog.setMessage(getString(msgId));
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    private class CheckCodeCallback implements CheckCodeTask.CheckCodeCallback
    {
        @Override
        public void onCodeResult(int result, String validPhoneNumber, String validToken)
        {
            BindPhoneActivity.this.dismissProgress();
            // A zero result means success. The first success reveals the code area; later
            // successes are resends and only restart the countdown.
            if (result == 0) {
                if (!isCheckCodeAreaVisible()) {
                    showCheckCodeArea(validPhoneNumber);
                } else {
                    startCountdown();
                }
            } else {
                // Each listed nonzero code picks its own message, and any other code falls through
                // to the generic send-failure message.
                if (result == 11600) {
                    showErrorDialog(getString(R.string.common_hmm), R.string.login_captcha_incorrect_ed);
                } else if (result == 11602) {
                    showErrorDialog(getString(R.string.common_hmm), R.string.login_captcha_overdue_ed);
                } else if (result == 11603 || result == 11307) {
                    showErrorDialog(getString(R.string.common_hmm), R.string.register_mobile_already_exist_ed);
                } else if (result == 11604) {
                    showErrorDialog(getString(R.string.common_hmm), R.string.login_account_not_exist_ed);
                } else if (result == 11605) {
                    showErrorDialog(getString(R.string.common_hmm), R.string.register_send_check_code_failed_ed);
                } else if (result == 11606) {
                    showErrorDialog(getString(R.string.common_hmm), R.string.register_send_check_code_frequently_ed);
                    // The countdown is restarted here as well, so the resend link locks again
                    // after this error.
                    startCountdown();
                } else {
                    showErrorDialog(getString(R.string.common_hmm), R.string.login_send_captcha_failed_ed);
                }
            }
        }
    }

    private class BindPhoneCallback implements BindPhoneTask.BindPhoneCallback
    {
        @Override
        public void onResult(int result)
        {
            BindPhoneActivity.this.dismissProgress();
            if (result == 0) {
                SystemUtils.showShortToast(getApplicationContext(), R.string.account_bind_phone_success);
                // Saves the field's current text, not the number returned with the code request.
                CloudManager.getInstance().getAccountInfo().setPhoneNumber(phoneNumberEdit.getText().toString());
                finish();
            } else {
                if (result == 11600) {
                    showErrorDialog(getString(R.string.common_hmm), R.string.login_captcha_incorrect_ed);
                } else if (result == 11602) {
                    showErrorDialog(getString(R.string.common_hmm), R.string.login_captcha_overdue_ed);
                } else if (result == 11603 || result == 11307) {
                    showErrorDialog(getString(R.string.common_hmm), R.string.register_mobile_already_exist_ed);
                } else {
                    showErrorDialog(getString(R.string.common_hmm), R.string.account_bind_phone_failed_ed);
                }
            }
        }
    }
}
