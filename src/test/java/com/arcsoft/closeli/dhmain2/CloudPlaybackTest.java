package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.CloudApiManager;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.timeline.TimeRegion;
import com.v2.timeline.TimelineCallback;
import com.v2.clsdk.core.ClSdkLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud playback on the live screen: from the timeline's events, from an event time, and back to live. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CloudPlaybackTest extends CloudTest {

    /** The live screen of the camera row, opened as a tap on it does, with the extras given. */
    static DHRefactorPlayerActivity open(String name, long eventTime) throws Exception {
        // The SDK's log level is set first, because lastPlayerUrl and the start-time check both
        // read the SDK's log lines.
        ClSdkLog.setLevel(6);
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        // A camera with new firmware opens once the update is put off.
        View later = MainScreen.row(main, name).findViewById(R.id.camera_item_btn_update_next_time);
        // The button is clicked only when it exists and is shown; other rows go straight on.
        if (later != null && later.isShown()) {
            MainScreen.click(later);
        }
        MainScreen.click(MainScreen.row(main, name));
        Intent player = shadowOf(main).getNextStartedActivity();
        // Only a positive time is added, so -1 leaves the intent as the tap made it.
        if (eventTime > 0) {
            player.putExtra(".EventStartTime", eventTime);
        }
        DHRefactorPlayerActivity activity = Robolectric.buildActivity(DHRefactorPlayerActivity.class, player).setup().get();
        // Twenty idle rounds let the screen load and start its player before it is returned.
        for (int i = 0; i < 20; i++) {
            MainScreen.idle();
        }
        return activity;
    }

    /** The address of the last player made, as the player logs it ("create player:...,url:..."). */
    static String lastPlayerUrl() {
        // A later match overwrites an earlier one, so the last player wins; the result is null if
        // there is none.
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClSDK")) {
            int at = item.msg.indexOf(",url:");
            // at > 0 needs ",url:" to come after the start of the message, and at + 5 skips its
            // five characters.
            if (item.msg.contains("create player:") && at > 0) {
                url = item.msg.substring(at + 5);
            }
        }
        return url;
    }

    static View textStartingWith(DHRefactorPlayerActivity activity, String prefix) {
        // Returns the view of the first visible text with the prefix, or null if there is none.
        for (String text : MainScreen.visibleTexts(activity.getWindow().getDecorView())) {
            if (text.startsWith(prefix)) {
                return MainScreen.withText(activity.getWindow().getDecorView(), text);
            }
        }
        return null;
    }

    @Test
    public void anEventOfTheTimelinePlaysFromItsTimeAndLiveReturns() throws Exception {
        DHRefactorPlayerActivity activity = open("Living Room", -1);
        // Opened with no event time, the player starts on live view.
        assertTrue(lastPlayerUrl().startsWith("tcpliveview://"));
        // The newest seeded event, a person (4) 25 minutes back.
        View event = textStartingWith(activity, "EVENT ");
        assertNotNull(MainScreen.visibleTexts(activity.getWindow().getDecorView()).toString(), event);
        // substring(6, 20) drops the six characters of "EVENT " and keeps the next fourteen, the
        // time shown on the entry. During playback, some visible text must start with that time.
        String time = ((android.widget.TextView) event).getText().toString().substring(6, 20);
        MainScreen.click(event);
        // The playback address wraps the cloud's section download URL on the local port.
        assertTrue(lastPlayerUrl(), lastPlayerUrl().startsWith("ipcamera://http://127.0.0.1:18080/lecam/v6/section/download?"));
        assertTrue(lastPlayerUrl(), lastPlayerUrl().contains("device_id=PRVXS_000000000001"));
        List<String> texts = MainScreen.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Playback"));
        assertTrue(texts.toString(), textStartingWith(activity, time) != null);

        // LIVE switches back, and ten idle rounds let the new player start.
        MainScreen.click(MainScreen.withText(activity.getWindow().getDecorView(), "LIVE"));
        for (int i = 0; i < 10; i++) {
            MainScreen.idle();
        }
        assertTrue(lastPlayerUrl(), lastPlayerUrl().startsWith("tcpliveview://"));
        assertTrue(MainScreen.visibleTexts(activity.getWindow().getDecorView()).contains("Live"));
    }

    @Test
    public void openingAtAnEventTimePlaysFromThen() throws Exception {
        // 20 minutes back lies in the seeded recording of 30 to 10 minutes back.
        long eventTime = System.currentTimeMillis() - 20 * 60000L;
        DHRefactorPlayerActivity activity = open("Living Room", eventTime);
        assertTrue(lastPlayerUrl(), lastPlayerUrl().startsWith("ipcamera://http://127.0.0.1:18080/lecam/v6/section/download?"));
        StringBuilder starts = new StringBuilder();
        // Lines with "start time" are gathered so that a failed assertion prints them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClSDK")) {
            if (item.msg.contains("start time")) starts.append(item.msg).append('\n');
        }
        // The player's start line must carry the exact eventTime passed in, inside its
        // timelineArr.
        assertTrue(eventTime + " " + starts, starts.toString().contains("timelineArr:{1, " + eventTime + ","));
        assertTrue(MainScreen.visibleTexts(activity.getWindow().getDecorView()).contains("Playback"));
    }

    @Test
    public void aCameraWithNoCloudRegionStillEndsItsRecordingsRequest() throws Exception {
        // Hallway has no region in the cloud. The live screen waits for the end of the recordings
        // request (its range) before it plays an asked time, so the request must end all the same.
        MainScreen.open("user@example.com", "Hallway");
        // A one-element array lets the anonymous callback set a value the test can read.
        final long[] range = {0};
        long now = System.currentTimeMillis();
        // The arguments are 2, the camera's id, an empty string, the last hour (now minus 3 600
        // 000 ms), -1, 1000, and two empty strings.
        CloudApiManager.getInstance().getCloudApi().fetchTimelineData(2, "PRVXS_000000000007", "",
                new TimeRegion(now - 3600000L, now), -1L, 1000, "", "", new TimelineCallback<GetTimelineDataListResult>() {
                    @Override
                    public void onRange(long start, long end) {
                        range[0] = 1;
                    }

                    @Override
                    public boolean shouldContinue() {
                        // Returning true keeps the request going to its end.
                        return true;
                    }

                    @Override
                    public void onResult(GetTimelineDataListResult result) {
                    }

                    @Override
                    public void onError(int errorCode) {
                    }
                });
        // Waits for onRange. The region list request must also have been made.
        CloudStandIn.idleUntil(() -> range[0] == 1);
        assertNotNull(CloudStandIn.logged("/app/v2/region/list"));
        // range[0] becomes 1 only when onRange ran.
        assertEquals(1, range[0]);
    }
}
