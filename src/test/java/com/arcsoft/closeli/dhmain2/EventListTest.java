/*
 * Opens the event list three ways (a camera row's events button, a base station channel's live
 * screen and the main screen's Events tab) and checks paging, channel filtering and the failure
 * toast. The static helpers wait on the list, drag a finger and tap tabs; EventFilterTest uses
 * awaitRows, openCameraPicker and tapTab, so their waiting rules hold there too. Waiting is done
 * by idling the main looper in steps with short real sleeps between them, so work finished on
 * other threads can post back before the list is read.
 */
package com.arcsoft.closeli.dhmain2;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.dhmain2.DeviceListSubActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event list of a camera row's events button, of the Event tab and of a base station's channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EventListTest extends CloudTest {


    @Test
    public void theDaysEventsComeInPagesOfAHundred() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Front Door");
        MainScreen.click(MainScreen.row(main, "Front Door").findViewById(R.id.iv_goto_event_page));
        ContentActivity events = Robolectric.buildActivity(ContentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = awaitRows(events, 1);
        // Today the doorbell has 131 events: the first page shows the newest 100 and the footer.
        assertEquals(101, list.getAdapter().getItemCount());
        // page_size 100 in the logged request is why the first page stops at 100 rows plus the
        // footer, which makes 101 items.
        assertTrue(CloudStandIn.logged("/lecam/v5/event/list").contains("\"page_size\":\"100\""));
        assertTrue(MainScreen.visibleTexts(list).toString(), MainScreen.visibleTexts(list).contains("Visitor call answered"));

        // Swiping up at the end of the list loads the next page.
        list.scrollToPosition(100);
        MainScreen.idle();
        // The list is first scrolled to its footer, so the upward drag from 1500 to 300 happens at
        // the end of the list and asks for the next page.
        drag(list, 1500, 300);
        awaitRows(events, 102);
        // Once past 101, the count must be 132: all 131 events plus the footer.
        assertEquals(132, list.getAdapter().getItemCount());
    }

    @Test
    public void aBaseStationsChannelListsItsOwnEvents() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        MainScreen.click(MainScreen.row(main, "Base Station"));
        DeviceListSubActivity subList = MainScreen.opened(Robolectric.buildActivity(DeviceListSubActivity.class,
                shadowOf(main).getNextStartedActivity()).setup());
        MainScreen.waitFor(subList, "C1_Garden");
        MainScreen.click(MainScreen.row(subList, "C1_Garden"));
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class,
                shadowOf(subList).getNextStartedActivity()).setup().get();
        MainScreen.waitFor(live, "LIVE");
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "EVENTS"));
        ContentActivity events = Robolectric.buildActivity(ContentActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        RecyclerView list = awaitRows(events, 1);
        // Channel 1's two events (a visitor and a detection), not channel 2's missed call.
        assertEquals("C1", ((TextView) events.findViewById(R.id.tv_device_list)).getText().toString());
        // Channel 1's two events plus one more item make 3, and the logged request must name
        // channel_id 12.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(CloudStandIn.logged("/lecam/v5/event/list").contains("\"channel_id\":\"12\""));
    }

    @Test
    public void aCameraWithoutCloudRecordingFailsToLoad() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Hallway");
        tapTab(main, "Events");
        // The tab opens on the first camera, Hallway, which has no region in the cloud.
        for (int i = 0; i < 50 && !"Failed".equals(ShadowToast.getTextOfLatestToast()); i++) {
            MainScreen.idle();
        }
        assertEquals("Hallway", ((TextView) main.findViewById(R.id.tv_device_list)).getText().toString());
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }

    /** The event list once it has more than the given number of rows (5 s at most). */
    static RecyclerView awaitRows(Activity activity, int rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_events);
        // Runs at most 50 rounds, each with 200 ms of looper time and a 100 ms real sleep, which
        // is about 5 s of real time. It returns once there are at least rows items, or with
        // whatever the list has when the rounds run out, without failing.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() < rows; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        // One more idle after the count is reached lets posted layout and binding settle before
        // the caller reads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return list;
    }

    /** A finger moved on the view from one height to another and lifted. */
    static void drag(View view, float fromY, float toY) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten moves at 10 ms steps take the finger evenly from fromY to toY at x 100; from 1500 to
        // 300 each step is 120 px, and the finger lifts at 200 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        MainScreen.idle();
    }

    /** Opens the Events tab and, once its first load has ended, its camera picker. */
    static void openCameraPicker(Activity main) throws Exception {
        tapTab(main, "Events");
        SwipeRefreshLayout refresh = main.findViewById(R.id.srl_events);
        View picker = main.findViewById(R.id.rl_device_list);
        // The picker is tapped only after the refresh has ended and it is enabled, or after 50
        // idles, whichever comes first.
        for (int i = 0; i < 50 && (refresh.isRefreshing() || !picker.isEnabled()); i++) {
            MainScreen.idle();
        }
        MainScreen.click(picker);
    }

    /** Taps the main screen's bottom tab that shows the text. */
    static void tapTab(Activity activity, String text) throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            // contentEquals compares against the CharSequence the tab shows; if no tab matches,
            // nothing is tapped and the method returns quietly.
            if (text.contentEquals(((TextView) tab.findViewById(R.id.tv_tab)).getText())) {
                // The click goes to the parent of the custom view, which is the tab's own view
                // that handles selection.
                MainScreen.click((View) tab.getParent());
                return;
            }
        }
    }
}
