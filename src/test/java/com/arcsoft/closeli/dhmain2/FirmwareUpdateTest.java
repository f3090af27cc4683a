package com.arcsoft.closeli.dhmain2;

import android.support.v4.widget.SwipeRefreshLayout;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A camera's firmware update from its row: the camera stand-in fetches the image the cloud offers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FirmwareUpdateTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudStandIn.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }

    @Test
    public void updateNowInstallsTheNewFirmware() throws Exception {
        NewMainActivity activity = MainScreen.open("user@example.com", "Hallway");
        assertTrue(MainScreen.visibleTexts(MainScreen.row(activity, "Hallway")).contains("New firmware available"));

        MainScreen.click(MainScreen.row(activity, "Hallway").findViewById(R.id.camera_item_btn_update));
        CloudStandIn.idleUntil(() -> !DeviceManager.getInstance().findDeviceBySrcId(null, "PRVXS_000000000007").isHaveUpdate());
        MainScreen.idle();
        assertFalse(MainScreen.visibleTexts(MainScreen.row(activity, "Hallway")).contains("New firmware available"));

        // The list comes again and checks for updates: the cloud no longer offers the installed one.
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).onRefresh();
        for (int i = 0; i < 20; i++) {
            MainScreen.idle();
        }
        assertFalse(MainScreen.visibleTexts(MainScreen.row(activity, "Hallway")).contains("New firmware available"));
        assertFalse(DeviceManager.getInstance().findDeviceBySrcId(null, "PRVXS_000000000007").isHaveUpdate());
    }
}
