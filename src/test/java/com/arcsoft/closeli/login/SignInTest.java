/*
 * Checks the sign-in outcomes of DHLoginActivity through CloudStandIn.signIn and tapSignIn. The
 * cases are the seeded account reaching NewMainActivity, a wrong password, empty fields, an
 * unknown account, and an account not yet activated. The tests treat signIn as returning the
 * started intent, or null when the screen stays. Each failing case compares the latest dialog
 * message with the app's string resource, using startsWith where more text may follow the
 * resource.
 */
package com.arcsoft.closeli.login;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.login.email.ConfirmEmailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in from the app's sign-in screen against the cloud stand-in (stubs/cloud) on port 18080. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends CloudTest {

    @Before
    public void signedOut() {
        // each test starts signed out, as a new process does
        AccountUtils.clearUserData();
    }

    @Test
    public void seededAccountSignsInToTheMainScreen() throws Exception {
        Intent next = CloudStandIn.signIn("user@example.com", "Passw0rd1");
        assertNotNull(next);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnSignInWithAMessage() throws Exception {
        // Only a null result and a showing dialog are checked; the message text is not compared
        // here.
        assertNull(CloudStandIn.signIn("user@example.com", "wrong-password"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyFieldsAndUnknownAccountEndInTheAppsMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Three failures run in one test, and each signIn replaces the latest dialog, so every
        // assertion must directly follow its own call.
        assertNull(CloudStandIn.signIn("", "Passw0rd1"));
        assertEquals(app.getString(R.string.login_blank_email_ed), CloudStandIn.dialogMessage());
        assertNull(CloudStandIn.signIn("user@example.com", ""));
        assertEquals(app.getString(R.string.login_password_blank_ed), CloudStandIn.dialogMessage());
        assertNull(CloudStandIn.signIn("nobody@example.com", "Passw0rd1"));
        assertTrue(CloudStandIn.dialogMessage().startsWith(app.getString(R.string.login_user_not_exist_ed)));
    }

    @Test
    public void accountNotActivatedOffersTheActivationMailThenTheConfirmScreen() throws Exception {
        // tapSignIn returns the activity instead of waiting for a started screen, so the test can
        // press the dialog's positiveButton and then inspect the fragment in contentFrame.
        DHLoginActivity activity = CloudStandIn.tapSignIn("new@example.com", "Passw0rd1");
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(CloudStandIn.idleUntil(() -> app.getString(R.string.confirm_email_user_not_activate_ed).equals(CloudStandIn.dialogMessage())));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(CloudStandIn.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof ConfirmEmailFragment));
    }
}
