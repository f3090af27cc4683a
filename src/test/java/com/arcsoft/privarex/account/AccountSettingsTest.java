/*
 * Tests the account page, a ContentActivity built with .fragmentType 4, after a real sign-in
 * against CloudStandIn, which is started before each test and stopped after it. A row either opens
 * a further screen, which open builds from the recorded intent, or shows a confirm dialog, whose
 * positive button confirm presses. waitForNext polls until a screen starts or a toast appears, so
 * both success and failure end its wait. The tests then check the lasting effects through new
 * sign-ins and saved data: a changed password, a bound phone, a deleted account and a sign-out.
 */
package com.arcsoft.privarex.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.setting.AccountChangePasswordActivity;
import com.arcsoft.privarex.setting.BindPhoneActivity;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.v2.clhttpclient.api.model.AccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account page of the Mine tab (ContentActivity type 4) against the cloud stand-in (stubs/cloud). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * The controller is kept so a test can drive lifecycle calls, as the phone test does with
     * pause and resume.
     */
    private ActivityController<ContentActivity> page;
    private ContentActivity accountPage;

    /** Each test has a fresh stand-in, signs in user@example.com and opens the account page as the Mine tab does. */
    @Before
    public void openAccountPage() throws Exception {
        // Started first because the sign-in a few steps later talks to it.
        CloudStandIn.start();
        AccountUtils.clearUserData();
        assertNotNull(CloudStandIn.signIn("user@example.com", "Passw0rd1"));
        // Pops the start recorded by the sign-in, so it is not mistaken for a screen that the
        // account page opens.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        page = Robolectric.buildActivity(ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra(".fragmentType", 4)).setup();
        accountPage = page.get();
    }

    @After
    public void stopCloud() {
        CloudStandIn.stop();
    }

    /** Taps the row and starts the activity it opens. */
    private <T extends Activity> T open(int row, Class<T> type) {
        // Asserts the class before building it, so a row that opens the wrong screen fails here.
        accountPage.findViewById(row).performClick();
        Intent next = shadowOf(accountPage).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Idles until the activity starts another one or a toast shows; the started one, or null. */
    private static Intent waitForNext(Activity activity) throws Exception {
        // Up to 50 rounds of idling and 100 ms sleeps; either a pending start on this activity or
        // any toast ends the wait.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // getNextStartedActivity consumes the intent; null means a toast ended the wait or the
        // time ran out.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent confirm(int row) throws Exception {
        accountPage.findViewById(row).performClick();
        // Assumes the row shows a dialog with a positiveButton, and presses it on the newest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        return waitForNext(accountPage);
    }

    /** Types the passwords on the change-password screen and taps Update; that screen. */
    private AccountChangePasswordActivity changePassword(String oldPassword, String newPassword) {
        // Fills all three fields, with the confirmation equal to the new password, then taps
        // Update without idling; callers do the waiting.
        AccountChangePasswordActivity screen = open(R.id.rl_change_password, AccountChangePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.chpwd_dlg_tv_cur_password)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.chpwd_dlg_tv_new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.chpwd_dlg_tv_confirm_password)).setText(newPassword);
        screen.findViewById(R.id.account_update).performClick();
        return screen;
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        AccountChangePasswordActivity changeScreen = changePassword("Passw0rd1", "NewPassw0rd2");
        // A successful change goes back to sign-in, and building that screen is what shows
        // login_password_changed_ed.
        Intent next = waitForNext(changeScreen);
        assertEquals(DHLoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DHLoginActivity.class, next).setup();
        assertEquals(changeScreen.getString(R.string.login_password_changed_ed), CloudStandIn.awaitDialogMessage());

        // The old password now fails with change_pw_pw_incorrect_ed and the new one signs in,
        // which shows the cloud kept the change.
        assertNull(CloudStandIn.signIn("user@example.com", "Passw0rd1"));
        assertTrue(CloudStandIn.awaitDialogMessage().startsWith(changeScreen.getString(R.string.change_pw_pw_incorrect_ed)));
        assertNotNull(CloudStandIn.signIn("user@example.com", "NewPassw0rd2"));
    }

    @Test
    public void wrongOldPasswordStaysWithItsMessage() throws Exception {
        AccountChangePasswordActivity changeScreen = changePassword("Wrong0ld1", "NewPassw0rd2");
        // A wrong old password starts nothing; the toast that ended the wait carries
        // login_password_incorrect_et.
        assertNull(waitForNext(changeScreen));
        assertEquals(changeScreen.getString(R.string.login_password_incorrect_et), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boundPhoneShowsOnTheAccountPage() throws Exception {
        BindPhoneActivity screen = open(R.id.rl_bind_phone, BindPhoneActivity.class);
        ((EditText) screen.findViewById(R.id.bind_phone_et_phone_number)).setText("7700900456");
        screen.findViewById(R.id.bind_phone_btn_obtain_captcha).performClick();
        ((EditText) CloudStandIn.waitFor(screen, R.id.bind_phone_et_captcha)).setText(CloudStandIn.sentCode("7700900456"));
        screen.findViewById(R.id.bind_phone_tv_done).performClick();
        // Waits up to about five seconds for the bind screen to finish, which the test takes as
        // success.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(screen.isFinishing());

        // The test relies on the resume to refresh the phone row without recreating the activity.
        page.pause().resume();
        assertEquals("7700900456", ((TextView) accountPage.findViewById(R.id.tv_phone_number)).getText().toString());
    }

    @Test
    public void deletedAccountCanNoLongerSignIn() throws Exception {
        // Deleting goes back to sign-in, whose screen shows account_delete_success; a later
        // sign-in with the same address reports login_user_not_exist_ed.
        Intent next = confirm(R.id.rl_delete_account);
        assertEquals(DHLoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DHLoginActivity.class, next).setup();
        assertEquals(accountPage.getString(R.string.account_delete_success), CloudStandIn.awaitDialogMessage());

        assertNull(CloudStandIn.signIn("user@example.com", "Passw0rd1"));
        assertTrue(CloudStandIn.awaitDialogMessage().startsWith(accountPage.getString(R.string.login_user_not_exist_ed)));
    }

    @Test
    public void signOutReturnsToSignIn() throws Exception {
        Intent next = confirm(R.id.btn_logout);
        assertEquals(DHLoginActivity.class.getName(), next.getComponent().getClassName());
        // Sign-out clears the logged-in state, but the account bean in GeneralInfo stays, holding
        // the address and a null token.
        assertFalse(AccountManager.isLoggedIn());
        // the next start shows the sign-in screen with the account filled in, and has no token to sign in with
        AccountInfo saved = EncryptedPreference.open(accountPage, "GeneralInfo").getObject(".account_bean", AccountInfo.class);
        assertEquals("user@example.com", saved.getAccount());
        assertNull(saved.getToken());
    }
}
