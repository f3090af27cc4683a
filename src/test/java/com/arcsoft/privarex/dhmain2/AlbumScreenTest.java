/*
 * Checks the album screen's layout from three entries: My album from the Mine tab with both tabs
 * and an edit toggle, an album started for one camera that shows only cloud clips, and a camera
 * whose service has expired. Each test goes through the AlbumScreen helpers, so the download
 * service is bound and the screen has settled before the assertions run.
 */
package com.arcsoft.privarex.dhmain2;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The album screen: Local and Cloud tabs from the Mine tab, the live screen's cloud-only album, edit mode. */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreenTest extends CloudTest {

    @Test
    public void myAlbumHasLocalAndCloudTabsAndAnEditMode() throws Exception {
        CloudAlbumActivity album = AlbumScreen.open();
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_local).getVisibility());
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_cloud).getVisibility());
        AlbumScreen.screenshot(album, "album-local");
        // The Cloud tab is opened before picking, because pick taps the switcher on the cloud
        // page, which is found among the attached fragments.
        MainScreen.tap(album.findViewById(R.id.tv_cloud));
        AlbumScreen.pick(album, "Living Room");
        View page = AlbumScreen.cloudPage(album);
        assertEquals(View.VISIBLE, page.findViewById(R.id.laySwitch).getVisibility());
        // iv_edit toggles edit mode: the first tap shows the bottom bar and the second hides it
        // again.
        MainScreen.tap(album.findViewById(R.id.iv_edit));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layBottom).getVisibility());
        AlbumScreen.screenshot(album, "album-cloud");
        MainScreen.tap(album.findViewById(R.id.iv_edit));
        assertEquals(View.GONE, page.findViewById(R.id.layBottom).getVisibility());
    }

    @Test
    public void theLiveScreensAlbumShowsOnlyItsCamerasClips() throws Exception {
        MainScreen.open();
        // As the live screen's album entry starts it (LiveEntriesTest).
        Intent live = new Intent(RuntimeEnvironment.getApplication(), CloudAlbumActivity.class)
                .putExtra(".ALBUM_TYPE", 901).putExtra(".src", "PRVXS_000000000001");
        // With these album type and source extras, the Local tab and the camera switcher are
        // hidden, and the grid must still include that camera's clip with the length 00:40.
        CloudAlbumActivity album = AlbumScreen.start(live);
        View page = AlbumScreen.cloudPage(album);
        assertEquals(View.GONE, album.findViewById(R.id.tv_local).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.laySwitch).getVisibility());
        System.out.println("live album " + AlbumScreen.grid(page));
        assertTrue(AlbumScreen.grid(page).contains("00:40"));
    }

    @Test
    public void anExpiredCameraThatMayBeBoughtShowsTheBanner() throws Exception {
        // Garage is picked through the switcher; both the expiry banner and the empty-data view
        // must be visible.
        CloudAlbumActivity album = AlbumScreen.cloud("Garage");
        View page = AlbumScreen.cloudPage(album);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_expire_parent).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutEmptyData).getVisibility());
        AlbumScreen.screenshot(album, "album-expired");
    }
}
