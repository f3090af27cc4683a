package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.arcsoft.closeli.ApCameraStandIn;
import com.arcsoft.closeli.ApCameraTest;
import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.aplink.APDeviceListActivity;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.aplink.AppDeviceStore;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AP camera's settings (ContentActivity type 7 and its pages) from its live screen. */
@RunWith(RobolectricTestRunner.class)
public class ApSettingsTest extends ApCameraTest {

    @Test
    public void settingsShowTheCameraAndItsCommandsAreAnswered() throws Exception {
        DHRefactorPlayerActivity live = ApListTest.openLive("garden12");
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "SET"));
        Intent intent = shadowOf(live).getNextStartedActivity();
        // SET starts ContentActivity with page type 7, and the password row below opens type 8.
        assertEquals(7, intent.getIntExtra(".fragmentType", 0));
        ContentActivity settings = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        // Waits until the camera log holds at least two "9999 ->" exchanges before reading the
        // screen's texts.
        CloudStandIn.idleUntil(() -> ApCameraStandIn.logged("9999 ->").size() >= 2);
        List<String> texts = MainScreen.visibleTexts(settings.getWindow().getDecorView());
        for (String title : new String[] {"Camera name", "Change password", "SD card", "Flip the picture", "Status light",
                "Motion sensitivity", "Auto-record duration", "Camera details"}) {
            assertTrue(title + " in " + texts, texts.contains(title));
        }

        // The status light's switch goes to the camera over the session and shows what it answered.
        SettingItemView led = settings.findViewById(R.id.camera_setting_siv_led);
        View ledSwitch = led.findViewById(R.id.camera_setting_btn_checked);
        // The status light starts on; one click should store 0, read here through getRecordMode2,
        // and uncheck the switch.
        assertTrue(((android.widget.Checkable) ledSwitch).isChecked());
        MainScreen.click(ledSwitch);
        CloudStandIn.idleUntil(() -> AppDeviceStore.getInstance().getDevice("xxxxS_a0b1c2d3e4f5").getRecordMode2() == 0);
        assertEquals(0, AppDeviceStore.getInstance().getDevice("xxxxS_a0b1c2d3e4f5").getRecordMode2());
        assertFalse(((android.widget.Checkable) ledSwitch).isChecked());

        // The password page: the camera refuses a wrong old password, then takes the change.
        MainScreen.click(settings.findViewById(R.id.camera_setting_siv_pwd));
        Intent pwd = shadowOf(settings).getNextStartedActivity();
        assertEquals(8, pwd.getIntExtra(".fragmentType", 0));
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, pwd).setup().get();
        // A wrong old password comes first and should bring the failure toast; the right one then
        // closes the page and stores the new password, read back through getBatteryStatus.
        changePassword(page, "guess", "shed4567");
        CloudStandIn.idleUntil(() -> "Failed to change the password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Failed to change the password", ShadowToast.getTextOfLatestToast());
        changePassword(page, "garden12", "shed4567");
        CloudStandIn.idleUntil(page::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("shed4567", AppDeviceStore.getInstance().getDevice("xxxxS_a0b1c2d3e4f5").getBatteryStatus());
        // The refused attempt shows in the log as a code -1 answer from the camera.
        assertFalse(ApCameraStandIn.logged("9998 -> {\"code\":-1}").isEmpty());
    }

    /**
     * Types the old password, then the new one twice into the three fields, and presses the modify
     * button.
     */
    private static void changePassword(ContentActivity page, String old, String next) throws Exception {
        ((EditText) page.findViewById(R.id.device_name_edit_etwbl_new_name)).setText(old);
        ((EditText) page.findViewById(R.id.device_name_edit_etwbl_new_name1)).setText(next);
        ((EditText) page.findViewById(R.id.device_name_edit_etwbl_new_name2)).setText(next);
        MainScreen.click(page.findViewById(R.id.btnModify));
    }
}
