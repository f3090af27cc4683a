package com.arcsoft.closeli.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.utils.EncryptedPreference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in from the app's sign-in screen against the cloud stand-in (stubs/cloud) on port 18080. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static Process cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new ProcessBuilder("sh", "stubs/cloud/run.sh", "18080").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(cloud.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("cloud stand-in on")) {
            // wait for the server to listen
        }
        new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // drain the log
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.destroy();
    }

    @Before
    public void signedOut() {
        // each test starts signed out, as a new process does
        AccountUtils.clearUserData();
    }

    private Intent signIn(String account, String password) throws Exception {
        EncryptedPreference.open(RuntimeEnvironment.getApplication(), "GeneralInfo").putInt(".currentType", 1).commitChanges();
        DHLoginActivity activity = Robolectric.buildActivity(DHLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_input_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_input_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void seededAccountSignsInToTheMainScreen() throws Exception {
        Intent next = signIn("user@example.com", "Passw0rd1");
        assertNotNull(next);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnSignInWithAMessage() throws Exception {
        assertNull(signIn("user@example.com", "wrong-password"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
