/*
 * Taps the buttons of the main camera list's rows and of a base station's sub-device list. It
 * checks the intent each tap starts, the state DeviceManager holds, or what the list shows once
 * loaded again. refresh makes the list fetch from the cloud again by calling the refresh listener
 * of the fragment tagged android:switcher for pager page 0. urlPath reduces a web page intent to
 * its url path. Cloud replies arrive asynchronously, so many steps idle in bounded loops.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.dhmain2.DeviceListSubActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The buttons and taps of the camera list's rows, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RowActionsTest extends CloudTest {

    @Test
    public void rowsOpenTheirPages() throws Exception {
        NewMainActivity activity = MainScreen.open("user@example.com", "Base Station");
        // A camera on the relay's connection (web socket) opens with new firmware pending too.
        MainScreen.click(MainScreen.row(activity, "Hallway"));
        // Tapping a camera row itself starts the live player with that camera's source id.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity", player.getComponent().getClassName());
        assertEquals("PRVXS_000000000007", player.getStringExtra(".src"));

        MainScreen.click(MainScreen.row(activity, "Living Room").findViewById(R.id.camera_item_iv_setting));
        // The settings, share and cloud icons each start a web page; only the url's path is
        // compared.
        assertEquals("/rn/deviceSetting/parameters", urlPath(shadowOf(activity).getNextStartedActivity()));
        MainScreen.click(MainScreen.row(activity, "Living Room").findViewById(R.id.camera_item_iv_share));
        assertEquals("/rn/deviceSetting/familyInvite", urlPath(shadowOf(activity).getNextStartedActivity()));
        MainScreen.click(MainScreen.row(activity, "Living Room").findViewById(R.id.camera_item_iv_cloud));
        assertEquals("/rn/purchasePay/purchaseHome", urlPath(shadowOf(activity).getNextStartedActivity()));

        MainScreen.click(MainScreen.row(activity, "Front Door").findViewById(R.id.iv_goto_event_page));
        Intent events = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), events.getComponent().getClassName());
        // The event icon opens ContentActivity with fragment type 5; 0 would mean the extra is
        // missing.
        assertEquals(5, events.getIntExtra(".fragmentType", 0));

        // A base station opens the list of its sub-devices, which the stand-in serves under it.
        MainScreen.click(MainScreen.row(activity, "Base Station"));
        Intent sub = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceListSubActivity.class.getName(), sub.getComponent().getClassName());
        // The built sub-list is passed through MainScreen.opened, and waitFor then polls it until
        // the C1_Garden row shows.
        DeviceListSubActivity subList = MainScreen.opened(Robolectric.buildActivity(DeviceListSubActivity.class, sub).setup());
        MainScreen.waitFor(subList, "C1_Garden");
        assertTrue(MainScreen.visibleTexts(subList.getWindow().getDecorView()).contains("C1_Garden"));
    }

    @Test
    public void switchTurnsTheCameraOffInTheCloud() throws Exception {
        NewMainActivity activity = MainScreen.open("user@example.com", "Base Station");
        // The switch goes to the cloud; the row shows the off state only after the list is fetched
        // again.
        MainScreen.click(MainScreen.row(activity, "Living Room").findViewById(R.id.camera_item_iv_switch));
        // Pull to refresh: the list comes again from the stand-in, which keeps the camera off.
        refresh(activity);
        MainScreen.waitFor(activity, "Camera turned off");
        View row = MainScreen.row(activity, "Living Room");
        assertTrue(MainScreen.visibleTexts(row).toString(), MainScreen.visibleTexts(row).contains("Camera turned off"));

        // A base station's camera is switched through the base station and its channel.
        MainScreen.click(MainScreen.row(activity, "Base Station"));
        Intent sub = shadowOf(activity).getNextStartedActivity();
        DeviceListSubActivity subList = MainScreen.opened(Robolectric.buildActivity(DeviceListSubActivity.class, sub).setup());
        MainScreen.waitFor(subList, "C1_Garden");
        MainScreen.click(MainScreen.row(subList, "C1_Garden").findViewById(R.id.camera_item_iv_switch));
        // The sub-list is built again from the same intent so it loads its devices anew, then
        // idles 20 times for the reply.
        subList = MainScreen.opened(Robolectric.buildActivity(DeviceListSubActivity.class, sub).setup());
        for (int i = 0; i < 20; i++) {
            MainScreen.idle();
        }
        assertTrue(MainScreen.visibleTexts(MainScreen.row(subList, "C1_Garden")).contains("Camera turned off"));
    }

    @Test
    public void followShareRemovalAndUpdate() throws Exception {
        NewMainActivity activity = MainScreen.open("user@example.com", "Shared Hub");
        // The first favourite tap must leave follow type 1 on the camera; the second tap must
        // bring it back to 0.
        MainScreen.click(MainScreen.row(activity, "Living Room").findViewById(R.id.camera_item_iv_favourite));
        MainScreen.click(MainScreen.row(activity, "Shared Hub").findViewById(R.id.camera_item_iv_del_share));
        // The delete-share tap asks to confirm; OK in the latest dialog sends the removal.
        MainScreen.click(MainScreen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        refresh(activity);
        // Idles up to 50 times until the Shared Hub row is gone after the refresh.
        for (int i = 0; i < 50 && MainScreen.row(activity, "Shared Hub") != null; i++) {
            MainScreen.idle();
        }
        assertNull(MainScreen.row(activity, "Shared Hub"));
        assertEquals(1, DeviceManager.getInstance().findDeviceBySrcId(null, "PRVXS_000000000001").getFollowType());
        MainScreen.click(MainScreen.row(activity, "Living Room").findViewById(R.id.camera_item_iv_favourite));
        refresh(activity);
        for (int i = 0; i < 20; i++) {
            MainScreen.idle();
        }
        assertEquals(0, DeviceManager.getInstance().findDeviceBySrcId(null, "PRVXS_000000000001").getFollowType());

        // With the cloud gone the camera can't fetch the new firmware: it refuses the update, which
        // fails and says so (FirmwareUpdateTest has the update that succeeds).
        CloudStandIn.stop();
        // The update is tapped while the cloud is stopped, and the cloud is started again right
        // after for the steps that follow.
        MainScreen.click(MainScreen.row(activity, "Hallway").findViewById(R.id.camera_item_btn_update));
        CloudStandIn.start();
        assertTrue(MainScreen.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Failed to update Hallway. Please try again later."));
    }

    /** Pulls the camera list down, as to refresh it. */
    private static void refresh(NewMainActivity activity) {
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).onRefresh();
    }

    private static String urlPath(Intent intent) {
        // Returns only the path of the ..url extra, e.g. "/rn/purchasePay/purchaseHome" for the
        // cloud icon's page.
        return android.net.Uri.parse(intent.getStringExtra("..url")).getPath();
    }
}
