/*
 * Drives the app's main screen from Robolectric tests: it signs a seeded account in through
 * CloudStandIn, opens NewMainActivity, and then finds, clicks and taps its views, pumping the main
 * looper between steps. Every screen opened through opened() goes into one static list, so that
 * leaveAll() can pause, stop and destroy it after the test and drop the network listeners it left
 * behind. click resets the app's fast-click guard and moves the shared clock two seconds. tap only
 * moves the clock a second. Both then let queued work run.
 */
package com.arcsoft.closeli.dhmain2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.dhmain2.config.AppConfigManager;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.utils.SystemUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tosee.tocoding.com.en.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen after a sign-in through the app's own screens, its camera list's rows, tabs and
 * taps.
 */
public class MainScreen {

    /** The screens with a camera list opened, which CloudTest leaves after each test. */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    /** Signs in and opens the main screen, waiting until the list shows the given text. */
    public static NewMainActivity open(String account, String shows) throws Exception {
        // Clearing the stored user first means the sign-in below starts with no saved account,
        // whatever an earlier test left.
        AccountUtils.clearUserData();
        Intent main = CloudStandIn.signIn(account, "Passw0rd1");
        // setup() runs create, start and resume. Registering the controller here is what lets
        // leaveAll destroy this screen later.
        NewMainActivity activity = opened(Robolectric.buildActivity(NewMainActivity.class, main).setup());
        // waitFor gives up silently after about 5 s, so a text that never appears shows up only in
        // the caller's later assertions.
        waitFor(activity, shows);
        // The storage permission request of the start.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** The screen, a main screen or a sub-device list, to be left after the test. */
    public static <T extends Activity> T opened(ActivityController<T> screen) {
        OPENED.add(screen);
        return screen.get();
    }

    /**
     * Closes the main screens the test opened, as a user leaving the app: their camera list stops
     * refreshing thumbnails and stops listening to the cameras. Left running, each one's refresh
     * goes on for the rest of the run, every round's SystemClock.sleep moving the clock all tests
     * share past the timed hides of later tests' screens; left listening, a later test's P2P login
     * error signed that test out in the middle of its sign-in. A closed screen's event page stays a
     * network listener (the app never removes it), and a later test's network change reloaded it,
     * so those listeners go too.
     */
    public static void leaveAll() throws Exception {
        for (ActivityController<? extends Activity> screen : OPENED) {
            // Pause, stop and destroy follow the order a real exit takes, so the screen's own stop
            // and destroy handlers all run.
            screen.pause().stop().destroy();
        }
        // Emptied so that the next test's leaveAll does not destroy these controllers a second
        // time.
        OPENED.clear();
        // The listeners map is static and private, so it is reached by reflection and read with a
        // null target.
        Field listeners = NetworkUtil.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(null)).clear();
    }

    /** Runs the main looper until a visible text of the activity equals text (5 s at most). */
    public static void waitFor(Activity activity, String text) throws Exception {
        // Each round idles the looper and sleeps 100 ms, so 50 rounds bound the wait to about 5 s
        // of real time. The window's visible texts are read again every round.
        for (int i = 0; i < 50 && !visibleTexts(activity.getWindow().getDecorView()).contains(text); i++) {
            idle();
        }
    }

    /**
     * Runs everything due on the main looper without moving the clock, then sleeps 100 ms of real
     * time so work on other threads can post its results back before the next round.
     */
    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
    }

    /** The camera list's row showing the name, or null. */
    public static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.main_dslv_camera_list);
        // Only rows the RecyclerView has laid out are its children, so a row scrolled off screen
        // is not found. The first matching row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Clicks the view after the app's fast-click guard has passed, and lets the looper run. The
     * guard keeps the last click's time across tests, whose clocks start again, so it is reset.
     */
    public static void click(View view) throws Exception {
        Field lastClick = SystemUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so setLong takes a null target. Zero puts any earlier click far in
        // the past.
        lastClick.setLong(null, 0L);
        // Also moves the Robolectric clock two seconds past the reset guard time, so the click is
        // not taken as a repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        // Ten rounds give the click's effects about a second of real time and ten looper runs to
        // land.
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }

    /** The texts of the visible text views under the view. */
    public static List<String> visibleTexts(View view) {
        return CloudStandIn.visibleTexts(view);
    }

    /** The view under root showing exactly the text, or null. */
    public static View withText(View root, String text) {
        // Matches the whole text exactly and with case. The search is depth first, so the first
        // match in child order is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /** Signs in the seeded account, waits for the bottom-tab and Mine configs, and opens the main screen. */
    public static NewMainActivity open() throws Exception {
        // each test's clock starts anew while the app's double-tap guard keeps the last tap's time
        SystemUtils.isDoubleClick();
        AccountUtils.clearUserData();
        Intent main = CloudStandIn.signIn("user@example.com", "Passw0rd1");
        // Waits up to 50 rounds, about 5 s, until the app config holds the bottom tab info and the
        // ads manager has key "40". If they never arrive, the screen opens anyway.
        for (int i = 0; i < 50 && (AppConfigManager.getInstance().getBottomTabInfo() == null
                || !AdsManager.getInstance().hasAdsKey("40")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        NewMainActivity activity = opened(Robolectric.buildActivity(NewMainActivity.class, main).setup());
        // settle moves the clock 300 ms a round, so timed posts made at start-up also fire.
        settle();
        // getNextStartedActivity removes each intent it returns. This loop therefore empties the
        // queue, and started() later sees only what the test's own taps start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what sign-in and start-up started
        }
        return activity;
    }

    /** Lets the stand-in's answers arrive and the main looper run them. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            // idleFor advances the shared clock as well as running due tasks. Ten rounds move it 3
            // s in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    /** Taps the view as a user does, a second after the last tap (the app ignores double taps). */
    public static void tap(View view) {
        // Moving the clock one second first lets the app's double-tap guard accept this tap, and
        // runs anything that came due in that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the bottom tab that shows the text. */
    public static void tapTab(Activity activity, String text) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab is expected to carry a custom view with a tv_tab label. The tap goes to
            // that view's parent, the tab view that takes clicks.
            View tab = tabs.getTabAt(i).getCustomView();
            if (text.contentEquals(((TextView) tab.findViewById(R.id.tv_tab)).getText())) {
                tap((View) tab.getParent());
                return;
            }
        }
        throw new AssertionError("no tab " + text);
    }

    /** Taps the row (a clickable view) that shows the text. */
    public static void tapRow(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText also matches text views whose text merely contains the given text,
        // ignoring case, so a longer label can be found too.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Climbs from the text view to its nearest ancestor with a click listener. At the
            // root, getParent is not a View, so the climb ends with null.
            while (view != null && !view.hasOnClickListeners()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            // A match with no clickable ancestor is skipped and the next match is tried.
            if (view != null) {
                tap(view);
                return;
            }
        }
        // The failure lists the activity's texts to show what was on screen instead.
        throw new AssertionError("no row " + text + " in " + CloudStandIn.texts(activity));
    }

    /** The activity the last tap started, or null. */
    public static Intent started() {
        // Each call takes the intent off the queue, so a second call returns the next one, or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
