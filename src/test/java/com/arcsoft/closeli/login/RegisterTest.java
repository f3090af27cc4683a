/*
 * Walks the phone registration flow inside DHLoginActivity: the register screen, a number, the
 * six-digit code from CloudStandIn.sentCode, and then the password screen. That screen's Next
 * either starts NewMainActivity or leaves a dialog message, which the tests compare with the app's
 * string resources. The helpers share one activity and must be called in order, since each finds
 * its views in whichever fragment fills contentFrame at that moment. A third test checks that the
 * two clickable spans of the register tips start an activity carrying each page's URL under the
 * ..url extra.
 */
package com.arcsoft.closeli.login;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.closeli.login.arguments.InputPasswordFragment;
import com.arcsoft.closeli.login.verification.VerificationCodeFragment;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.utils.RegexUtils;
import com.arcsoft.privarex.utils.UrlConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a phone number from the sign-in screen, against the cloud stand-in (stubs/cloud). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends CloudTest {

    @Before
    public void signedOut() {
        // Runs before each test, so no saved account data from an earlier test reaches the sign-in
        // screen.
        AccountUtils.clearUserData();
    }

    /** The register screen opened from the sign-in screen (phone numbers, the country of the locale). */
    private static DHLoginActivity registerScreen() {
        DHLoginActivity activity = Robolectric.buildActivity(DHLoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_register).performClick();
        // Idling the main looper lets the fragment change from the register tap run before the
        // caller looks up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the number and taps Next; true once the code screen shows. */
    private static boolean askCode(DHLoginActivity activity, String mobile) throws Exception {
        ((EditText) activity.findViewById(R.id.et_input_account)).setText(mobile);
        activity.findViewById(R.id.btn_next).performClick();
        // Returns the result of idleUntil instead of asserting it, so a caller can expect failure,
        // as with a number that is already taken.
        return CloudStandIn.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof VerificationCodeFragment);
    }

    /** Types the code into the six boxes and taps Next. */
    private static void enterCode(DHLoginActivity activity, String code) {
        ViewGroup boxes = activity.findViewById(R.id.civ_verification);
        // Assumes code has at least six characters; a shorter one makes substring throw
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < 6; i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does not idle the looper, so callers either read the dialog message straight away or wait
     * with idleUntil.
     */
    private static void enterPassword(DHLoginActivity activity, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.et_input_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_confirm_password)).setText(confirm);
        activity.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void phoneNumberRegistersWithItsCodeAndSignsIn() throws Exception {
        DHLoginActivity activity = registerScreen();
        assertTrue(askCode(activity, "5550001"));
        enterCode(activity, CloudStandIn.sentCode("5550001"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof InputPasswordFragment);
        enterPassword(activity, "Secret123", "Secret123");
        // The return value is ignored here; if nothing started, the assertNotNull below fails.
        CloudStandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertNotNull(next);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void takenNumberWrongCodeAndBadPasswordsEndInTheAppsMessages() throws Exception {
        DHLoginActivity activity = registerScreen();
        // The result is not asserted: 2025550100 is expected to stop at a dialog whose message
        // begins with register_mobile_already_exist_ed, which leaves the register screen in place
        // for the next number.
        askCode(activity, "2025550100");
        assertTrue(CloudStandIn.dialogMessage().startsWith(activity.getString(R.string.register_mobile_already_exist_ed)));

        assertTrue(askCode(activity, "5550003"));
        String sent = CloudStandIn.sentCode("5550003");
        // Changes only the last digit, so 123456 becomes 123450 and 123450 becomes 123451; the
        // code stays six characters long but is wrong.
        enterCode(activity, sent.substring(0, 5) + (sent.charAt(5) == '0' ? '1' : '0'));
        // The test expects the password screen even after a wrong code. The code is rejected only
        // once a valid, matching pair is sent, after the local mismatch and rule checks have
        // fired.
        enterPassword(activity, "Secret123", "Secret124");
        assertEquals(activity.getString(R.string.change_pw_not_match_et), CloudStandIn.dialogMessage());
        enterPassword(activity, "secret", "secret");
        // The message is formatted with the minimum and maximum lengths from RegexUtils, so it
        // follows whatever bounds that class returns; "secret" is expected to break the rule it
        // reports.
        assertEquals(activity.getString(R.string.register_pw_not_match_reg_ed, RegexUtils.getMinPasswordLength(),
                RegexUtils.getMaxPasswordLength()), CloudStandIn.dialogMessage());
        enterPassword(activity, "Secret123", "Secret123");
        assertTrue(CloudStandIn.idleUntil(() -> CloudStandIn.dialogMessage() != null
                && CloudStandIn.dialogMessage().startsWith(activity.getString(R.string.login_captcha_incorrect_ed))));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        DHLoginActivity activity = registerScreen();
        TextView tips = activity.findViewById(R.id.tv_register_tips);
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two spans are expected, in text order: the first opens the user agreement and
        // the second the privacy policy.
        assertEquals(2, links.length);
        links[0].onClick(tips);
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // page from the second click.
        assertEquals(UrlConfig.userAgreementUrl, shadowOf(activity).getNextStartedActivity().getStringExtra("..url"));
        links[1].onClick(tips);
        assertEquals(UrlConfig.getPrivacyPolicyUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("..url"));
    }
}
