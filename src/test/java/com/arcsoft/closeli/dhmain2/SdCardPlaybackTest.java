/*
 * Drives the Porch camera's live screen under Robolectric and checks playback from its SD card.
 * openPorch signs in, taps the camera's row, builds the player activity from the intent the main
 * screen started, and idles until it plays live. Each test then presses "<<" and reads the
 * window's texts through texts. Both the opening and each seek use idleUntilPlaying, so a seek is
 * judged only after the player plays again or its idle budget runs out.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback from a camera's SD card (Porch plays its records from the card): the live view reads
 * the card's sections through the camera session and plays the one at the chosen time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SdCardPlaybackTest extends CloudTest {

    @Test
    public void aRecordOnTheCardPlays() throws Exception {
        DHRefactorPlayerActivity live = openPorch();
        // The camera answers the live count over the session: this viewer.
        assertTrue(texts(live).toString(), texts(live).contains("Porch  1 viewing"));
        // Taken before the press, so the expected time cannot fall after the one the player picks;
        // the 5 s slack below covers the gap between the two.
        long chosen = System.currentTimeMillis() - 30000L;
        // Half a minute back lies in the card's newest record.
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "<<"));
        idleUntilPlaying(live);
        assertTrue(live.isPlaying());
        assertTrue(texts(live).toString(), texts(live).contains("Playback"));
        // Example: chosen at now−30 000 ms and a current time of now−28 000 ms differ by 2 000 ms,
        // inside the 5 000 ms slack.
        assertTrue(live.getCurrentTime() + " played for " + chosen, Math.abs(live.getCurrentTime() - chosen) < 5000L);
    }

    @Test
    public void aTimeWithNoRecordSaysSo() throws Exception {
        DHRefactorPlayerActivity live = openPorch();
        // Two and a half minutes back, before the card's newest record began.
        for (int i = 0; i < 5; i++) {
            // One press steps back 30 s, so five presses put the time 150 s back. No wait for
            // playing follows, because the player is expected to stay stopped.
            MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "<<"));
        }
        assertTrue(texts(live).toString(), texts(live).contains("No video available"));
        assertFalse(live.isPlaying());
    }

    /** Signs in, taps Porch's row and opens the live view it starts, once it plays live. */
    private static DHRefactorPlayerActivity openPorch() throws Exception {
        // Signs in with the test account and lands on the main screen listing Porch.
        NewMainActivity activity = MainScreen.open("user@example.com", "Porch");
        MainScreen.click(MainScreen.row(activity, "Porch"));
        // Robolectric starts no activity by itself, so the intent recorded by the row's tap is
        // taken and built into the player here.
        Intent player = shadowOf(activity).getNextStartedActivity();
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class, player).setup().get();
        idleUntilPlaying(live);
        return live;
    }

    private static void idleUntilPlaying(DHRefactorPlayerActivity live) throws Exception {
        // Runs at most 50 idle rounds and stops as soon as the player reports playing. If it never
        // does, the loop ends without error and the callers' assertions decide.
        for (int i = 0; i < 50 && !live.isPlaying(); i++) {
            MainScreen.idle();
        }
        // the live count and the status line follow the first frame
        for (int i = 0; i < 10; i++) {
            MainScreen.idle();
        }
    }

    private static List<String> texts(DHRefactorPlayerActivity live) {
        // Texts are read from the whole decor view, so the status line and the control bar both
        // count.
        View root = live.getWindow().getDecorView();
        return MainScreen.visibleTexts(root);
    }
}
