/*
 * Renames an AP camera through the rename screen its settings open, starting from the live screen
 * ApListTest.openLive gives for garden12. rename taps the name row, builds the rename screen from
 * the started intent, types a name and taps the title, which acts as done. The test checks the
 * name in AppDeviceStore and in the database row that stored reads. It then hands the rename
 * screen's result back to settings by hand so the name row can be checked.
 */
package com.arcsoft.closeli.dhmain2;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.arcsoft.closeli.ApCameraTest;
import com.arcsoft.closeli.database.ApCameraDbHelper;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.privarex.aplink.AppDeviceStore;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.setting.CameraSettingDeviceNameEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Renaming an AP camera from its settings (CameraSettingDeviceNameEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class RenameTest extends ApCameraTest {

    @Test
    public void theNewNameIsKeptAndShownAndABlankOneChangesNothing() throws Exception {
        DHRefactorPlayerActivity live = ApListTest.openLive("garden12");
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "SET"));
        ContentActivity settings = Robolectric.buildActivity(ContentActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();

        // A blank name: the screen closes and nothing changes.
        ActivityController<CameraSettingDeviceNameEditActivity> blank = rename(settings, "  ");
        // Two spaces count as blank: the screen finishes with RESULT_CANCELED and the kept name
        // stays Shed.
        assertTrue(blank.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blank.get()).getResultCode());
        assertEquals("Shed", AppDeviceStore.getInstance().getDevice("xxxxS_a0b1c2d3e4f5").getName());

        ActivityController<CameraSettingDeviceNameEditActivity> edit = rename(settings, "Attic");
        assertTrue(edit.get().isFinishing());
        // A real name must reach both AppDeviceStore and the database, which stored reads back.
        assertEquals("Attic", AppDeviceStore.getInstance().getDevice("xxxxS_a0b1c2d3e4f5").getName());
        assertEquals("Attic", stored("xxxxS_a0b1c2d3e4f5").getName());
        // The settings screen shows the name the rename screen gave back.
        shadowOf(settings).receiveResult(edit.getIntent(), shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());
        MainScreen.idle();
        assertTrue(MainScreen.visibleTexts(settings.findViewById(R.id.camera_setting_siv_name)).contains("Attic"));
    }

    /** Taps the name row, types the name on the rename screen it opens and taps its done title. */
    private static ActivityController<CameraSettingDeviceNameEditActivity> rename(ContentActivity settings, String name) throws Exception {
        MainScreen.click(settings.findViewById(R.id.camera_setting_siv_name));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // setup runs create through resume, so the screen's views exist before the name is typed.
        ActivityController<CameraSettingDeviceNameEditActivity> edit = Robolectric.buildActivity(CameraSettingDeviceNameEditActivity.class, intent).setup();
        ((EditText) edit.get().findViewById(R.id.device_name_edit_etwbl_new_name)).setText(name);
        MainScreen.click(edit.get().findViewById(R.id.device_name_edit_tv_title));
        return edit;
    }

    /** The camera as the database keeps it. */
    private static CameraApDeviceItem stored(String srcId) {
        // Scans every camera row ApCameraDbHelper returns and takes the first whose source id
        // matches.
        for (CameraApDeviceItem item : ApCameraDbHelper.queryAll(RuntimeEnvironment.getApplication().getContentResolver())) {
            if (srcId.equals(item.getSrcId())) {
                return item;
            }
        }
        // Reached only when no row matches; srcId is not null here, so assertNull fails the test
        // with the not-stored message.
        assertNull(srcId + " not stored", srcId);
        return null;
    }
}
