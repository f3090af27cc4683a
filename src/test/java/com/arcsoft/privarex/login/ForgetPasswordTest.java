/*
 * Runs the forgotten-password flow of DHLoginActivity against CloudStandIn, which is started
 * before each test and stopped after it. For a phone number, the test enters the code that was
 * sent, sets a new password, and checks that the old password is refused while the new one reaches
 * the main screen. A wrong code shows its message, and the e-mail path finishes back on the
 * sign-in screen. Each helper waits for its screen's view through CloudStandIn.waitFor, so the
 * helpers must be called in the order the screens appear.
 */
package com.arcsoft.privarex.login;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.login.verification.CountdownTimer;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.utils.EncryptedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password from the sign-in screen against the cloud stand-in (stubs/cloud). */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private static final String MOBILE = "7700900123";

    /**
     * The current test's activity, set by openForgetPassword and used by every later helper.
     */
    private DHLoginActivity activity;

    @Before
    public void startCloud() throws Exception {
        CloudStandIn.start();
        // each test starts signed out and with no code countdown, as a new process does
        AccountUtils.clearUserData();
        CountdownTimer.totalSeconds = 90;
    }

    @After
    public void stopCloud() {
        CloudStandIn.stop();
    }

    /** The sign-in screen for phone numbers of the United Kingdom (+44), its forgotten-password screen opened. */
    private void openForgetPassword(int type, String account) throws Exception {
        // The preferences are written before the activity is built, so it reads them when it is
        // created; the tests pass type 0 with the phone number and 1 with the e-mail address.
        EncryptedPreference.open(RuntimeEnvironment.getApplication(), "GeneralInfo")
                .putInt(".currentType", type).putString(".selectCountry", "GB").commitChanges();
        activity = Robolectric.buildActivity(DHLoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_forget_password).performClick();
        ((EditText) CloudStandIn.waitFor(activity, R.id.btn_next).getRootView().findViewById(R.id.et_input_account)).setText(account);
        // Next sends the account on; for the phone number, the code it causes to be sent is what
        // enterCode reads back.
        activity.findViewById(R.id.btn_next).performClick();
    }

    /** Types the code sent (or, if not right, one digit off) into the code screen's boxes and taps Next. */
    private void enterCode(boolean right) throws Exception {
        ViewGroup boxes = (ViewGroup) CloudStandIn.waitFor(activity, R.id.civ_verification);
        // The code is looked up by MOBILE, so this helper only fits tests that opened the flow
        // with that number.
        String code = CloudStandIn.sentCode(MOBILE);
        if (!right) {
            // Only the first digit changes: 9 becomes 0 and any other digit becomes 9, so 123456
            // becomes 923456 and the result always differs from the real code.
            code = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        }
        // One digit per box across the six boxes, so a code shorter than six characters would
        // throw.
        for (int i = 0; i < 6; i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        activity.findViewById(R.id.btn_next).performClick();
    }

    /**
     * The confirm field is waited for first because it appears only after the code screen moves
     * on.
     */
    private void enterNewPassword(String password) throws Exception {
        ((EditText) CloudStandIn.waitFor(activity, R.id.et_confirm_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_input_password)).setText(password);
        activity.findViewById(R.id.btn_next).performClick();
    }

    /** Types the account and password on the sign-in screen shown and taps Sign in. */
    private void signIn(String account, String password) throws Exception {
        ((EditText) CloudStandIn.waitFor(activity, R.id.btn_login).getRootView().findViewById(R.id.et_input_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_input_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void phoneCodeSetsANewPasswordThatSignsIn() throws Exception {
        openForgetPassword(0, MOBILE);
        enterCode(true);
        enterNewPassword("NewPassw0rd2");

        // The old password must now be refused with the incorrect-password message.
        signIn(MOBILE, "Passw0rd1");
        assertTrue(CloudStandIn.awaitDialogMessage().startsWith(activity.getString(R.string.change_pw_pw_incorrect_ed)));
        // Dismissed so the next sign-in does not start with the error dialog still showing.
        ShadowDialog.getLatestDialog().dismiss();
        signIn(MOBILE, "NewPassw0rd2");
        // The sign-in reply comes back on another thread, so the loop idles the looper and sleeps
        // 100 ms, up to 50 times (about 5 seconds), until an activity is started.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(NewMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeShowsItsMessage() throws Exception {
        openForgetPassword(0, MOBILE);
        enterCode(false);
        enterNewPassword("NewPassw0rd2");
        assertTrue(CloudStandIn.awaitDialogMessage().startsWith(activity.getString(R.string.login_captcha_incorrect_ed)));
    }

    @Test
    public void emailSendsTheResetMailAndFinishReturnsToSignIn() throws Exception {
        openForgetPassword(1, "user@example.com");
        // E-mail asks for no code; the finish button must lead back to a screen with the sign-in
        // button.
        CloudStandIn.waitFor(activity, R.id.btn_finish_forget_password).performClick();
        assertNotNull(CloudStandIn.waitFor(activity, R.id.btn_login));
    }
}
