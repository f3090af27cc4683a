package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.os.Looper;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after sign-in lists the account's cameras from the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudStandIn.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }

    @Test
    public void signedInAccountSeesItsCameras() throws Exception {
        AccountUtils.clearUserData();
        Intent main = CloudStandIn.signIn("user@example.com", "Passw0rd1");
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
        List<String> texts = CloudStandIn.texts(activity);
        for (int i = 0; i < 50 && !texts.contains("Front Door"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            texts = CloudStandIn.texts(activity);
        }
        assertTrue(texts.toString(), texts.contains("Living Room"));
        assertTrue(texts.toString(), texts.contains("Front Door"));
    }
}
