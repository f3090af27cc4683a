package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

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

/** Saving an event's clip to the cloud album and deleting events, from a row's slide menu and by multi-select. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EventSaveDeleteTest extends CloudTest {

    @Test
    public void collectSavesTheEventsClipAndItsToastOpensTheAlbum() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Living Room");
        EventListTest.openCameraPicker(main);
        EventFilterTest.pick("Living Room");
        // The rows are read only after awaitRows returns; the row() calls below depend on rows
        // that are already bound.
        RecyclerView list = EventListTest.awaitRows(main, 4);
        // The newest event, a person 25 minutes back, lies in a recording: its clip is made.
        MainScreen.click(row(list, 0).findViewById(R.id.item_tv_slide_collect));
        // The toast here is a view inside the activity's own layout, so its text is read from the
        // view tree and not through ShadowToast.
        View toast = main.findViewById(R.id.toast_parent);
        // This is a bounded wait of at most 30 idle turns. If the text never comes, the assertion
        // below fails and its message lists the visible texts.
        for (int i = 0; i < 30 && !MainScreen.visibleTexts(toast).contains("Added"); i++) {
            MainScreen.idle();
        }
        // This is a substring match on the logged request body, so only the device id field is
        // checked.
        assertTrue(CloudStandIn.logged("/lecam/v2/clip/make").contains("\"device_id\":\"PRVXS_000000000001\""));
        assertTrue(MainScreen.visibleTexts(toast).toString(), MainScreen.visibleTexts(toast).contains("Added"));
        // Robolectric records the started intent instead of launching it, so the album screen is
        // read back with getNextStartedActivity.
        MainScreen.click(toast);
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The extra defaults to 0 when it is missing, so an intent without the album type fails
        // here.
        assertEquals(901, album.getIntExtra(".ALBUM_TYPE", 0));
        assertEquals("PRVXS_000000000001", album.getStringExtra(".src"));

        // The doorbell's newest events lie outside its recording: there is no clip to save.
        MainScreen.click(main.findViewById(R.id.rl_device_list));
        EventFilterTest.pick("Front Door");
        list = EventListTest.awaitRows(main, 100);
        MainScreen.click(row(list, 0).findViewById(R.id.item_tv_slide_collect));
        // This is the same bounded wait, this time for the failure text, reusing the toast view
        // found earlier.
        for (int i = 0; i < 30 && !MainScreen.visibleTexts(toast).contains("Saving failed"); i++) {
            MainScreen.idle();
        }
        assertTrue(MainScreen.visibleTexts(toast).toString(), MainScreen.visibleTexts(toast).contains("Saving failed"));
    }

    @Test
    public void deletedEventsGoFromTheCloudAndTheList() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Front Door");
        // Both event screens are started before either one deletes, so the second screen keeps the
        // rows as they first loaded and serves as the stale list.
        ContentActivity first = openEvents(main);
        ContentActivity second = openEvents(main);
        RecyclerView list = EventListTest.awaitRows(first, 100);
        // The first four rows' start times are kept before deleting; rows are told apart by this
        // text.
        String newest = time(list, 0);
        String next = time(list, 1);
        String third = time(list, 2);
        String fourth = time(list, 3);

        // A long press selects the row, a tap another; both are deleted after the confirmation.
        row(list, 0).findViewById(R.id.item_rl_content).performLongClick();
        MainScreen.idle();
        MainScreen.click(row(list, 1).findViewById(R.id.item_rl_content));
        // The delete button only asks for confirmation; nothing is sent until the dialog's Delete
        // is clicked.
        MainScreen.click(first.findViewById(R.id.tv_delete_event));
        MainScreen.click(MainScreen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        // Both ids must arrive together in one request, as one comma-separated value in this
        // order.
        awaitDeleted("02S1,02S2");
        // The list reloads after the request. The loop waits until the top row's time changes;
        // then the old third row must be on top and the second row's time must be gone.
        for (int i = 0; i < 30 && time(list, 0).equals(newest); i++) {
            MainScreen.idle();
        }
        assertEquals(third, time(list, 0));
        assertFalse(MainScreen.visibleTexts(list).contains(next));

        // The other list still shows them: deleting them there again fails (in the cloud they are
        // gone), and says so.
        RecyclerView stale = EventListTest.awaitRows(second, 100);
        row(stale, 0).findViewById(R.id.item_rl_content).performLongClick();
        MainScreen.idle();
        MainScreen.click(row(stale, 1).findViewById(R.id.item_rl_content));
        MainScreen.click(second.findViewById(R.id.tv_delete_event));
        MainScreen.click(MainScreen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        // The second delete of the same ids must fail, and the toast must show the cloud's error
        // code.
        awaitToast("Delete failed, error code:12003");
        // The edit button acts as a check box, so it is tapped in the pressed way that CheckBoxes
        // gives.
        CheckBoxes.tap(second.findViewById(R.id.iv_edit));
        // A slid row's delete that fails leaves nothing behind for the next row's delete.
        ShadowToast.reset();
        MainScreen.click(row(stale, 0).findViewById(R.id.item_tv_slide_delete));
        awaitToast("Delete failed, error code:12003");
        // Row 2 still holds an event the cloud has. The request must carry only that row's id,
        // with nothing left over from the failed row 0 delete.
        MainScreen.click(row(stale, 2).findViewById(R.id.item_tv_slide_delete));
        awaitDeleted("02S3");
        // After that delete the stale list reloads from the cloud, where the first three events
        // are gone, so the fourth event's time comes to the top.
        for (int i = 0; i < 30 && !time(stale, 0).equals(fourth); i++) {
            MainScreen.idle();
        }
        assertEquals(fourth, time(stale, 0));
    }

    /**
     * Taps the row's event-page button and builds the started ContentActivity through create,
     * start and resume. Each call starts a new, independent screen.
     */
    private static ContentActivity openEvents(NewMainActivity main) throws Exception {
        MainScreen.click(MainScreen.row(main, "Front Door").findViewById(R.id.iv_goto_event_page));
        return Robolectric.buildActivity(ContentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not bound, which makes
     * this line throw NullPointerException.
     */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the row's start-time text, which the delete test uses as the row's identity.
     */
    private static String time(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_start_time)).getText().toString();
    }

    /**
     * Polls the latest toast that ShadowToast recorded and then asserts its exact text. An earlier
     * toast with the same text also satisfies the wait unless ShadowToast was reset.
     */
    private static void awaitToast(String text) throws Exception {
        for (int i = 0; i < 30 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            MainScreen.idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the stand-in has been asked to delete exactly these events. */
    private static void awaitDeleted(String ids) throws Exception {
        // The needle is the JSON field as it is written in the request body, so the ids must match
        // in order and spacing.
        String asked = "\"event_ids\":\"" + ids + "\"";
        // logged may give null before any delete call. String.valueOf turns that into the text
        // "null", so contains does not throw.
        for (int i = 0; i < 30 && !String.valueOf(CloudStandIn.logged("/lecam/v1/event/deleteEventBatch")).contains(asked); i++) {
            MainScreen.idle();
        }
        assertTrue(CloudStandIn.logged("/lecam/v1/event/deleteEventBatch"), String.valueOf(CloudStandIn.logged("/lecam/v1/event/deleteEventBatch")).contains(asked));
    }

    /** The app's check boxes act only on a pressed tap, as a finger gives. */
    static class CheckBoxes {
        static void tap(View box) throws Exception {
            // The pressed state is set before the click and cleared after it, so the view sees a
            // pressed tap and keeps no pressed state afterwards.
            box.setPressed(true);
            MainScreen.click(box);
            box.setPressed(false);
        }
    }
}
