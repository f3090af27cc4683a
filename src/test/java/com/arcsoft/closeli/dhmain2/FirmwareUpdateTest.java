package com.arcsoft.closeli.dhmain2;

import android.support.v4.widget.SwipeRefreshLayout;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera's firmware update from its row and its live screen: the camera stand-in fetches the image the cloud offers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FirmwareUpdateTest {

    /** Each test has a fresh cloud, which offers the new firmware again. */
    @Before
    public void startCloud() throws Exception {
        CloudStandIn.start();
    }

    @After
    public void stopCloud() throws Exception {
        // Screens are left first and the cloud is stopped after them.
        MainScreen.leaveAll();
        CloudStandIn.stop();
    }

    @Test
    public void updateNowInstallsTheNewFirmware() throws Exception {
        NewMainActivity activity = MainScreen.open("user@example.com", "Hallway");
        assertTrue(MainScreen.visibleTexts(MainScreen.row(activity, "Hallway")).contains("New firmware available"));

        MainScreen.click(MainScreen.row(activity, "Hallway").findViewById(R.id.camera_item_btn_update));
        // Polls the cached device until it no longer reports an update; the row's text is checked
        // only after the following idle turn.
        CloudStandIn.idleUntil(() -> !DeviceManager.getInstance().findDeviceBySrcId(null, "PRVXS_000000000007").isHaveUpdate());
        MainScreen.idle();
        assertFalse(MainScreen.visibleTexts(MainScreen.row(activity, "Hallway")).contains("New firmware available"));

        // The list comes again and checks for updates: the cloud no longer offers the installed one.
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).onRefresh();
        // The loop runs a fixed 20 idle turns because there is no change to wait on: the offer
        // must stay absent.
        for (int i = 0; i < 20; i++) {
            MainScreen.idle();
        }
        assertFalse(MainScreen.visibleTexts(MainScreen.row(activity, "Hallway")).contains("New firmware available"));
        assertFalse(DeviceManager.getInstance().findDeviceBySrcId(null, "PRVXS_000000000007").isHaveUpdate());
    }

    @Test
    public void liveScreenOffersAndRunsTheUpdate() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Hallway");
        MainScreen.click(MainScreen.row(main, "Hallway"));
        // The live screen is built from the intent that the row tap recorded.
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The title joins the camera name and its status with two spaces.
        MainScreen.waitFor(live, "UPDATE");
        assertTrue(MainScreen.visibleTexts(live.getWindow().getDecorView()).contains("Hallway  WaitingUpdate"));

        // Once the screen's own loads are in (its device list refresh replaces the cached camera),
        // the camera fetches the image and comes back on the new version; the cloud, asked again,
        // offers nothing more.
        CloudStandIn.idleUntil(() -> CloudStandIn.logged("/app/v1/ads/adv/common") != null);
        // UPDATE is tapped only after the ads request has been logged.
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "UPDATE"));
        MainScreen.waitFor(live, "Update completed");
        List<String> texts = MainScreen.visibleTexts(live.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Update completed"));
        // The UPDATE button must be gone once the update completes.
        assertFalse(texts.contains("UPDATE"));
    }
}
