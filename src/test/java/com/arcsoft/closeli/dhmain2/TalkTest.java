/*
 * Tests push-to-talk. A touch down on TALK asks for the microphone; once it is granted, the screen
 * records, shows the level in dB, and keeps the camera's sound muted until the touch is lifted. A
 * custom AudioRecord source feeds a sine tone so the level is above zero. touch sends raw motion
 * events because talking depends on press and release, not on a click. openLive waits for LIVE
 * before any press. The permission answer is given by calling onRequestPermissionsResult directly,
 * since Robolectric shows no dialog.
 */
package com.arcsoft.closeli.dhmain2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push-to-talk on the live screen: the microphone's sound goes to the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TalkTest extends CloudTest {

    @Test
    public void holdingTalkSendsTheMicrophoneToTheCamera() throws Exception {
        // The user speaks into the phone: a 440 Hz tone at a tenth of full scale.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample index runs on across reads, so the tone continues without a jump from one
            // buffer to the next.
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit samples two bytes at a time; an odd last byte is left untouched.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    // 3277 is about a tenth of 32767. At 16 000 samples per second, one 440 Hz
                    // period spans about 36.4 samples.
                    short value = (short) (3277 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    // Little-endian: the low byte comes first, then the high byte taken from the
                    // shift.
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                // Reports the whole request as filled, so the recorder never waits for data.
                return size;
            }
        });
        DHRefactorPlayerActivity live = openLive();
        View root = live.getWindow().getDecorView();
        View talk = MainScreen.withText(root, "TALK");

        // The first press asks for the microphone; the user allows it and talk starts.
        touch(talk, MotionEvent.ACTION_DOWN);
        ShadowActivity.PermissionsRequest asked = shadowOf(live).getLastRequestedPermission();
        // The microphone is the only permission asked for.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // Also granted in the shadow application, so later checks of the permission pass too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        live.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Three rounds of 500 ms real sleep plus 500 ms of looper time. The recording thread runs
        // in real time while the level updates it posts reach the main thread.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        List<String> texts = MainScreen.visibleTexts(root);
        System.out.println("talking: " + texts);
        // The level must read as a whole number of at least 1 dB, e.g. "Talk 42 dB"; zero or a
        // missing level fails.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.matches("Talk [1-9][0-9]* dB")));
        // Half-duplex talk mutes the camera's sound while the user speaks, and gives it back after.
        View mute = MainScreen.withText(root, "MUTE");
        assertTrue(talk.isSelected() && mute.isSelected());
        touch(talk, MotionEvent.ACTION_UP);
        MainScreen.idle();
        // After release, neither TALK nor MUTE stays selected.
        assertFalse(talk.isSelected() || mute.isSelected());
    }

    @Test
    public void talkWithoutTheMicrophoneSaysSo() throws Exception {
        DHRefactorPlayerActivity live = openLive();
        View talk = MainScreen.withText(live.getWindow().getDecorView(), "TALK");
        touch(talk, MotionEvent.ACTION_DOWN);
        ShadowActivity.PermissionsRequest asked = shadowOf(live).getLastRequestedPermission();
        live.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        touch(talk, MotionEvent.ACTION_UP);
        MainScreen.idle();
        // The toast fills the permission-denied text with the microphone's name.
        assertEquals(String.format(live.getString(R.string.permission_deny_toast_content), live.getString(R.string.permission_microphone)),
                ShadowToast.getTextOfLatestToast());
        // A denied microphone leaves TALK unselected even after a full press and release.
        assertFalse(talk.isSelected());
    }

    /** Living Room's live screen, opened from the signed-in list, once it plays. */
    private static DHRefactorPlayerActivity openLive() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Living Room");
        MainScreen.click(MainScreen.row(main, "Living Room"));
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        MainScreen.waitFor(live, "LIVE");
        return live;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, at (1,1) inside the view with no meta state; the
        // same helper sends both the down and the up.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1f, 1f, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool after dispatch.
        event.recycle();
    }
}
