/*
 * Opens live screens from the main list and from a base station's sub-list, and checks the intents
 * their buttons start. It also checks a pushed arming message and the removal of a shared camera.
 * Buttons are found by their visible text. A started screen is never launched; it is read back as
 * the next started intent of the activity that was tapped. Each tap must therefore be read before
 * the next tap.
 */
package com.arcsoft.closeli.dhmain2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhsetting.DHSettingActivity;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.dhmain2.DeviceListSubActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live screen's entries to settings, events, the cloud album and share removal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LiveEntriesTest extends CloudTest {

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        DHRefactorPlayerActivity live = open(main, "Living Room");
        Intent settings = tap(live, "SET");
        // Only the URL's path is compared, so query parameters are not checked.
        assertEquals("/rn/deviceSetting/parameters", Uri.parse(settings.getStringExtra("..url")).getPath());
        assertEquals("PRVXS_000000000001", settings.getStringExtra(".src"));
        Intent album = tap(live, "ALBUM");
        assertEquals(CloudAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("PRVXS_000000000001", album.getStringExtra(".src"));

        // For the doorbell, SET must start DHSettingActivity.
        assertEquals(DHSettingActivity.class.getName(), tap(open(main, "Front Door"), "SET").getComponent().getClassName());

        // A base station's camera: its events are the base station's, on the camera's channel.
        MainScreen.click(MainScreen.row(main, "Base Station"));
        DeviceListSubActivity subList = MainScreen.opened(Robolectric.buildActivity(DeviceListSubActivity.class,
                shadowOf(main).getNextStartedActivity()).setup());
        // The sub-list loads its cameras after it starts, so the test waits for C1_Garden before
        // tapping that row.
        MainScreen.waitFor(subList, "C1_Garden");
        DHRefactorPlayerActivity garden = open(subList, "C1_Garden");
        Intent events = tap(garden, "EVENTS");
        assertEquals(ContentActivity.class.getName(), events.getComponent().getClassName());
        // Both extras are compared with fixed values. The channel must be sent as the string "1",
        // since getStringExtra gives null for a missing or non-string extra.
        assertEquals(5, events.getIntExtra(".fragmentType", 0));
        assertEquals("PRVXS_000000000004", events.getStringExtra(".src"));
        assertEquals("1", events.getStringExtra(".CHANNEL_ID"));

        // The service pushes that the base station's gateway was armed: its camera's screen tells it.
        IotTest.iotPush("1", "000000000004", "defence");
        MainScreen.waitFor(garden, "Defence on");
        assertTrue(MainScreen.visibleTexts(garden.getWindow().getDecorView()).contains("Defence on"));
    }

    @Test
    public void sharedCameraIsRemoved() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Neighbour");
        DHRefactorPlayerActivity live = open(main, "Neighbour");
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "DELETE"));
        // The removal request goes out only after the dialog's Continue is clicked.
        MainScreen.click(MainScreen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Continue"));
        // Waits up to 30 turns for the screen to finish, then checks both the cancel request and
        // the finish.
        for (int i = 0; i < 30 && !live.isFinishing(); i++) {
            MainScreen.idle();
        }
        assertNotNull(CloudStandIn.logged("/lecam/service/device/deviceShareCancel"));
        assertTrue(live.isFinishing());
    }

    /** The live screen a tap on the list's row opens, once it plays. */
    private static DHRefactorPlayerActivity open(Activity list, String name) throws Exception {
        // Works for the main list or a sub-list, since the started intent is read from whichever
        // list is passed in.
        MainScreen.click(MainScreen.row(list, name));
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        MainScreen.waitFor(live, "LIVE");
        return live;
    }

    /** The screen a tap on the live screen's button starts. */
    private static Intent tap(DHRefactorPlayerActivity live, String button) throws Exception {
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), button));
        // Gives null when the tap started nothing, so a caller's getComponent would then throw.
        return shadowOf(live).getNextStartedActivity();
    }
}
