package com.arcsoft.privarex.dhmain2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.dhmain2.config.AppConfigManager;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.utils.SystemUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import tosee.tocoding.com.en.R;

import static org.robolectric.Shadows.shadowOf;

/** The main screen as a user reaches it: signed in through the sign-in screen, with the server config in. */
class MainScreen {

    /** Signs in the seeded account, waits for the bottom-tab and Mine configs, and opens the main screen. */
    static NewMainActivity open() throws Exception {
        // each test's clock starts anew while the app's double-tap guard keeps the last tap's time
        SystemUtils.isDoubleClick();
        AccountUtils.clearUserData();
        Intent main = CloudStandIn.signIn("user@example.com", "Passw0rd1");
        for (int i = 0; i < 50 && (AppConfigManager.getInstance().getBottomTabInfo() == null
                || !AdsManager.getInstance().hasAdsKey("40")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
        settle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what sign-in and start-up started
        }
        return activity;
    }

    /** Lets the stand-in's answers arrive and the main looper run them. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    /** Taps the view as a user does, a second after the last tap (the app ignores double taps). */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the bottom tab that shows the text. */
    static void tapTab(Activity activity, String text) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            if (text.contentEquals(((TextView) tab.findViewById(R.id.tv_tab)).getText())) {
                tap((View) tab.getParent());
                return;
            }
        }
        throw new AssertionError("no tab " + text);
    }

    /** Taps the row (a clickable view) that shows the text. */
    static void tapRow(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            while (view != null && !view.hasOnClickListeners()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view != null) {
                tap(view);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + CloudStandIn.texts(activity));
    }

    /** The activity the last tap started, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
