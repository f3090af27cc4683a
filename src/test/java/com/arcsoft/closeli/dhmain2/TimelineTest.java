/*
 * Checks the cloud timeline on the live screen's control bar against the requests that
 * CloudStandIn logs. Each test opens a camera through CloudPlaybackTest.open and checks which
 * cloud paths were requested. It then compares the bar's REC and EVENT entries, which records
 * reduces to fixed strings by replacing their times. A shared camera is reached through a token
 * exchanged for its share id, and its identifier appears in each timeline request. The last test
 * follows the bar's zoom and album controls.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud timeline of the live screen's control bar, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TimelineTest extends CloudTest {

    @Test
    public void theBarShowsTheRecordingsAndEventsOfTheCloud() throws Exception {
        DHRefactorPlayerActivity activity = CloudPlaybackTest.open("Living Room", -1);
        // The region, section and event lists must all have been fetched before the bar can be
        // built.
        assertNotNull(CloudStandIn.logged("/app/v2/region/list"));
        assertNotNull(CloudStandIn.logged("/lecam/v3/section/list"));
        assertNotNull(CloudStandIn.logged("/lecam/v5/event/list"));
        // Three seeded recordings and three events (person 4, sound 2, motion 1), newest first.
        assertEquals("[REC t - t, REC t - t, REC t - t, EVENT t type 4, EVENT t type 2, EVENT t type 1]", records(activity));
    }

    @Test
    public void aSharedCameraThatMayBeViewedShowsItsTimelineByItsShareToken() throws Exception {
        DHRefactorPlayerActivity activity = CloudPlaybackTest.open("Neighbour", -1);
        // The share id is first exchanged for a token.
        assertTrue(CloudStandIn.logged("/oauth/sharIdToToken").contains("SHARE-0006"));
        for (String asked : new String[]{"/app/v2/region/list", "/lecam/v3/section/list", "/lecam/v5/event/list"}) {
            // Each of the three timeline requests must carry the shared camera's identifier as
            // logged.
            assertTrue(asked, CloudStandIn.logged(asked).contains("PRVXS_000000000006"));
        }
        assertEquals("[REC t - t, EVENT t type 1]", records(activity));
    }

    /** The bar's recordings and events as it shows them, their times left out. */
    private static String records(DHRefactorPlayerActivity activity) {
        List<String> records = new ArrayList<>();
        for (String text : MainScreen.visibleTexts(activity.getWindow().getDecorView())) {
            // Only the bar's entries count; every other visible text is skipped.
            if (text.startsWith("REC ") || text.startsWith("EVENT ")) {
                // Each stamp of the form two digits, dash, two digits, space, hh:mm:ss becomes t,
                // so a recording reads "REC t - t" whatever its times.
                records.add(text.replaceAll("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "t"));
            }
        }
        return records.toString();
    }

    @Test
    public void theBarsControlsReachTheScreen() throws Exception {
        DHRefactorPlayerActivity activity = CloudPlaybackTest.open("Living Room", -1);
        View root = activity.getWindow().getDecorView();
        // Digital zoom: the screen scales the picture and the bar shows the scale.
        MainScreen.click(MainScreen.withText(root, "+"));
        assertTrue(MainScreen.visibleTexts(root).toString(), MainScreen.visibleTexts(root).contains("x2.0"));
        // The clips of the cloud album.
        MainScreen.click(MainScreen.withText(root, "CLIPS"));
        Intent album = shadowOf(activity).getNextStartedActivity();
        // The album opens with type 902; a missing extra would read 0 and fail.
        assertEquals(902, album.getIntExtra(".ALBUM_TYPE", 0));
    }
}
