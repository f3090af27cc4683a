/*
 * Checks the live screen's SNAP button against the local album and against the on-screen tips.
 * openLive signs in, taps a camera's row, builds the player activity from the started intent, and
 * waits until a given text shows. Its one-argument form first grants storage writing and opens
 * Living Room until LIVE shows. The album is read back through LocalAlbumLoader, whose callback
 * fills a list. The test polls that list while idling the main screen, so the loader must deliver
 * within that loop.
 */
package com.arcsoft.closeli.dhmain2;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.MediaStoreStandIn;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.cloudalbum.LocalAlbumLoader;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;
import com.arcsoft.privarex.data.LocalMediaInfo;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A snapshot of the live picture, saved as a JPEG in the local album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SnapshotTest extends CloudTest {

    @Test
    public void snapshotIsSavedToTheLocalAlbum() throws Exception {
        // Installed before the live screen opens, so the capture and the album loader below both
        // go through MediaStoreStandIn.
        MediaStoreStandIn.install();
        DHRefactorPlayerActivity live = openLive();
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "SNAP"));

        List<CloudClipInfo> album = new ArrayList<>();
        // Results arrive through the callback, which may run after load returns; this is why the
        // list is polled below.
        new LocalAlbumLoader().load(live, "", album::addAll);
        for (int i = 0; i < 30 && album.isEmpty(); i++) {
            MainScreen.idle();
        }
        LocalMediaInfo picture = (LocalMediaInfo) album.get(1);
        File file = new File(picture.path);
        System.out.println("snapshot " + file + " " + file.length() + " bytes, " + picture.width + "x" + picture.height);
        // The picture must be a real file inside a directory named Snapshot.
        assertTrue(file.isFile() && file.getParent().endsWith("/Snapshot"));
        // Both the decoded JPEG and the width the album records must be 1280 pixels, so the file
        // holds a full-size frame and the album's data agrees with it.
        assertEquals(1280, BitmapFactory.decodeFile(file.getPath()).getWidth());
        assertEquals(1280, picture.width);
    }

    @Test
    public void snapshotOfAnOfflineCameraFails() throws Exception {
        // Storage writing is granted here too, so the failure below comes from the missing frame
        // and not from a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Garage shows the lost-connection text instead of LIVE, and that text is what openLive
        // waits for.
        DHRefactorPlayerActivity live = openLive("Garage", "The camera lost its connection");
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "SNAP"));
        // The player never prepared, so there is no frame: the screen says the capture failed.
        TextView tips = live.findViewById(R.id.dhplayerbar_tv_tips);
        assertEquals(live.getString(R.string.common_fail_et), tips.getText().toString());
        assertEquals(View.VISIBLE, tips.getVisibility());
    }

    /** Living Room's live screen, opened from the signed-in list, once it plays. */
    private static DHRefactorPlayerActivity openLive() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return openLive("Living Room", "LIVE");
    }

    /** The camera's live screen, opened from the signed-in list, once it shows the text. */
    private static DHRefactorPlayerActivity openLive(String camera, String shows) throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", camera);
        MainScreen.click(MainScreen.row(main, camera));
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // waitFor takes the text to wait on, so one helper serves both a playing camera and an
        // offline one.
        MainScreen.waitFor(live, shows);
        return live;
    }
}
