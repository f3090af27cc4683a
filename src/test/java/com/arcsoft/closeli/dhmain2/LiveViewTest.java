/*
 * Opens the live screen for several cameras from the signed-in list and checks what it shows. The
 * cases are a playing stream with its timer, event count and talk button; losing and regaining the
 * network; an offline camera; a doorbell that is woken first; and a camera turned off from its row
 * and on again with POWER. open and waitFor are shared with the other live-screen tests. waitFor
 * returns without failing, so callers assert the text themselves. screenshot composes a PNG of the
 * screen.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.v2.clsdk.player.CLXPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live screen, opened from a camera row of the signed-in list, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LiveViewTest extends CloudTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void cameraPlaysLiveAndRetriesAfterLosingTheStream() throws Exception {
        DHRefactorPlayerActivity live = open("Living Room");
        View root = live.getWindow().getDecorView();
        List<String> texts = MainScreen.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains("Live"));
        // Talk is enabled once the picture renders (the camera has a microphone and a speaker);
        // the stand-in's seeded missed-event count shows on EVENTS.
        assertTrue(MainScreen.withText(root, "TALK").isEnabled());
        assertTrue(texts.toString(), texts.contains("EVENTS 3"));
        assertNotNull(CloudStandIn.logged("/lookup/v1/event/count"));
        // The path is relative to the working directory.
        File png = screenshot(live, "target/live-view.png");
        System.out.println("Screenshot: " + png.getAbsolutePath());

        // The play timer runs on: the player is not torn down and rebuilt every 10 s.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The pattern needs a speed of 0 B/s and a play time of 30 to 39 seconds, which only a
        // timer that kept running through all 30 steps reaches.
        assertTrue(MainScreen.visibleTexts(root).toString(),
                MainScreen.visibleTexts(root).stream().anyMatch(text -> text.matches(".* LIVE  0 B/s  3[0-9]s")));

        // The stream goes with the network: the screen says so and offers REFRESH, which plays again.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first network and its info are kept so that they can be restored after clearing.
        Network network = connectivity.getAllNetworks()[0];
        NetworkInfo info = connectivity.getNetworkInfo(network);
        // Clearing the shadow's networks only changes what ConnectivityManager reports;
        // networkChanged then tells the app about it.
        shadowOf(connectivity).clearAllNetworks();
        networkChanged();
        assertTrue(MainScreen.visibleTexts(root).toString(), MainScreen.visibleTexts(root).contains("No network"));
        assertEquals(View.VISIBLE, MainScreen.withText(root, "REFRESH").getVisibility());
        // The network is put back without a broadcast, and it is the REFRESH tap that makes the
        // screen play again.
        shadowOf(connectivity).addNetwork(network, info);
        MainScreen.click(MainScreen.withText(root, "REFRESH"));
        assertTrue(MainScreen.visibleTexts(root).toString(), MainScreen.visibleTexts(root).contains("Live"));
    }

    @Test
    public void offlineCameraShowsItIsOffline() throws Exception {
        DHRefactorPlayerActivity live = open("Garage");
        List<String> texts = MainScreen.visibleTexts(live.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The camera lost its connection"));
        assertFalse(texts.toString(), texts.contains("Live"));
    }

    @Test
    public void doorbellIsWokenBeforeItPlays() throws Exception {
        DHRefactorPlayerActivity live = open("Front Door");
        // Both the wake-up request and the relay lookup must carry the doorbell's id.
        assertTrue(CloudStandIn.logged("/lookup/sigV2/bellWakeUp").contains("PRVXS_000000000002"));
        assertTrue(CloudStandIn.logged("/lookup/getRelayIPList").contains("PRVXS_000000000002"));
        assertTrue(MainScreen.visibleTexts(live.getWindow().getDecorView()).contains("Live"));
    }

    @Test
    public void turnedOffCameraShowsItAndTurnsOn() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Living Room");
        // The row's switch turns the camera off before its live screen is opened.
        MainScreen.click(MainScreen.row(main, "Living Room").findViewById(R.id.camera_item_iv_switch));
        DHRefactorPlayerActivity live = open(main, "Living Room");
        View root = live.getWindow().getDecorView();
        // Closed: nothing plays and POWER shows the camera off.
        assertFalse(MainScreen.visibleTexts(root).toString(), MainScreen.visibleTexts(root).contains("Live"));
        assertFalse(MainScreen.withText(root, "POWER").isSelected());
        MainScreen.click(MainScreen.withText(root, "POWER"));
        // waitFor does not assert; the checks below do.
        waitFor(live, "Live");
        assertTrue(CloudStandIn.logged("/lecam/service/profile/saveSettingByPaths").contains("<status>On</status>"));
        assertTrue(MainScreen.visibleTexts(root).toString(), MainScreen.visibleTexts(root).contains("Live"));
        assertTrue(MainScreen.withText(root, "POWER").isSelected());
    }

    /** Signs in, taps the camera's row and opens the live screen it starts. */
    static DHRefactorPlayerActivity open(String camera) throws Exception {
        // Signs in with the camera's name, then taps that camera's row in the same list.
        return open(MainScreen.open("user@example.com", camera), camera);
    }

    static DHRefactorPlayerActivity open(NewMainActivity main, String camera) throws Exception {
        MainScreen.click(MainScreen.row(main, camera));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started screen is checked before it is built, so a wrong target fails here and not
        // inside setup.
        assertEquals(DHRefactorPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; the screen then connects, and waitFor idles until
        // it shows Live.
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class, intent).setup().get();
        waitFor(live, "Live");
        return live;
    }

    /** Runs the main looper for a while, or until the live screen shows the text. */
    static void waitFor(DHRefactorPlayerActivity live, String text) throws Exception {
        // Runs at most 50 idle turns and returns silently when the text never appears.
        for (int i = 0; i < 50 && !MainScreen.visibleTexts(live.getWindow().getDecorView()).contains(text); i++) {
            MainScreen.idle();
        }
    }

    private static void networkChanged() throws Exception {
        // The connectivity broadcast is sent here, after the shadow's networks were changed, and
        // five idle turns let the receivers handle it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 5; i++) {
            MainScreen.idle();
        }
    }

    /**
     * Draws the screen into a PNG. A window does not draw its SurfaceView's picture: on a device
     * the compositor shows the player's surface through it, and Robolectric has no compositor. So
     * the frame the player stand-in renders (its captureFrame) is laid where the SurfaceView is,
     * and the controls over the picture are drawn again on top of it.
     */
    static File screenshot(DHRefactorPlayerActivity live, String path) throws Exception {
        View root = live.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. An unmeasured view would have zero
        // size, and createBitmap throws for zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        CLXPlayerView player = live.findViewById(R.id.dh_player);
        Bitmap frame = player.getPlayerController().captureFrame();
        assertNotNull("the player stand-in gave no frame", frame);
        SurfaceView surface = findSurface(player);
        // A null source rectangle draws the whole frame, scaled into the surface's bounds in the
        // window.
        canvas.drawBitmap(frame, null, boundsInWindow(surface), null);
        ViewGroup container = live.findViewById(R.id.dhplayer_videoviewcontainer);
        // The container's last child is taken as the layer of controls over the picture, which is
        // why it is drawn last.
        View overlay = container.getChildAt(container.getChildCount() - 1);
        Rect at = boundsInWindow(overlay);
        canvas.save();
        // View.draw paints at the view's own origin, so the canvas is moved to the overlay's
        // window position and restored afterwards.
        canvas.translate(at.left, at.top);
        overlay.draw(canvas);
        canvas.restore();
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * A depth-first search that returns the first SurfaceView found, or null when there is none. A
     * null would make boundsInWindow throw.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Rect boundsInWindow(View view) {
        int[] at = new int[2];
        // getLocationInWindow fills in x and then y of the view's top-left corner in window
        // coordinates. These are the coordinates the decor view's canvas uses.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
