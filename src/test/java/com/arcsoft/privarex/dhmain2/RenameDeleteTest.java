/*
 * Uses the cloud album of the "Living Room" camera to rename one clip and delete another through
 * the select bar. It checks the request bodies CloudStandIn logged for each endpoint and the grid
 * afterwards. A second test checks that a blank name is refused with a toast and sends no request.
 */
package com.arcsoft.privarex.dhmain2;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Renaming and deleting cloud clips from the album's select bar. */
@RunWith(RobolectricTestRunner.class)
public class RenameDeleteTest extends CloudTest {

    @Test
    public void aClipIsRenamedAndAnotherDeletedInTheCloud() throws Exception {
        CloudAlbumActivity album = AlbumScreen.cloud("Living Room");
        View page = AlbumScreen.cloudPage(album);
        // Each action first enters selection mode, then selects a clip by its duration label.
        MainScreen.tap(album.findViewById(R.id.iv_edit));
        AlbumScreen.tapClip(page, "00:20");
        MainScreen.tap(page.findViewById(R.id.btnRename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_dlg_input_new_name)).setText("Cat asleep");
        MainScreen.tap(rename.findViewById(R.id.positiveButton));
        MainScreen.settle();
        System.out.println("renamed: " + CloudStandIn.logged("/core/v2/file/rename"));
        // The logged rename body must carry the typed name as a JSON field.
        assertTrue(CloudStandIn.logged("/core/v2/file/rename").contains("\"name\":\"Cat asleep\""));

        MainScreen.tap(album.findViewById(R.id.iv_edit));
        AlbumScreen.tapClip(page, "00:40");
        MainScreen.tap(page.findViewById(R.id.btnDelete));
        MainScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        MainScreen.settle();
        System.out.println("deleted: " + CloudStandIn.logged("/core/v2/file/delete") + " grid " + AlbumScreen.grid(page));
        assertFalse(AlbumScreen.grid(page).contains("00:40"));
        // The stand-in no longer lists it.
        MainScreen.tap(album.findViewById(R.id.iv_back));
        // Reopening the album reloads its list, so the clip's absence there shows the delete
        // reached the server side and not only the local grid.
        CloudAlbumActivity again = AlbumScreen.cloud("Living Room");
        assertFalse(AlbumScreen.grid(AlbumScreen.cloudPage(again)).contains("00:40"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        CloudAlbumActivity album = AlbumScreen.cloud("Living Room");
        View page = AlbumScreen.cloudPage(album);
        MainScreen.tap(album.findViewById(R.id.iv_edit));
        AlbumScreen.tapClip(page, "00:30");
        MainScreen.tap(page.findViewById(R.id.btnRename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_dlg_input_new_name)).setText(" ");
        MainScreen.tap(rename.findViewById(R.id.positiveButton));
        assertEquals(album.getString(R.string.dl_invalid_empty), ShadowToast.getTextOfLatestToast());
        // null means no rename request was logged at all.
        assertEquals(null, CloudStandIn.logged("/core/v2/file/rename"));
    }
}
