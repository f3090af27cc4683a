package com.arcsoft.closeli.dhmain2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import com.arcsoft.closeli.ApCameraStandIn;
import com.arcsoft.closeli.ApCameraTest;
import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.aplink.APDeviceListActivity;
import com.arcsoft.closeli.aplink.APSettingSDCardActivity;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.privarex.aplink.AppDeviceStore;
import com.arcsoft.privarex.dhmain2.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AP camera's settings pages (detail 9, motion 10, record length 11, SD card) and its switches and delete, from its live screen. */
@RunWith(RobolectricTestRunner.class)
public class ApSettingPagesTest extends ApCameraTest {

    /**
     * The id under which ApListTest.keep stores the camera; device() reads the camera back by it.
     */
    private static final String SRC = "xxxxS_a0b1c2d3e4f5";
    /**
     * Set by every openSettings call and used to pause and resume the screen, so each test
     * replaces the previous test's controller.
     */
    private static org.robolectric.android.controller.ActivityController<ContentActivity> settingsScreen;

    @Test
    public void pagesShowTheCameraAndTakeChanges() throws Exception {
        ContentActivity settings = openSettings();
        // "30s" is the record length the camera reports at first; the record-length section below
        // changes it to 45s.
        assertTrue(texts(settings).toString(), texts(settings).contains("30s"));

        // Details: what the camera reported; the anti-flicker frequency goes to the camera.
        ContentActivity detail = open(settings, R.id.ap_camera_setting_siv_detail, 9);
        for (String value : new String[] {"A0:B1:C2:D3:E4:F5", "SN0001", "AP100", "1.0.3", "1.0.0", "50HZ"}) {
            assertTrue(value + " in " + texts(detail), texts(detail).contains(value));
        }
        // On the detail page the ap_camera_setting_siv_motion row opens the frequency options, and
        // picking 60HZ should leave antiFlicker stored as 60.
        MainScreen.click(detail.findViewById(R.id.ap_camera_setting_siv_motion));
        pick("60HZ");
        CloudStandIn.idleUntil(() -> texts(detail).contains("60HZ"));
        assertTrue(texts(detail).toString(), texts(detail).contains("60HZ"));
        assertEquals(60, device().getAntiFlicker());

        // Motion sensor: the camera's medium level and its sensor on; high and off go to the camera.
        ContentActivity motion = open(settings, R.id.ap_camera_setting_siv_pir, 10);
        // The camera starts at the medium level, and pressing high should store a PIR sensitivity
        // of 100.
        assertTrue(texts(motion).contains(motion.getString(R.string.ap_pir_detection_medium_tip)));
        MainScreen.click(motion.findViewById(R.id.camera_setting_siv_high));
        CloudStandIn.idleUntil(() -> device().getPirSensitivity() == 100);
        assertTrue(texts(motion).contains(motion.getString(R.string.ap_pir_detection_high_tip)));
        // The sensor switch is the checkable button inside the status row; it starts on, and one
        // click should store PIR status 0.
        View pir = motion.findViewById(R.id.camera_setting_siv_status).findViewById(R.id.camera_setting_btn_checked);
        assertTrue(((Checkable) pir).isChecked());
        MainScreen.click(pir);
        CloudStandIn.idleUntil(() -> device().getPirStatus() == 0);
        assertEquals(0, device().getPirStatus());

        // Record length: the camera's 30 s is marked; 45 s goes to the camera and the settings page shows it.
        ContentActivity record = open(settings, R.id.ap_camera_setting_siv_time, 11);
        // The arrow inside a row marks the selected length: the 30 row shows it at first, and
        // after 45 is chosen the 45 row shows it and the stored duration is 45.
        assertEquals(View.VISIBLE, record.findViewById(R.id.camera_setting_siv_30).findViewById(R.id.setting_iv_arrow).getVisibility());
        MainScreen.click(record.findViewById(R.id.camera_setting_siv_45));
        CloudStandIn.idleUntil(() -> device().getSdCardRecordDuration() == 45);
        assertEquals(View.VISIBLE, record.findViewById(R.id.camera_setting_siv_45).findViewById(R.id.setting_iv_arrow).getVisibility());
        // The settings screen is paused and resumed so that its row can show the new length before
        // the check.
        settingsScreen.pause().resume();
        assertTrue(texts(settings).toString(), texts(settings).contains("45s"));
    }

    @Test
    public void sdCardShowsItsUseFormatsAndTakesARecordMode() throws Exception {
        ContentActivity settings = openSettings();
        MainScreen.click(settings.findViewById(R.id.camera_setting_siv_sdcard));
        // The SD card row starts APSettingSDCardActivity, which is built from that intent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        APSettingSDCardActivity card = Robolectric.buildActivity(APSettingSDCardActivity.class, intent).setup().get();
        // The "Used: " text appears once the card's storage figures have arrived from the camera.
        CloudStandIn.idleUntil(() -> texts(card).toString().contains("Used: "));
        assertTrue(texts(card).toString(), texts(card).contains(card.getString(R.string.not_recording)));
        assertTrue(texts(card).toString(), texts(card).toString().contains(" GB"));

        MainScreen.click(card.findViewById(R.id.format_memory_card_container_rl));
        // Formatting asks first, and the button labelled setting_face_got_it confirms it; after
        // the success toast the card reads 0 B used with 32.0 GB free.
        MainScreen.click(MainScreen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), card.getString(R.string.setting_face_got_it)));
        CloudStandIn.idleUntil(() -> card.getString(R.string.sdcard_status_operate_storage_format_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(card.getString(R.string.sdcard_status_operate_storage_format_success), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(card).toString(), texts(card).contains("Used: 0 B Free: 32.0 GB"));

        MainScreen.click(card.findViewById(R.id.memory_card_record_mode_container));
        // Choosing event recording should store 2, and this test reads the record mode back with
        // getChannelIndex.
        pick(card.getString(R.string.event_recording));
        CloudStandIn.idleUntil(() -> texts(card).contains(card.getString(R.string.event_recording)));
        assertEquals(2, device().getChannelIndex());
    }

    @Test
    public void rotateGoesToTheCameraAndDeleteRemovesIt() throws Exception {
        ContentActivity settings = openSettings();
        // The flip switch starts off, and one click should store rotation 180 and show the switch
        // checked.
        View rotate = settings.findViewById(R.id.camera_setting_siv_rotate_canvas).findViewById(R.id.camera_setting_btn_checked);
        assertFalse(((Checkable) rotate).isChecked());
        MainScreen.click(rotate);
        // Runs one second of main-looper time so that work posted after the click finishes before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(180, device().getCameraImageRotate());
        assertTrue(((Checkable) rotate).isChecked());

        MainScreen.click(settings.findViewById(R.id.btnDelete));
        // Confirming the delete dialog finishes the settings screen and removes the camera, so a
        // fresh AP list has no rows.
        MainScreen.click(MainScreen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.common_btn_ok)));
        assertTrue(settings.isFinishing());
        assertNull(device());
        APDeviceListActivity list = Robolectric.buildActivity(APDeviceListActivity.class).setup().get();
        assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getCount());
    }

    /** AP list -> the camera's live screen -> its settings, with the camera's values fetched. */
    private static ContentActivity openSettings() throws Exception {
        // Counts the "9999 ->" lines before opening, so the wait below ends only after two more of
        // them, the settings screen's fetches, and not on exchanges made while opening the live
        // screen.
        int asked = ApCameraStandIn.logged("9999 ->").size();
        DHRefactorPlayerActivity live = ApListTest.openLive("garden12");
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "SET"));
        settingsScreen = Robolectric.buildActivity(ContentActivity.class, shadowOf(live).getNextStartedActivity()).setup();
        ContentActivity settings = settingsScreen.get();
        CloudStandIn.idleUntil(() -> ApCameraStandIn.logged("9999 ->").size() >= asked + 2);
        // Idles once more so the views show the fetched values before the caller reads them.
        MainScreen.idle();
        return settings;
    }

    /**
     * Clicks a settings row, checks that the started intent's ".fragmentType" equals the expected
     * page (0 if the extra is missing), and builds that page as another ContentActivity.
     */
    private static ContentActivity open(Activity settings, int row, int page) throws Exception {
        MainScreen.click(settings.findViewById(row));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(page, intent.getIntExtra(".fragmentType", 0));
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    /**
     * Idles so the option dialog is showing, then clicks the entry with that text in the latest
     * dialog.
     */
    private static void pick(String option) throws Exception {
        MainScreen.idle();
        MainScreen.click(MainScreen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option));
    }

    /**
     * Reads the camera from the store on every call, so it reflects the latest saves and is null
     * once the camera is deleted.
     */
    private static CameraApDeviceItem device() {
        return AppDeviceStore.getInstance().getDevice(SRC);
    }

    private static List<String> texts(Activity activity) {
        return MainScreen.visibleTexts(activity.getWindow().getDecorView());
    }
}
