/*
 * Opens a cloud clip outside edit mode, builds AlbumDetailActivity from the intent the album
 * started, and takes it through play, next, rename and delete. awaitPlaying is the shared wait:
 * the play button's selected state stands for playback, and the loading and error views must be
 * gone once it is set. Rename and delete are each checked twice: by the request CloudStandIn
 * logged and by the title the screen shows afterwards.
 */
package com.arcsoft.privarex.dhmain2;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.privarex.cloudalbum.AlbumDetailActivity;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Tapping a cloud clip opens its detail, which plays it with the live screen's player, steps on, renames and deletes. */
@RunWith(RobolectricTestRunner.class)
public class ClipDetailTest extends CloudTest {

    @Test
    public void aClipPlaysStepsOnIsRenamedAndDeleted() throws Exception {
        CloudAlbumActivity album = AlbumScreen.cloud("Living Room");
        // Outside edit mode a tap opens the clip instead of selecting it.
        AlbumScreen.tapClip(AlbumScreen.cloudPage(album), "00:20");
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, MainScreen.started()).setup().get();
        awaitPlaying(detail);
        TextView title = detail.findViewById(R.id.txt_name);
        String first = title.getText().toString();
        System.out.println("detail playing " + first);

        MainScreen.tap(detail.findViewById(R.id.iv_next));
        awaitPlaying(detail);
        System.out.println("next playing " + title.getText());
        // The title must change after next, so the first and second clips need different names.
        assertNotEquals(first, title.getText().toString());

        MainScreen.tap(detail.findViewById(R.id.btnRename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_dlg_input_new_name)).setText("Cat awake");
        MainScreen.tap(rename.findViewById(R.id.positiveButton));
        MainScreen.settle();
        System.out.println("renamed: " + CloudStandIn.logged("/core/v2/file/rename"));
        assertTrue(CloudStandIn.logged("/core/v2/file/rename").contains("\"name\":\"Cat awake\""));
        assertEquals("Cat awake", title.getText().toString());

        MainScreen.tap(detail.findViewById(R.id.btnDelete));
        MainScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        MainScreen.settle();
        System.out.println("deleted: " + CloudStandIn.logged("/core/v2/file/delete") + ", now " + title.getText());
        assertTrue(CloudStandIn.logged("/core/v2/file/delete") != null);
        // After the delete the title is no longer the renamed one, so the screen has moved to
        // another clip.
        assertNotEquals("Cat awake", title.getText().toString());
    }

    private static void awaitPlaying(AlbumDetailActivity detail) throws Exception {
        View play = detail.findViewById(R.id.iv_play);
        // Runs up to 30 AlbumScreen.idle rounds, about 3 seconds of real sleep, before the
        // assertions decide.
        for (int i = 0; i < 30 && !play.isSelected(); i++) {
            AlbumScreen.idle();
        }
        assertTrue("playing", play.isSelected());
        assertEquals(View.GONE, detail.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_error).getVisibility());
    }
}
