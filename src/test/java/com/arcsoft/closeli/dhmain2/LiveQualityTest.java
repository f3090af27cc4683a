/*
 * Walks one camera's live control bar: HD quality, mute, full screen and back, and power. It
 * checks the logged setting requests, the buttons' selected state and the video container's
 * height. Robolectric does not apply the orientation the screen requests. rotate therefore sets
 * the resource qualifiers and hands the new configuration to the activity before the layout is
 * checked.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live screen's quality, sound, screen and power controls, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LiveQualityTest extends CloudTest {

    /**
     * The Living Room camera's source id, used to find its cached device in DeviceManager.
     */
    private static final String LIVING_ROOM = "PRVXS_000000000001";

    @Test
    public void qualitySoundScreenAndPower() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Living Room");
        DHRefactorPlayerActivity live = LiveViewTest.open(main, "Living Room");
        View root = live.getWindow().getDecorView();
        ViewGroup video = live.findViewById(R.id.dhplayer_videoviewcontainer);
        // Portrait: the picture area has the video's ratio (1280x720).
        assertEquals(video.getWidth() * 720 / 1280, video.getLayoutParams().height);

        // HD: setting 30 goes to the cloud, which keeps it and lists the camera with it.
        MainScreen.click(MainScreen.withText(root, "HD"));
        // The setting is checked in the logged request body as the XML element that is sent.
        assertTrue(CloudStandIn.logged("/lecam/service/profile/saveSettingByPaths").contains("<HDVideo>On</HDVideo>"));
        assertTrue(MainScreen.withText(root, "HD").isSelected());
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).onRefresh();
        // The reload gets a fixed 10 idle turns, since nothing visible is awaited.
        for (int i = 0; i < 10; i++) {
            MainScreen.idle();
        }
        assertEquals("On", DeviceManager.getInstance().findDeviceBySrcId(null, LIVING_ROOM).getHDVideo());

        MainScreen.click(MainScreen.withText(root, "MUTE"));
        assertTrue(MainScreen.withText(root, "MUTE").isSelected());

        // Full screen and back: the picture area fills the screen, then takes its ratio again.
        MainScreen.click(MainScreen.withText(root, "FULL"));
        // FULL only requests landscape; the layout changes only after rotate delivers the new
        // configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        rotate(live, "+land");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        MainScreen.click(MainScreen.withText(root, "BACK"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        rotate(live, "+port");
        // The width is read again after the relayout, so the ratio is checked against the portrait
        // width.
        assertEquals(video.getWidth() * 720 / 1280, video.getLayoutParams().height);

        // POWER turns the camera off in the cloud, as the list's switch does.
        MainScreen.click(MainScreen.withText(root, "POWER"));
        assertTrue(CloudStandIn.logged("/lecam/service/profile/saveSettingByPaths").contains("<status>OffByManual</status>"));
        assertFalse(MainScreen.visibleTexts(root).contains("Live"));
        assertFalse(MainScreen.withText(root, "POWER").isSelected());
    }

    /** Applies the orientation the screen asked for, as the device would (the activity handles the change itself). */
    private static void rotate(DHRefactorPlayerActivity live, String qualifiers) throws Exception {
        // A qualifier string starting with "+" adds to the current qualifiers, so the test's
        // height is kept.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration config = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        live.onConfigurationChanged(config);
        // A few idle turns run whatever work the configuration change queued.
        for (int i = 0; i < 3; i++) {
            MainScreen.idle();
        }
    }
}
