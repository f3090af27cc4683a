/*
 * Selects two Living Room clips in edit mode, starts their download and hands the queued service
 * starts to the DownloadService that AlbumScreen bound. MediaStoreStandIn.install and the storage
 * permissions are set up before the album opens. The test then waits for both files, checks by its
 * header that the converted one is an MP4, and checks the album's done marks and the Local tab.
 */
package com.arcsoft.privarex.dhmain2;

import android.Manifest;
import android.view.View;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.MediaStoreStandIn;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.privarex.StoragePaths;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading cloud clips: an MP4 clip is stored as it is, a raw one converted, both reach the local album. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends CloudTest {

    @Test
    public void selectedClipsAreDownloadedIntoTheLocalAlbum() throws Exception {
        MediaStoreStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        CloudAlbumActivity album = AlbumScreen.cloud("Living Room");
        View page = AlbumScreen.cloudPage(album);
        MainScreen.tap(album.findViewById(R.id.iv_edit));
        AlbumScreen.tapClip(page, "00:20");
        AlbumScreen.tapClip(page, "00:30");
        MainScreen.tap(page.findViewById(R.id.btnDown));
        // Without this the service never sees the start intents, because Robolectric only queues
        // them.
        AlbumScreen.deliverStarts();
        // The MP4 clip is moved as it is, the raw one converted (its length kept), each in turn.
        File mp4 = new File(StoragePaths.getDownloadDir(), "Cat on the sofa.mp4");
        File converted = new File(StoragePaths.getDownloadDir(), "Parcel delivered.mp4");
        // Waits up to 50 idle rounds, about 5 seconds of real sleep, for both files to exist.
        for (int i = 0; i < 50 && !(mp4.isFile() && converted.isFile()); i++) {
            AlbumScreen.idle();
        }
        System.out.println("downloaded " + mp4 + " " + mp4.length() + " bytes, " + converted + " " + converted.length() + " bytes");
        assertTrue(mp4.isFile() && converted.isFile());
        // Bytes 4 to 7 of an MP4 file are the first box's type, ftyp; a file shorter than 8 bytes
        // makes the String constructor throw.
        assertEquals("ftyp", new String(Files.readAllBytes(converted.toPath()), 4, 4, StandardCharsets.US_ASCII));
        MainScreen.settle();
        assertEquals(View.VISIBLE, AlbumScreen.cell(page, "00:20").findViewById(R.id.img_download_done).getVisibility());
        assertEquals(View.VISIBLE, AlbumScreen.cell(page, "00:30").findViewById(R.id.img_download_done).getVisibility());
        AlbumScreen.screenshot(album, "album-download");

        // Both reached the media store and the Local tab, which reloaded on each download.
        MainScreen.tap(album.findViewById(R.id.tv_local));
        MainScreen.settle();
        System.out.println("local " + AlbumScreen.grid(AlbumScreen.localPage(album)));
        // containsAll ignores order and any other texts, such as day headers.
        assertTrue(AlbumScreen.grid(AlbumScreen.localPage(album)).containsAll(Arrays.asList("00:20", "00:30")));
    }
}
