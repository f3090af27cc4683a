/*
 * Registers an e-mail account through the sign-in screen and checks the confirm step. register
 * sets the stored account type, opens DHLoginActivity, and goes through the Register link, the
 * e-mail step and the password step. It then idles until ConfirmEmailFragment fills the content
 * frame. Confirming before the account is activated shows a dialog; after CloudStandIn.activate it
 * starts the main screen. Resending is held back by a countdown. signedOut clears the account data
 * before each test, so registration always starts signed out.
 */
package com.arcsoft.closeli.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.login.email.ConfirmEmailFragment;
import com.arcsoft.privarex.utils.EncryptedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering an e-mail account and confirming it, against the cloud stand-in (stubs/cloud). */
@RunWith(RobolectricTestRunner.class)
public class ConfirmEmailTest extends CloudTest {

    @Before
    public void signedOut() {
        AccountUtils.clearUserData();
    }

    /** Registers the e-mail from the sign-in screen's Register link; the screen then shown. */
    private static DHLoginActivity register(String email, String password) throws Exception {
        // Written and committed before the screen is built, so the screen can read .currentType as
        // 1 when it is created.
        EncryptedPreference.open(RuntimeEnvironment.getApplication(), "GeneralInfo").putInt(".currentType", 1).commitChanges();
        DHLoginActivity activity = Robolectric.buildActivity(DHLoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_register).performClick();
        // Each step's screen change is posted, so the looper runs before the next field is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_input_account)).setText(email);
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_input_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_confirm_password)).setText(password);
        activity.findViewById(R.id.btn_next).performClick();
        // The last step goes to the cloud, so the loop idles until the confirm fragment replaces
        // the form.
        CloudStandIn.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof ConfirmEmailFragment);
        return activity;
    }

    @Test
    public void receivedSignsInOnceTheMailsLinkIsOpened() throws Exception {
        DHLoginActivity activity = register("fresh@example.com", "Secret123");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof ConfirmEmailFragment);
        activity.findViewById(R.id.btn_receive_email).performClick();
        // Before activation, the check ends in the not-activated dialog.
        assertTrue(CloudStandIn.idleUntil(() -> activity.getString(R.string.confirm_email_user_not_activate_ed).equals(CloudStandIn.dialogMessage())));
        // Dismissed with the negative button, so the next tap starts again from the confirm
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();

        // Marks the address as activated, as opening the mail's link would.
        CloudStandIn.activate("fresh@example.com");
        activity.findViewById(R.id.btn_receive_email).performClick();
        // peek leaves the intent in place for the read just below.
        CloudStandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertNotNull(next);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void resendWaitsNinetySecondsThenSendsAnotherMail() throws Exception {
        DHLoginActivity activity = register("later@example.com", "Secret123");
        TextView resend = activity.findViewById(R.id.btn_resend_email);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // 60 s after registering, the resend button is still disabled.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 30 s more, 90 s in all, and the button is enabled.
        assertTrue(resend.isEnabled());
        resend.performClick();
        // the button waits again only once the stand-in has sent the mail
        assertTrue(CloudStandIn.idleUntil(() -> !resend.isEnabled()));
    }
}
