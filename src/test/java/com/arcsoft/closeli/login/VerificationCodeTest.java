/*
 * Exercises the verification-code fragment reached from both the register path and the
 * forgotten-password path of DHLoginActivity. Robolectric's main looper lets idleFor move the
 * clock forward, so the resend lock can be checked at 60 and at 91 seconds without real waiting.
 * Codes come from CloudStandIn.sentCode, and after a resend the same number must have a different
 * code. The register flow also expects that going back and asking again during the countdown shows
 * register_send_check_code_frequently_ed.
 */
package com.arcsoft.closeli.login;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.closeli.login.verification.VerificationCodeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verification-code screen of a phone registration, against the cloud stand-in (stubs/cloud). */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeTest extends CloudTest {

    @Before
    public void signedOut() {
        AccountUtils.clearUserData();
    }

    @Test
    public void sixDigitsGoOnAndResendOpensAfterNinetySeconds() throws Exception {
        DHLoginActivity activity = Robolectric.buildActivity(DHLoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_input_account)).setText("5550002");
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(CloudStandIn.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof VerificationCodeFragment));
        String first = CloudStandIn.sentCode("5550002");

        ViewGroup boxes = activity.findViewById(R.id.civ_verification);
        // Only five of the six boxes are filled at first, so the disabled Next shows that the
        // button waits for the full length; the sixth character then enables it.
        for (int i = 0; i < 5; i++) {
            ((EditText) boxes.getChildAt(i)).setText(first.substring(i, i + 1));
        }
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
        ((EditText) boxes.getChildAt(5)).setText(first.substring(5));
        assertTrue(activity.findViewById(R.id.btn_next).isEnabled());

        TextView resend = activity.findViewById(R.id.tv_get_captcha);
        // 60 plus 31 seconds is 91, one past ninety, so the two checks fall on either side of the
        // limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        assertEquals(activity.getString(R.string.login_obtain_captcha), resend.getText().toString());
        resend.performClick();
        // The test takes the button turning disabled again as the sign that a new countdown began,
        // and only then reads the fresh code.
        assertTrue(CloudStandIn.idleUntil(() -> !resend.isEnabled()));
        assertNotEquals(first, CloudStandIn.sentCode("5550002"));

        // while the count runs, the register screen asks no new code for the number
        activity.findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is retyped after Back, so this Next relies on the register screen still holding
        // 5550002 while the countdown runs.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(activity.getString(R.string.register_send_check_code_frequently_ed), CloudStandIn.dialogMessage());
    }

    @Test
    public void forgottenPasswordCodeIsResentByCall() throws Exception {
        DHLoginActivity activity = Robolectric.buildActivity(DHLoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_forget_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_input_account)).setText("2025550100");
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(CloudStandIn.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof VerificationCodeFragment));
        // 2025550100 is the number that RegisterTest treats as already registered, so here the
        // code screen is reached for an existing account.
        String first = CloudStandIn.sentCode("2025550100");
        TextView resend = activity.findViewById(R.id.tv_get_captcha);
        // A single idleFor of 91 seconds passes the whole countdown at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        resend.performClick();
        assertTrue(CloudStandIn.idleUntil(() -> !resend.isEnabled()));
        assertNotEquals(first, CloudStandIn.sentCode("2025550100"));
    }
}
