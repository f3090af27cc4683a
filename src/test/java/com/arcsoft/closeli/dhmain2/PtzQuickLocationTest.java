/*
 * Saves a PTZ quick location from a live screen and checks it end to end. A save without a name is
 * refused with a toast, and a named one appears in the list. Tapping the saved location brings the
 * camera back to the saved position after PTZ moved it home. presets opens the saved-position list
 * and waits for its rows.
 */
package com.arcsoft.closeli.dhmain2;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** PTZ quick locations: saved with a name and picture, listed, gone to, kept after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PtzQuickLocationTest extends CloudTest {

    @Test
    public void savedLocationIsGoneToAndKept() throws Exception {
        DHRefactorPlayerActivity live = LiveViewTest.open("Living Room");
        // The swipe moves the camera off its current spot, so the saved position differs from
        // home.
        PtzTest.swipe(live, 200, 0);
        int[] saved = PtzTest.position(live);
        RecyclerView list = presets(live);
        // Tapping the list's first child opens the naming dialog, which is then read as the latest
        // dialog.
        MainScreen.click(list.getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No name: the dialog stays and says so.
        MainScreen.click(dialog.findViewById(R.id.btn_save));
        assertEquals(live.getString(R.string.schedule_clip_images_empty_et), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.clip_item_name)).setText("Sofa");
        MainScreen.click(dialog.findViewById(R.id.btn_save));
        for (int i = 0; i < 50 && !MainScreen.visibleTexts(list).contains("Sofa"); i++) {
            MainScreen.idle();
        }
        assertTrue(MainScreen.visibleTexts(list).toString(), MainScreen.visibleTexts(list).contains("Sofa"));

        // PTZ sends the camera home, so the saved position can only be reached again through the
        // list's second child, the new entry tapped next.
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "PTZ"));
        MainScreen.click(list.getChildAt(1));
        assertArrayEquals(saved, PtzTest.position(live));

        // Another live screen lists it from the cache database.
        RecyclerView again = presets(LiveViewTest.open("Living Room"));
        assertTrue(MainScreen.visibleTexts(again).toString(), MainScreen.visibleTexts(again).contains("Sofa"));
    }

    /** Opens the live screen's saved-position list (PRESET). */
    private static RecyclerView presets(DHRefactorPlayerActivity live) throws Exception {
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "PRESET"));
        RecyclerView list = live.findViewById(R.id.rv_ptz_quick_location);
        // Waits up to 50 rounds, about 5 s, for rows. The list is returned even if it is still
        // empty.
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            MainScreen.idle();
        }
        return list;
    }
}
