/*
 * Covers the cloud-dependent start-up around sign-in. With CloudStandIn running, the tab texts of
 * NewMainActivity must include Profile once AppConfigManager holds the BottomTab info. Without
 * starting it, sign-in must fail with a dialog. The first test stops the server in finally, so a
 * failure cannot leave it running into the next test.
 */
package com.arcsoft.privarex;

import android.content.Intent;
import android.os.Looper;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.privarex.dhmain2.config.AppConfigManager;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's start-up requests reach the cloud stand-in, and a stopped stand-in is handled. */
@RunWith(RobolectricTestRunner.class)
public class CloudStartTest {

    @Before
    public void signedOut() {
        AccountUtils.clearUserData();
    }

    @Test
    public void mainScreenTabsComeFromTheCloudConfig() throws Exception {
        CloudStandIn.start();
        try {
            Intent main = CloudStandIn.signIn("user@example.com", "Passw0rd1");
            // the bootstrap ad and the BottomTab config are requested after sign-in
            List<String> texts = null;
            // Polls up to 50 times at 100 ms; texts stays null if the tab info never arrives, and
            // the assertion message then prints null.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (AppConfigManager.getInstance().getBottomTabInfo() != null) {
                    // NewMainActivity is built only after the config is present, with the intent
                    // that signIn returned.
                    texts = CloudStandIn.texts(MainScreen.opened(Robolectric.buildActivity(NewMainActivity.class, main).setup()));
                    break;
                }
                Thread.sleep(100);
            }
            assertTrue(String.valueOf(texts), texts != null && texts.contains("Profile"));
        } finally {
            MainScreen.leaveAll();
            CloudStandIn.stop();
        }
    }

    @Test
    public void unreachableCloudLeavesSignInWithAMessage() throws Exception {
        // CloudStandIn.start is never called in this test, so the sign-in request has no server to
        // reach.
        assertNull(CloudStandIn.signIn("user@example.com", "Passw0rd1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
