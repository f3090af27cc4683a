/*
 * Drives the event list's three filters (the camera picker popup, the event type popup and the
 * calendar popup) and checks the rows and requests each choice leads to. Before each test the
 * default time zone is moved so that, whatever the hour, it is noon locally; it is restored
 * afterwards, because the days the seeded events fall on depend on it. Popups are read through the
 * application's latest popup window, so every helper acts on whichever popup was shown last. The
 * calendar is tapped by working out the pixel position of a day cell.
 */
package com.arcsoft.closeli.dhmain2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event list's filters: by camera (and a base station's channels), by event type and by day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EventFilterTest extends CloudTest {
    /**
     * Holds the zone the JVM had before atNoon changes it, kept per test instance so that
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The seeded events are dated back from now; at noon their days are the ones named here. */
    @Before
    public void atNoon() {
        // If the UTC hour is h, the zone GMT with offset 12 minus h makes the local hour 12; at 3
        // UTC that is GMT+9, and at 20 UTC it is GMT-8.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", 12 - hour)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void camerasChannelsAndTypes() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        EventListTest.openCameraPicker(main);
        assertEquals(Arrays.asList("Hallway", "Living Room", "Front Door", "Garage", "Base Station", "C1", "C2", "C3", "C4", "Porch"), popupItems());
        // A base station itself cannot be picked, only its channels.
        pick("Base Station");
        // After picking the base station, the picker is still on Hallway, the first camera.
        assertEquals("Hallway", text(main, R.id.tv_device_list));

        pick("Living Room");
        // awaitRows returns once the list has at least 5 items, or when its rounds run out.
        RecyclerView list = EventListTest.awaitRows(main, 5);
        assertEquals(5, list.getAdapter().getItemCount());
        // Living Room detects motion, sound and people: those are the types offered.
        MainScreen.click(main.findViewById(R.id.rl_event_type));
        assertEquals(Arrays.asList("All events", "Motion detected", "Sound detected", "Person detected"), popupItems());
        pick("Sound detected");
        // The list reloads after the pick, and up to 50 idles wait for its count to reach 2.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != 2; i++) {
            MainScreen.idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // The logged event list request must carry event_type 2 for the Sound detected choice.
        assertTrue(CloudStandIn.logged("/lecam/v5/event/list").contains("\"event_type\":\"2\""));
        // The drawn screen is written to target/event-filter.png and its path printed; nothing
        // checks the file.
        System.out.println("Screenshot: " + screenshot(main, "target/event-filter.png").getAbsolutePath());

        // A channel of the base station lists its own events, with the doorbell's types.
        MainScreen.click(main.findViewById(R.id.rl_device_list));
        pick("C1");
        EventListTest.awaitRows(main, 3);
        assertEquals("C1", text(main, R.id.tv_device_list));
        assertEquals(3, list.getAdapter().getItemCount());
        MainScreen.click(main.findViewById(R.id.rl_event_type));
        assertEquals("All events", popupItems().get(0));
        assertTrue(popupItems().toString(), popupItems().contains("Visitor call answered"));
    }

    @Test
    public void aDayOfTheCalendar() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Front Door");
        MainScreen.click(MainScreen.row(main, "Front Door").findViewById(R.id.iv_goto_event_page));
        ContentActivity events = Robolectric.buildActivity(ContentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = EventListTest.awaitRows(events, 1);
        MainScreen.click(events.findViewById(R.id.rl_timer));
        // Yesterday is taken in the noon-shifted default zone, so subtracting one day never
        // crosses a date boundary because of the hour.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        tapDay(yesterday);
        // Yesterday the doorbell had two events: a call answered and a detection.
        for (int i = 0; i < 30 && list.getAdapter().getItemCount() != 3; i++) {
            MainScreen.idle();
        }
        assertEquals(3, list.getAdapter().getItemCount());
        // The timer label shows the picked day as month-day with two digits each, and
        // Calendar.MONTH counts from 0, hence the +1.
        assertEquals(String.format("%02d-%02d", yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH)), text(events, R.id.tv_timer));

        // A day after today cannot be picked: the list stays on yesterday.
        MainScreen.click(events.findViewById(R.id.rl_timer));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tapDay(tomorrow);
        // The calendar popup stays open, and the list still has yesterday's 3 items.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView popup() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The names the popup shown last lists. */
    private static List<String> popupItems() {
        ListView popup = popup();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            // Each row's view is built from the adapter and its tv_popup_item text is read, so the
            // names come in the adapter's order.
            items.add(((TextView) popup.getAdapter().getView(i, null, popup).findViewById(R.id.tv_popup_item)).getText().toString());
        }
        return items;
    }

    /** Taps the item of the popup shown last. */
    static void pick(String name) throws Exception {
        ListView popup = popup();
        // The name must be in the popup; otherwise indexOf returns -1 and getView is asked for
        // position -1.
        int position = popupItems().indexOf(name);
        // The row's view, its position and the position again as its id go to the list's item
        // click listener, just as a tap would.
        popup.performItemClick(popup.getAdapter().getView(position, null, popup), position, position);
        MainScreen.idle();
    }

    /** Taps the day on the calendar popup shown last, on its month's page. */
    private static void tapDay(Calendar day) throws Exception {
        ViewGroup calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.calendar);
        Calendar today = Calendar.getInstance();
        // Counts months from the day's month up to today's; with today in month 0 and the day in
        // month 2 of the year before, that is 1 × 12 + 0 - 2 = 10.
        int monthsBack = (today.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12 + today.get(Calendar.MONTH) - day.get(Calendar.MONTH);
        ((android.support.v4.view.ViewPager) calendar).setCurrentItem(11 - Math.max(monthsBack, 0), false);
        MainScreen.idle();
        View month = null;
        for (int i = 0; i < calendar.getChildCount(); i++) {
            // The month page showing is the pager child whose left edge equals the pager's scroll
            // offset.
            if (calendar.getChildAt(i).getLeft() == calendar.getScrollX()) {
                month = calendar.getChildAt(i);
            }
        }
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The cell index in the month grid is the 1st's offset from the week's first day plus the
        // day minus 1. With Sunday first and a 1st on Wednesday, the offset is 3, so the 10th is
        // cell 12: row 1, column 5.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // getWidth() / 7 is integer division done before the value becomes a float, so any
        // remainder pixels are dropped.
        float cellWidth = month.getWidth() / 7;
        // Rows are 40 dp tall and day rows are taken to start two rows down, so day row r is
        // centred at (2 + r + 0.5) × rowHeight.
        float rowHeight = 40 * month.getResources().getDisplayMetrics().density;
        float x = cellWidth * (cell % 7) + cellWidth / 2;
        float y = rowHeight * (2 + cell / 7) + rowHeight / 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreen.idle();
    }

    private static File screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
