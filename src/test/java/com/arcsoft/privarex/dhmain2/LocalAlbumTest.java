/*
 * Drives the album's Local tab under Robolectric. It writes a short MP4 header and a JPEG into the
 * app's video and snapshot folders and has them scanned, opens the album, then adds a finished
 * download while the storage permission is still pending, and only then grants it. It checks that
 * the grid shows both videos' durations and that sharing either video starts a chooser whose
 * stream is a content URI from the app's provider. It also checks that deleting the recording
 * removes its file and media-store row but keeps the snapshot. The test changes the JVM-wide
 * default time zone, and restoreZone puts it back after each test.
 */
package com.arcsoft.privarex.dhmain2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.MediaStoreStandIn;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.privarex.StoragePaths;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.TimeZone;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Local tab: the media store's recordings, snapshots and downloads by day, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest extends CloudTest {

    /**
     * Both storage permissions are granted together, and the same array, in the same order, is
     * echoed back to the fragment's result callback.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Read when the test instance is built, which is before the test changes the default zone, so
     * restoreZone can put the original back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs even when an assertion fails, so later tests in the same JVM never inherit the changed
     * zone.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void recordingsSnapshotsAndDownloadsAreSharedAndDeleted() throws Exception {
        // A zone half an hour off a whole hour: the durations stay minutes and seconds.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        MediaStoreStandIn.install();
        // 65 seconds gives the "01:05" label the grid is searched for below; the snapshot passes
        // 0, which makes scanned() write a JPEG instead of an MP4.
        File recording = scanned(external(StoragePaths.getVideoPath(RuntimeEnvironment.getApplication())), "rec.mp4", 65);
        File snapshot = scanned(external(StoragePaths.getSnapshotPath(RuntimeEnvironment.getApplication())), "snap.jpg", 0);
        // The album opens before the download exists, so that file can only reach the list through
        // the broadcast below.
        CloudAlbumActivity album = AlbumScreen.open();
        // A download ends while the album still waits for the storage permission.
        File download = scanned(new File(StoragePaths.getDownloadDir()), "clip.mp4", 12);
        // Sent before the permission is granted, so the album has to keep or pick up this path
        // once it may read storage.
        LocalBroadcastManager.getInstance(album).sendBroadcast(new Intent(".CLOUD_DOWNLOAD").putExtra(".CLOUD_DOWNLOAD_PATH", download.getAbsolutePath()));
        grantStorage(album);
        View page = AlbumScreen.localPage(album);
        // The grid fills asynchronously; each idle step lets more queued work run, and the 30-step
        // bound makes a missing clip fail the assertions below instead of hanging.
        for (int i = 0; i < 30 && !AlbumScreen.grid(page).contains("00:12"); i++) {
            AlbumScreen.idle();
        }
        List<String> grid = AlbumScreen.grid(page);
        System.out.println("local " + grid);
        assertTrue(grid.contains("01:05") && grid.contains("00:12"));
        // Three files give four adapter items, so the count includes at least one row that is not
        // a file.
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        AlbumScreen.screenshot(album, "album-local-media");

        // Share the recording, then the download: the system's chooser with the file through the app's FileProvider.
        for (String clip : new String[]{"01:05", "00:12"}) {
            // Selection mode is entered anew for each clip before that clip is tapped.
            MainScreen.tap(album.findViewById(R.id.iv_edit));
            AlbumScreen.tapClip(page, clip);
            MainScreen.tap(page.findViewById(R.id.btnShare));
            // The started activity is the chooser; the share intent itself travels in its
            // EXTRA_INTENT extra.
            Intent share = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            System.out.println("share " + share.getType() + " " + stream);
            assertEquals("video/*", share.getType());
            assertEquals("content", stream.getScheme());
            // The authority is the package name plus ".provider", so the file is handed out
            // through the app's provider rather than as a file URI.
            assertEquals(album.getPackageName() + ".provider", stream.getAuthority());
        }

        // Delete the recording: gone from the media store and the list.
        MainScreen.tap(album.findViewById(R.id.iv_edit));
        AlbumScreen.tapClip(page, "01:05");
        MainScreen.tap(page.findViewById(R.id.btnDelete));
        MainScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        // Deletion is asynchronous too; up to 50 idle steps wait until the clip label leaves the
        // grid.
        for (int i = 0; i < 50 && AlbumScreen.grid(page).contains("01:05"); i++) {
            AlbumScreen.idle();
        }
        System.out.println("after delete " + AlbumScreen.grid(page));
        assertFalse(AlbumScreen.grid(page).contains("01:05"));
        // Queries the video table by the file's absolute path in its DATA column; zero rows shows
        // the entry was removed, not just hidden from the list.
        try (Cursor rows = album.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{recording.getAbsolutePath()}, null)) {
            assertEquals(0, rows.getCount());
        }
        assertFalse(recording.exists());
        // The snapshot was never selected, so it must survive the delete.
        assertTrue(snapshot.isFile());
    }

    /** The permission dialog the album asked for, answered as a user grants it. */
    private static void grantStorage(CloudAlbumActivity album) throws Exception {
        // Granting at the shadow application makes later permission checks pass; the loop below
        // then answers the request the album is still waiting on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        for (Fragment asked : album.getSupportFragmentManager().getFragments()) {
            // Only the fragment tagged "PermissionManager" gets the result, with 101 as the
            // request code it is handed back.
            if ("PermissionManager".equals(asked.getTag())) {
                asked.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
        }
        MainScreen.settle();
    }

    private static File external(String folder) {
        // The video and snapshot paths are resolved under the external storage root, while the
        // download dir is used as given.
        return new File(android.os.Environment.getExternalStorageDirectory(), folder);
    }

    /** A file in the folder the app writes it to, handed to the media scanner. */
    private static File scanned(File dir, String name, int seconds) throws Exception {
        // Creates any missing folders; the result is ignored, so a folder that already exists is
        // fine.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A positive length writes a minimal MP4 whose header carries the duration; zero
            // writes a 64x36 JPEG instead, as for a snapshot.
            if (seconds > 0) {
                // ftyp, then a version 0 mvhd box with a 1000 timescale.
                ByteBuffer mp4 = ByteBuffer.allocate(16 + 28);
                mp4.putInt(16).put("ftypisom".getBytes()).putInt(0);
                // This fills 44 bytes: a 16-byte ftyp box (size, type, brand, version), then a
                // 28-byte mvhd box holding version and flags, creation and modification times, a
                // timescale of 1000 and a duration of seconds*1000. So 65 seconds is stored as
                // 65000 ticks.
                mp4.putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
                out.write(mp4.array());
            } else {
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        // Asks the media scanner to index the file; settle() then lets the scan finish before the
        // caller goes on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        MainScreen.settle();
        return file;
    }
}
