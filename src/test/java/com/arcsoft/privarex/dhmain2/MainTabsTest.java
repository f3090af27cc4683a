/*
 * Checks the main screen's bottom tabs. With the configured tab set, each of four tabs brings up
 * its own fragment in the view pager, while the Life tab starts a web activity and leaves the
 * previous page showing. The test then checks that a volume key is not consumed and that Back
 * shows an exit question, which finishes the activity only once it is accepted. A second test
 * clears the bottom-tab config and reads the built-in tab titles.
 */
package com.arcsoft.privarex.dhmain2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhmain2.DHXCameraListFragment;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.closeli.dhmain2.WebPage;
import com.arcsoft.closeli.dhmain2.config.PersonSettingFragment;
import com.arcsoft.closeli.dhmain2.message.event.EventListFragment;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.privarex.dhmain2.config.AppConfigManager;
import com.arcsoft.privarex.dhmain2.home.HomeAdFragment;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's bottom tabs come from the server's BottomTab config, or are the built-in ones, and switch its pages. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends CloudTest {

    @Test
    public void tabsShowTheirPagesLifeOpensItsPageAndBackAsksBeforeLeaving() throws Exception {
        NewMainActivity activity = MainScreen.open();
        // Titles and page classes are paired by index, and each assert carries the title so that a
        // failure names the tab.
        String[] tabs = {"Devices", "Events", "Services", "Profile"};
        Class<?>[] pages = {DHXCameraListFragment.class, EventListFragment.class, HomeAdFragment.class, PersonSettingFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            MainScreen.tapTab(activity, tabs[i]);
            assertEquals(tabs[i], pages[i], shownPage(activity));
        }

        MainScreen.tapTab(activity, "Life");
        // Life is not a pager page: tapping it starts DHWebActivity, with its address in the
        // "..url" extra.
        Intent life = MainScreen.started();
        assertEquals(DHWebActivity.class.getName(), life.getComponent().getClassName());
        // The web activity is built from that started intent so the page at its URL can be loaded
        // and its title checked.
        DHWebActivity lifePage = Robolectric.buildActivity(DHWebActivity.class, life).setup().get();
        assertEquals("Life", WebPage.load(lifePage.findViewById(R.id.js_webview_bwv_content), life.getStringExtra("..url"), null));
        // The pager still shows the page of Profile, the last tab tapped before Life.
        assertEquals(PersonSettingFragment.class, shownPage(activity));

        // A volume key is left to the default handling, which sets the volume.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back goes through dispatchKeyEvent like a real key press; idling the main looper lets
        // the dialog show.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> message = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(message, "Do you want to exit?", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(message.isEmpty());
        // Showing the dialog alone must not finish the activity; only its positive button does.
        assertFalse(activity.isFinishing());
        MainScreen.tap(dialog.findViewById(R.id.positiveButton));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAServerConfigTheBuiltInTabsShow() {
        // Clearing the config before the activity is created makes it fall back to its own tabs,
        // whose last title is "Me" rather than the configured "Profile".
        AppConfigManager.getInstance().setBottomTabInfo(null);
        NewMainActivity activity = MainScreen.opened(Robolectric.buildActivity(NewMainActivity.class).setup());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Titles are read from each tab's custom view, where the text sits in tv_tab.
            shown.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
        }
        assertEquals(Arrays.asList("Devices", "Events", "Services", "Me"), shown);
    }

    /** The class of the page the pager shows (FragmentPagerAdapter tags each page with its position). */
    private static Class<?> shownPage(NewMainActivity activity) {
        // The tag is "android:switcher:" + pager id + ":" + position, so position 3 finds the
        // fourth page; if no fragment has that tag, getClass() throws NullPointerException.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem()).getClass();
    }
}
