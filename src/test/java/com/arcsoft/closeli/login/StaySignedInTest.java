/*
 * Simulates a second launch after a successful sign-in. The first run saves the account; then
 * loginState is reset, pending start intents are drained, and a new DHLoginActivity is built with
 * the .IS_FROM_SPLASH extra. With AppConfig.autoLogin true, the test expects a logged
 * /oauth/accessToken request and a start of NewMainActivity. With it false, it expects no start
 * and the saved address in the account field.
 */
package com.arcsoft.closeli.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.request.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A later start with the saved account: signed in again with its token where AppConfig.autoLogin says so. */
@RunWith(RobolectricTestRunner.class)
public class StaySignedInTest extends CloudTest {

    @After
    public void restoreFlag() {
        AppConfig.autoLogin = false;
    }

    /** Signs in, then starts the sign-in screen again as a new process does; the screen it opens, or null. */
    private static Intent signInThenStartAgain(DHLoginActivity[] shown) throws Exception {
        AccountUtils.clearUserData();
        assertNotNull(CloudStandIn.signIn("user@example.com", "Passw0rd1"));
        // a new process starts signed out, with no screen started yet; the saved account stays
        AccountManager.loginState = 0;
        // Each call pops one intent, so the empty loop runs until the application's queue is
        // empty; otherwise the first run's start could be read as the second launch's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the screens the first sign-in started
        }
        shown[0] = Robolectric.buildActivity(DHLoginActivity.class,
                new Intent().putExtra(".IS_FROM_SPLASH", true)).setup().get();
        // Up to 30 rounds of idling plus a 100 ms sleep, about three seconds; null means nothing
        // started in that time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(shown[0]).peekNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void laterStartSignsInWithTheSavedTokenWhenTheFlagSaysSo() throws Exception {
        AppConfig.autoLogin = true;
        Intent next = signInThenStartAgain(new DHLoginActivity[1]);
        assertNotNull(next);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(CloudStandIn.logged("/oauth/accessToken"));
    }

    @Test
    public void thisBuildWaitsWithTheSavedAccountFilledIn() throws Exception {
        // Guards the default, since this test relies on autoLogin being false without setting it.
        assertFalse(AppConfig.autoLogin);
        DHLoginActivity[] shown = new DHLoginActivity[1];
        assertNull(signInThenStartAgain(shown));
        assertEquals("user@example.com", ((EditText) shown[0].findViewById(R.id.et_input_account)).getText().toString());
    }
}
