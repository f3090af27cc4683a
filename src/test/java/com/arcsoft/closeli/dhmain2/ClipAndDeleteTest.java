/*
 * Uses CloudPlaybackTest.open to bring up Living Room's live screen with no event time, then works
 * on the timeline entry whose text starts with "REC ". The clip tests tap that entry, may step
 * back with "<<", and press CLIP, then read the logged clip request, the toast, and whether CLIP
 * is enabled. The delete test long-presses the entry and checks the logged delete request, the
 * toast, and that the entry's text is gone. root gives the decor view that every lookup searches.
 */
package com.arcsoft.closeli.dhmain2;

import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Saving a clip of the cloud recording and deleting a recording, from the live screen's timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ClipAndDeleteTest extends CloudTest {

    private static View root(DHRefactorPlayerActivity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void clipOfThePlayedRecordingGoesToTheCloud() throws Exception {
        // -1 adds no event time, so the screen opens on live view.
        DHRefactorPlayerActivity activity = CloudPlaybackTest.open("Living Room", -1);
        // The newest recording, 30 to 10 minutes back: it plays, and CLIP saves its first minute.
        MainScreen.click(CloudPlaybackTest.textStartingWith(activity, "REC "));
        MainScreen.click(MainScreen.withText(root(activity), "CLIP"));
        // Idles up to 50 rounds and stops early once the clip request has been logged.
        for (int i = 0; i < 50 && CloudStandIn.logged("/lecam/v2/clip/make") == null; i++) {
            MainScreen.idle();
        }
        assertNotNull(CloudStandIn.logged("/lecam/v2/clip/make"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("has been saved to"));
        // CLIP is enabled again once the save is done.
        assertTrue(MainScreen.withText(root(activity), "CLIP").isEnabled());
    }

    @Test
    public void clipAtATimeWithNoRecordingIsNotAskedFor() throws Exception {
        DHRefactorPlayerActivity activity = CloudPlaybackTest.open("Living Room", -1);
        MainScreen.click(CloudPlaybackTest.textStartingWith(activity, "REC "));
        // A minute before the recording starts there is nothing to save.
        MainScreen.click(MainScreen.withText(root(activity), "<<"));
        MainScreen.click(MainScreen.withText(root(activity), "<<"));
        assertTrue(MainScreen.visibleTexts(root(activity)).contains("No video available"));
        // The last logged clip request, or null if there is none, is kept so that an unchanged
        // value after CLIP shows no new request was made.
        String clipAsked = CloudStandIn.logged("/lecam/v2/clip/make");
        MainScreen.click(MainScreen.withText(root(activity), "CLIP"));
        assertEquals(clipAsked, CloudStandIn.logged("/lecam/v2/clip/make"));
        // CLIP stays usable for another try.
        assertTrue(MainScreen.withText(root(activity), "CLIP").isEnabled());
    }

    @Test
    public void deletingARecordingRemovesItInTheCloudAndOnTheTimeline() throws Exception {
        DHRefactorPlayerActivity activity = CloudPlaybackTest.open("Living Room", -1);
        // The entry's text is kept so its absence can be checked after the delete.
        TextView recording = (TextView) CloudPlaybackTest.textStartingWith(activity, "REC ");
        String shown = recording.getText().toString();
        // A long press on the recording is what starts the delete.
        recording.performLongClick();
        for (int i = 0; i < 50 && CloudStandIn.logged("/lecam/v1/section/delete") == null; i++) {
            MainScreen.idle();
        }
        assertNotNull(CloudStandIn.logged("/lecam/v1/section/delete"));
        // One more idle lets the delete's answer reach the toast and the timeline.
        MainScreen.idle();
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(MainScreen.visibleTexts(root(activity)).contains(shown));
    }
}
