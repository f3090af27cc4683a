/*
 * Checks the event detail screen reached from an event list. A finished event plays its recording
 * with the playback controls shown, and an event with no end is shown live. Saving a clip of an
 * event with no recording ends in a failure toast with its progress dialog closed. Each test signs
 * in, reaches a list of events through the main screen, and calls openDetail, which taps a row and
 * builds the detail activity from the intent that tap started.
 */
package com.arcsoft.closeli.dhmain2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.dhmain2.message.detail.MessageDetailActivity;
import com.v2.clsdk.core.ClSdkLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping an event opens its detail, which plays the event's recording with the live screen's
 * player, or shows the camera live for an event still going on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessageDetailTest extends CloudTest {

    /**
     * Opens the newest event of the Living Room camera. The play button turning selected is the
     * sign that playback started, checked over up to 30 idle rounds, about 3 s.
     */
    @Test
    public void anEventPlaysItsRecording() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Living Room");
        EventListTest.openCameraPicker(main);
        EventFilterTest.pick("Living Room");
        RecyclerView list = EventListTest.awaitRows(main, 4);
        MessageDetailActivity detail = openDetail(main, list, 0);
        View play = detail.findViewById(R.id.iv_play);
        for (int i = 0; i < 30 && !play.isSelected(); i++) {
            MainScreen.idle();
        }
        assertTrue("playing", play.isSelected());
        // With playback running, the loading spinner and the error text must both be gone.
        assertEquals(View.GONE, detail.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_error).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layPlaybackControls).getVisibility());
    }

    @Test
    public void anOngoingEventGoesLive() throws Exception {
        ClSdkLog.setLevel(6);
        NewMainActivity main = MainScreen.open("user@example.com", "Living Room");
        EventListTest.openCameraPicker(main);
        EventFilterTest.pick("Living Room");
        // The second newest event, a motion an hour back, has no end yet: the camera is shown live.
        MessageDetailActivity detail = openDetail(main, EventListTest.awaitRows(main, 5), 1);
        View play = detail.findViewById(R.id.iv_play);
        for (int i = 0; i < 30 && !play.isSelected(); i++) {
            MainScreen.idle();
        }
        assertTrue("playing", play.isSelected());
        // The URL the player last received must be the camera's live stream, not a recording. The
        // assertion message carries the URL if the check fails.
        assertTrue(CloudPlaybackTest.lastPlayerUrl(), CloudPlaybackTest.lastPlayerUrl().startsWith("tcpliveview://"));
        // For such an event the live controls show and the playback controls stay hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layLiveControls).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layPlaybackControls).getVisibility());
    }

    @Test
    public void collectingAnEventWithoutRecordingSaysSoAndClosesItsProgress() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Front Door");
        // This path reaches the events from the camera row's event icon on the main screen, then
        // builds that ContentActivity from the intent the click started.
        MainScreen.click(MainScreen.row(main, "Front Door").findViewById(R.id.iv_goto_event_page));
        ContentActivity events = Robolectric.buildActivity(ContentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        MessageDetailActivity detail = openDetail(events, EventListTest.awaitRows(events, 100), 0);
        MainScreen.click(detail.findViewById(R.id.tv_collect));
        // Waits up to 30 rounds for the failure toast, because the save answer comes back
        // asynchronously.
        for (int i = 0; i < 30 && !"Saving failed".equals(ShadowToast.getTextOfLatestToast()); i++) {
            MainScreen.idle();
        }
        // The logged clip request must carry this device id.
        assertTrue(CloudStandIn.logged("/lecam/v2/clip/make").contains("\"device_id\":\"PRVXS_000000000002\""));
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the progress shown while saving. It must have been dismissed once
        // the failure came back.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The detail a tap on the list's event at the position (0 the newest) opens. */
    private static MessageDetailActivity openDetail(Activity list, RecyclerView events, int position) throws Exception {
        // MainScreen.click resets the fast-click guard, so opening a detail right after another
        // click still goes through.
        MainScreen.click(EventSaveDeleteTest.row(events, position).findViewById(R.id.item_rl_content));
        Intent detail = shadowOf(list).getNextStartedActivity();
        // The intent the tap queued on the list activity must name the detail activity.
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is built from that intent and taken through create, start and resume, as the
        // system would start it.
        return Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
    }
}
