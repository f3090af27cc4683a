/*
 * Opens the multi-view grid from the main screen and checks, page by page, that the online
 * cameras' tiles play, that an offline camera's tile shows a message and plays nothing, and that
 * the second page's cameras start only once it is shown. It also checks that a double tap fills
 * the page with one tile and that a dormant doorbell is woken with the relay host and port of its
 * wake-up when its page shows again. Helpers read a tile's play state from its views' visibility,
 * find a tile by its visible text, send a double tap and save the grid as a PNG. The global
 * AppConfig.useSecureChannel is turned off for the test and turned back on in finally.
 */
package com.arcsoft.closeli.dhmain2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.dhmain2.multi.DHXMultiPlayerActivity;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The multi-view grid the camera list's top bar opens: pages of four players; the grid is saved
 * to target/multiview.png.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiViewTest extends CloudTest {

    @Test
    public void gridPlaysEachCameraOfThePage() throws Exception {
        // multi-view is offered off the secure channel, on a phone with a hardware AVC decoder
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.hw.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        // A static shared by every test; the finally block sets it back to true, so later tests
        // run with it on even when an assertion here fails.
        AppConfig.useSecureChannel = false;
        try {
            NewMainActivity main = MainScreen.open("user@example.com", "Living Room");
            MainScreen.click(main.findViewById(R.id.iv_multi_player));
            // Robolectric only records the intent the click started, so the multi-view activity is
            // built from that intent and taken through setup() by hand; the controller is kept to
            // end its lifecycle at the end.
            ActivityController<DHXMultiPlayerActivity> screen = Robolectric.buildActivity(DHXMultiPlayerActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            DHXMultiPlayerActivity multi = screen.get();
            ViewPager pager = multi.findViewById(R.id.viewpager);
            RecyclerView first = (RecyclerView) pager.getChildAt(0);
            MainScreen.waitFor(multi, "Camera disconnected");
            // Up to 50 idle passes give the first tile's player time to start; the loop ends early
            // once it plays, and the assertions below fail if it never does.
            for (int i = 0; i < 50 && !playing(first, 0); i++) {
                MainScreen.idle();
            }
            // A page holds four tiles: three online cameras play, and tile 3, the disconnected
            // one, shows its message instead.
            assertEquals(4, first.getChildCount());
            assertTrue(playing(first, 0) && playing(first, 1) && playing(first, 2));
            // the offline camera's tile says so and starts no player
            assertEquals("Camera disconnected", ((TextView) first.getChildAt(3).findViewById(R.id.player_tv_message)).getText().toString());
            assertFalse(playing(first, 3));
            screenshot(multi, "target/multiview.png");

            // the second page's cameras start only once it is the page shown
            RecyclerView second = (RecyclerView) pager.getChildAt(1);
            // tileOf returns -1 when no tile shows the name; getChildAt(-1) gives null, playing
            // then returns false, and the assertTrue below fails.
            int neighbour = tileOf(second, "Neighbour");
            assertFalse(playing(second, neighbour));
            // The right arrow moves the pager to the second page, which is what lets that page's
            // players start.
            MainScreen.click(multi.findViewById(R.id.navi_bar_right));
            for (int i = 0; i < 50 && !playing(second, neighbour); i++) {
                MainScreen.idle();
            }
            assertTrue(playing(second, neighbour));

            // a double tap on a tile gives it the whole screen, still playing
            MainScreen.click(multi.findViewById(R.id.navi_bar_left));
            for (int i = 0; i < 50 && !playing(first, 1); i++) {
                MainScreen.idle();
            }
            View living = first.getChildAt(tileOf(first, "Living Room"));
            doubleTap(first, living);
            // The same width as the page means the tile now spans the whole page; the next line
            // checks it still plays after the resize.
            assertEquals(first.getWidth(), living.getWidth());
            assertTrue(playing(first, tileOf(first, "Living Room")));

            // a doorbell gone to sleep (as its sleep message leaves it) is woken when its page
            // shows again, and keeps the relay its wake-up names
            CameraDevice bell = DeviceManager.getInstance().findDeviceBySrcId(null, "PRVXS_000000000002");
            // Dormant and offline together stand for a doorbell that has gone to sleep; paging
            // right and back makes the first page the one shown again.
            bell.setDormant(true);
            bell.setOnline(false);
            MainScreen.click(multi.findViewById(R.id.navi_bar_right));
            MainScreen.click(multi.findViewById(R.id.navi_bar_left));
            // Waits until the CloudStandIn log holds a bellWakeUp request; assertTrue fails if
            // that never comes.
            assertTrue(CloudStandIn.idleUntil(() -> CloudStandIn.logged("/lookup/sigV2/bellWakeUp") != null));
            MainScreen.idle();
            // The bell must take the relay host and port its wake-up answer names.
            assertEquals("127.0.0.1", bell.getRelayServerHost());
            assertEquals(50721, bell.getRelayServerPort());

            // leaving the screen closes it and its players, which the next test's cameras need
            screen.pause().stop().destroy();
            MainScreen.idle();
        } finally {
            AppConfig.useSecureChannel = true;
        }
    }

    /** The tile's player shows, with neither its thumbnail nor its progress over it. */
    private static boolean playing(RecyclerView page, int tile) {
        // A null child, as for index -1 or one past the end, counts as not playing; otherwise the
        // video view must show while the thumbnail and the progress bar are gone.
        View view = page.getChildAt(tile);
        return view != null && view.findViewById(R.id.player_clvp_video).getVisibility() == View.VISIBLE
                && view.findViewById(R.id.player_tv_thumbnail).getVisibility() == View.GONE
                && view.findViewById(R.id.player_pb_loading).getVisibility() == View.GONE;
    }

    private static int tileOf(RecyclerView page, String name) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (MainScreen.visibleTexts(page.getChildAt(i)).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void doubleTap(RecyclerView page, View tile) throws Exception {
        // getX and getY are relative to the parent, so the point is the tile's centre in the
        // page's own coordinates, where the events are dispatched.
        float x = tile.getX() + tile.getWidth() / 2f;
        float y = tile.getY() + tile.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Each press lasts 50 ms and the second starts 150 ms after the first, well inside the
        // platform's default 300 ms double-tap timeout.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Five idle passes let the tile's resize run and lay out before the caller compares
        // widths.
        for (int i = 0; i < 5; i++) {
            MainScreen.idle();
        }
    }

    private static void screenshot(DHXMultiPlayerActivity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since Bitmap.createBitmap throws for a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the JVM's working directory, and FileOutputStream
        // throws if the target folder does not exist there.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
