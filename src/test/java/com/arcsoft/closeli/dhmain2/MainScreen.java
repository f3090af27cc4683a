package com.arcsoft.closeli.dhmain2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.utils.SystemUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.robolectric.Shadows.shadowOf;

/** The main screen after a sign-in through the app's own screens, and its camera list's rows. */
class MainScreen {

    /** Signs in and opens the main screen, waiting until the list shows the given text. */
    static NewMainActivity open(String account, String shows) throws Exception {
        AccountUtils.clearUserData();
        Intent main = CloudStandIn.signIn(account, "Passw0rd1");
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
        waitFor(activity, shows);
        // The storage permission request of the start.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Runs the main looper until a visible text of the activity equals text (5 s at most). */
    static void waitFor(Activity activity, String text) throws Exception {
        for (int i = 0; i < 50 && !visibleTexts(activity.getWindow().getDecorView()).contains(text); i++) {
            idle();
        }
    }

    static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
    }

    /** The camera list's row showing the name, or null. */
    static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.main_dslv_camera_list);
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
    static void click(View view) throws Exception {
        Field lastClick = SystemUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }

    /** The texts of the visible text views under the view. */
    static List<String> visibleTexts(View view) {
        return CloudStandIn.visibleTexts(view);
    }
    /** The view under root showing exactly the text, or null. */
    static View withText(View root, String text) {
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
}
