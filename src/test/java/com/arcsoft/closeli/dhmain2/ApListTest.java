/*
 * Tests the list of AP cameras kept on the phone and supplies static helpers that the other AP
 * tests share. keep stores one fixed camera in AppDeviceStore, onWifi makes the phone report that
 * camera's SSID, next polls for the activity a screen starts, and openLive chains these into a
 * live screen that is already playing. The tests tap the single row and follow what it starts: a
 * right password leads to the player with a key from the camera, and a wrong one leads to a
 * failure dialog, after which the row's menu removes the stored camera. The helpers write shared
 * state (the device store and the Wi-Fi shadow), so each test sets them again before it builds the
 * list.
 */
package com.arcsoft.closeli.dhmain2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.arcsoft.closeli.ApCameraStandIn;
import com.arcsoft.closeli.ApCameraTest;
import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.aplink.APDeviceListActivity;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.privarex.aplink.AppDeviceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AP camera list: the cameras kept on the phone, and a tap that links to one and plays it. */
@RunWith(RobolectricTestRunner.class)
public class ApListTest extends ApCameraTest {

    @Test
    public void tappedCameraIsVerifiedAndPlays() throws Exception {
        CloudStandIn.signIn("user@example.com", "Passw0rd1");
        // Clears queued intents so that next(list) returns the player intent the tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        keep("Shed", "garden12");
        onWifi("AP-CAM-E4F5");
        APDeviceListActivity list = Robolectric.buildActivity(APDeviceListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // keep stored exactly one camera, so the list has one row.
        assertEquals(1, rows.getCount());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent intent = next(list);
        assertEquals(DHRefactorPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("xxxxS_a0b1c2d3e4f5", intent.getStringExtra(".src"));
        // ".AP_KEY3" carries the key the camera handed back; only its length, 16, is checked.
        assertEquals(16, intent.getStringExtra(".AP_KEY3").length());
        assertFalse(ApCameraStandIn.logged("9999 {").isEmpty());
        assertFalse(ApCameraStandIn.logged("9998 -> {\"code\":0,\"key3\"").isEmpty());
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class, intent).setup().get();
        CloudStandIn.idleUntil(() -> CloudStandIn.texts(live).contains("Live"));
        assertTrue(CloudStandIn.texts(live).toString(), CloudStandIn.texts(live).contains("Live"));
        // The camera pushes its battery to the phone's UDP 8085; the live screen shows it.
        ApCameraStandIn.pushBattery(30);
        // Battery text appears only after the pushed value reaches the live screen, so the test
        // waits before asserting.
        CloudStandIn.idleUntil(() -> CloudStandIn.texts(live).toString().contains("Battery 30%"));
        assertTrue(CloudStandIn.texts(live).toString(), CloudStandIn.texts(live).toString().contains("Battery 30%"));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheCameraCanBeRemoved() throws Exception {
        CloudStandIn.signIn("user@example.com", "Passw0rd1");
        // "guess" is not the camera's password, so the tap on the row should be refused.
        keep("Shed", "guess");
        onWifi("AP-CAM-E4F5");
        APDeviceListActivity list = Robolectric.buildActivity(APDeviceListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The wait needs texts on the list and a showing dialog, because the failure dialog
        // appears only after the camera answers.
        CloudStandIn.idleUntil(() -> CloudStandIn.texts(list).size() > 0 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(CloudStandIn.texts(list).toString(), textsOf(ShadowDialog.getLatestDialog()).contains(list.getString(R.string.ap_play_fail)));
        // The camera's code -1 answer in the log shows that the failure came from the camera
        // refusing the password.
        assertFalse(ApCameraStandIn.logged("9998 -> {\"code\":-1}").isEmpty());
        // Dismissed so that the next getLatestDialog returns the row's menu instead of the failure
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // The row's more button offers removing it; confirmed, the list is empty.
        MainScreen.click(rows.getChildAt(0).findViewById(R.id.camera_item_more));
        // Idles so the menu dialog is shown before its entries are searched by text.
        MainScreen.idle();
        MainScreen.click(MainScreen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.setting_remove_camera)));
        // After the remove entry comes a confirm dialog; once confirmed, the list has no rows and
        // the store holds nothing under the id.
        MainScreen.click(MainScreen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.dl_confirm)));
        assertEquals(0, rows.getCount());
        assertEquals(null, AppDeviceStore.getInstance().getDevice("xxxxS_a0b1c2d3e4f5"));
    }

    private static java.util.List<String> textsOf(Dialog dialog) {
        return MainScreen.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Signs in, keeps the camera with the password, taps it in the AP list and opens the live screen it starts, playing. */
    static DHRefactorPlayerActivity openLive(String password) throws Exception {
        CloudStandIn.signIn("user@example.com", "Passw0rd1");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        keep("Shed", password);
        onWifi("AP-CAM-E4F5");
        APDeviceListActivity list = Robolectric.buildActivity(APDeviceListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // next waits for the player intent, which the list starts only after it has talked to the
        // camera.
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class, next(list)).setup().get();
        CloudStandIn.idleUntil(() -> CloudStandIn.texts(live).contains("Live"));
        return live;
    }

    /** Keeps a camera on the phone as the link wizard does, with the account and password it was linked with. */
    static void keep(String name, String password) {
        CameraApDeviceItem item = new CameraApDeviceItem();
        item.setSrcId("xxxxS_a0b1c2d3e4f5");
        item.setName(name);
        item.setWifiName("AP-CAM-E4F5");
        // The account is stored through setLedValue and the password through setBatteryStatus;
        // ApSettingsTest later reads a changed password back with getBatteryStatus.
        item.setLedValue("admin");
        item.setBatteryStatus(password);
        AppDeviceStore.getInstance().saveDevice(item);
    }

    /**
     * Makes WifiManager report the given SSID as the connected network and an empty scan list, so
     * code under test sees the phone on that network only.
     */
    static void onWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(new java.util.ArrayList<>());
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 100 ms each round, which gives
     * about 10 seconds for the screen to start an activity. It returns null if nothing starts, and
     * callers use the result directly.
     */
    static Intent next(android.app.Activity activity) throws Exception {
        Intent intent = null;
        // The intent is fetched in the loop condition before each round, so an intent that is
        // already queued returns at once without idling.
        for (int i = 0; i < 100 && (intent = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return intent;
    }
}
