/*
 * Records from the Living Room live screen by tapping its REC label twice. The local album must
 * then list a clip with data and at least a second of length. A second test lowers the free space
 * StatFs reports, so the first REC tap is refused with a toast. openLive grants the storage
 * permission, signs in and opens the live screen; freeMb must run before it.
 */
package com.arcsoft.closeli.dhmain2;

import android.Manifest;
import android.os.Environment;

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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording the live view to an MP4 in the local album, and the free space it needs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RecordTest extends CloudTest {

    @Test
    public void recordingIsSavedToTheLocalAlbum() throws Exception {
        MediaStoreStandIn.install();
        DHRefactorPlayerActivity live = openLive();
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "REC"));
        Thread.sleep(1500); // the muxer counts real time
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "REC"));

        List<CloudClipInfo> album = new ArrayList<>();
        // The loader reports clips through a callback, so the test idles up to 30 times until the
        // album has entries.
        new LocalAlbumLoader().load(live, "", album::addAll);
        for (int i = 0; i < 30 && album.isEmpty(); i++) {
            MainScreen.idle();
        }
        // The clip is read at index 1 and cast to LocalMediaInfo for its path and length.
        LocalMediaInfo clip = (LocalMediaInfo) album.get(1);
        File file = new File(clip.path);
        System.out.println("recorded " + file + " " + file.length() + " bytes, " + clip.durationMs + " ms");
        assertTrue(file.isFile() && file.length() > 0);
        // The recorded length must reach at least a second of the 1.5 s slept between the two
        // taps.
        assertTrue(clip.durationMs >= 1000);
    }

    @Test
    public void recordingNeedsFreeSpace() throws Exception {
        // With 50 MB free, REC must show the no-space toast instead of recording.
        freeMb(50);
        DHRefactorPlayerActivity live = openLive();
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "REC"));
        assertEquals(live.getString(R.string.live_recorded_video_no_space), ShadowToast.getTextOfLatestToast());
    }

    /** The host's free space on external storage, as StatFs reads it (4 KB blocks). */
    private static void freeMb(int mb) {
        // Reports 1 << 20 blocks in all (4 GB at 4 KB each) and mb * 256 free and available, e.g.
        // 50 MB gives 12,800 blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, mb * 256, mb * 256);
    }

    /** Living Room's live screen, opened from the signed-in list, once it plays. */
    private static DHRefactorPlayerActivity openLive() throws Exception {
        // Granted first so the app may write the recording to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewMainActivity main = MainScreen.open("user@example.com", "Living Room");
        MainScreen.click(MainScreen.row(main, "Living Room"));
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits for the LIVE label so REC is tapped only once the view plays.
        MainScreen.waitFor(live, "LIVE");
        return live;
    }
}
