/*
 * Walks the Profile tab of the main screen: the check-in text and points link, account settings,
 * the album row, and the configured service rows with their overflow page. It also covers the
 * About page's version and links and, with AppConfig.isTargetPackage off, the smart-device list
 * and help link. After each tap, MainScreen.started() returns the intent it launched.
 * ContentActivity targets are then built with content() so their fragments and texts can be
 * inspected. Rows are found by their visible text through MainScreen.tapRow.
 */
package com.arcsoft.privarex.dhmain2;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.account.DeviceManageFragment;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.closeli.dhmain2.WebPage;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.account.AccountFragment;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab (PersonSettingFragment) and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends CloudTest {

    @Test
    public void mineShowsCheckInAndTheConfiguredServicesAndOpensItsPages() throws Exception {
        NewMainActivity activity = MainScreen.open();
        MainScreen.tapTab(activity, "Profile");
        // the account's check-in task, from the stand-in's score list
        assertEquals("Check in to earn points", ((TextView) activity.findViewById(R.id.score_text_view)).getText().toString());
        MainScreen.tap(activity.findViewById(R.id.score_view));
        // Only the end of the URL's path is checked, so the host is left to the configuration.
        assertTrue(MainScreen.started().getStringExtra("..url").endsWith("/rn/pointSystem/pointCenter"));

        MainScreen.tap(activity.findViewById(R.id.account_settings));
        // Account settings open a ContentActivity whose first fragment must be an AccountFragment.
        assertTrue(content(MainScreen.started()).getSupportFragmentManager().getFragments().get(0) instanceof AccountFragment);
        MainScreen.tapRow(activity, "My album");
        assertEquals(CloudAlbumActivity.class.getName(), MainScreen.started().getComponent().getClassName());

        // four services in the server config: three shown, the rest behind "More services"
        assertFalse(CloudStandIn.texts(activity).contains("Home Insurance"));
        MainScreen.tapRow(activity, "Cloud Storage");
        Intent service = MainScreen.started();
        DHWebActivity servicePage = Robolectric.buildActivity(DHWebActivity.class, service).setup().get();
        // The service's web page, loaded from the intent's URL, must report the row's title.
        assertEquals("Cloud Storage", WebPage.load(servicePage.findViewById(R.id.js_webview_bwv_content), service.getStringExtra("..url"), null));
        MainScreen.tapRow(activity, "More services");
        assertTrue(CloudStandIn.texts(content(MainScreen.started())).contains("Home Insurance"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTermsPrivacyAndFeedback() throws Exception {
        NewMainActivity activity = MainScreen.open();
        MainScreen.tapTab(activity, "Profile");
        MainScreen.tapRow(activity, "About");
        ContentActivity about = content(MainScreen.started());
        assertEquals("3.1034.9.8817", ((TextView) about.findViewById(R.id.setting_tv_version)).getText().toString());
        String[] rows = {"End user license agreement", "Privacy Policy", "Feedback"};
        String[] pages = {"/rn/disclaimer/userAgreement", "/privacyPolicy_en.html", "/doorbell/questions"};
        // Rows and URL endings are paired by index, and the URL is the assertion message so a
        // mismatch prints it.
        for (int i = 0; i < rows.length; i++) {
            MainScreen.tapRow(about, rows[i]);
            Intent page = MainScreen.started();
            assertEquals(rows[i], DHWebActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("..url"), page.getStringExtra("..url").endsWith(pages[i]));
        }
    }

    @Test
    public void otherBuildsListDeviceManagementAndHelp() throws Exception {
        // This static flag is shared by the whole process; the finally block sets it back to true
        // so later tests see the default build.
        AppConfig.isTargetPackage = false;
        try {
            NewMainActivity activity = MainScreen.open();
            MainScreen.tapTab(activity, "Profile");
            MainScreen.tapRow(activity, "Smart devices");
            ContentActivity smartDevices = content(MainScreen.started());
            assertTrue(smartDevices.getSupportFragmentManager().getFragments().get(0) instanceof DeviceManageFragment);
            // the account's gateway and its sensors, from the stand-in
            assertTrue(CloudStandIn.texts(smartDevices).containsAll(Arrays.asList("Home Gateway", "Hallway Motion", "Kitchen Smoke")));
            // A long press on a sensor asks before deleting it, and opens nothing else.
            View sensor = MainScreen.withText(smartDevices.getWindow().getDecorView(), "Hallway Motion");
            // Climbs from the matching text view to the row's root rl_root_item, so the touches
            // land on the whole row.
            while (sensor.getId() != R.id.rl_root_item) {
                sensor = (View) sensor.getParent();
            }
            long down = SystemClock.uptimeMillis();
            // Down and up share one down time and are a second apart in looper time, longer than
            // Android's default long-press timeout, so the row sees a long press rather than a
            // tap.
            sensor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sensor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // A long press must start no activity, so no started intent is queued.
            assertNull(MainScreen.started());
            MainScreen.tapRow(activity, "Help and feedback");
            assertTrue(MainScreen.started().getStringExtra("..url").endsWith("/rn/feedback/questions"));
        } finally {
            AppConfig.isTargetPackage = true;
        }
    }

    /** Opens the ContentActivity page the intent names. */
    private static ContentActivity content(Intent intent) throws Exception {
        // setup() runs create, start and resume, and settle() then lets posted work finish before
        // the caller reads the page.
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        MainScreen.settle();
        return page;
    }
}
