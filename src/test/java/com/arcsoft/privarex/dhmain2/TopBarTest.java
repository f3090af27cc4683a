/*
 * Checks the camera list's top bar. The add button starts the React Native activity with module
 * ADD_Device, and the left menu opens the drawer with a WebView inside. The multi-view button
 * starts the multi-player once three things hold: a hardware AVC decoder is registered, at least
 * two devices are listed and the main screen has been rebuilt with the secure channel off.
 */
package com.arcsoft.privarex.dhmain2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.dhmain2.multi.DHXMultiPlayerActivity;
import com.arcsoft.reactnative.CLXReactNativeActivity;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera list's top bar: add device, the left menu's drawer, and multi-view. */
@RunWith(RobolectricTestRunner.class)
public class TopBarTest extends CloudTest {

    @Test
    public void addDeviceOpensTheAddPageAndTheLeftMenuOpensTheDrawersPage() throws Exception {
        NewMainActivity activity = MainScreen.open();
        MainScreen.tap(activity.findViewById(R.id.iv_add_device));
        Intent add = MainScreen.started();
        assertEquals(CLXReactNativeActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("ADD_Device", add.getStringExtra("MODULE_CODE"));

        MainScreen.tap(activity.findViewById(R.id.left_menu));
        // the drawer slides in frame by frame
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The left menu's container must hold a WebView as its first child.
        assertTrue(((ViewGroup) activity.findViewById(R.id.left_webview_container)).getChildAt(0) instanceof WebView);
    }

    @Test
    public void multiViewStartsWithTheCamerasWhereTheBuildShowsIt() throws Exception {
        // multi-view is offered off the secure channel, on a phone with a hardware AVC decoder
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.hw.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{avcHigh()})
                        .build())
                .build());
        // The first open loads the device list, which must hold at least two cameras before the
        // screen is rebuilt.
        MainScreen.open();
        assertTrue(DeviceManager.getInstance().getDeviceList().size() >= 2);
        // This flag is static and process-wide, so the finally block restores it.
        AppConfig.useSecureChannel = false;
        try {
            // A new main activity is built after the flag changes, so it reads the new value when
            // it creates its views.
            NewMainActivity activity = MainScreen.opened(Robolectric.buildActivity(NewMainActivity.class).setup());
            // Takes the permission-request intent off the queue so the next started() returns the
            // multi-player.
            MainScreen.started(); // its storage permission request
            MainScreen.tap(activity.findViewById(R.id.iv_multi_player));
            assertEquals(DHXMultiPlayerActivity.class.getName(), MainScreen.started().getComponent().getClassName());
        } finally {
            AppConfig.useSecureChannel = true;
        }
    }

    private static MediaCodecInfo.CodecProfileLevel avcHigh() {
        // AVC High profile at level 4.1, the level declared for the decoder registered above.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        return level;
    }
}
