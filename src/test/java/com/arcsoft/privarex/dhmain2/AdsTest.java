/*
 * Signs a user in with the privacy policy already accepted, opens the main screen and waits for
 * the ads key to arrive. It then taps every tab so that each page's fragment exists before its ad
 * views are checked. The private page helper finds a page's root view by fragment type among the
 * activity's fragments, so the assertions rely on every tab having been visited first.
 */
package com.arcsoft.privarex.dhmain2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.closeli.dhmain2.DHXCameraListFragment;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.closeli.dhmain2.config.PersonSettingFragment;
import com.arcsoft.closeli.dhmain2.message.event.EventListFragment;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.utils.EncryptedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The ad service is not rebuilt: its stand-in has no ads, and the ad places on the main screen stay empty. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends CloudTest {

    @Test
    public void adPlacesStayEmptyWhenTheAdAnswerComesIn() throws Exception {
        AccountUtils.clearUserData();
        // a user who agreed to the privacy policy before, so any dialog would be an ad
        EncryptedPreference.open(RuntimeEnvironment.getApplication(), "GeneralInfo").putBoolean("SHOW_PRIVACY_POLICY", true).commitChanges();
        Intent main = CloudStandIn.signIn("user@example.com", "Passw0rd1");
        // the main screen is up when the ad answer (.FRESH_ADS) comes in
        NewMainActivity activity = MainScreen.opened(Robolectric.buildActivity(NewMainActivity.class, main).setup());
        // Polls at most 50 times, idling the main looper and sleeping 100 ms each round, so it
        // gives up after about 5 seconds. If the key never arrives the loop just ends and the
        // assertions below still run.
        for (int i = 0; i < 50 && !AdsManager.getInstance().hasAdsKey("40"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        MainScreen.settle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Taps the parent of each tab's custom view, which is the tab's own view, so every page
        // fragment is created; page() would throw for a tab that was never shown.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            MainScreen.tap((View) tabs.getTabAt(i).getCustomView().getParent());
        }

        assertEquals(View.GONE, activity.findViewById(R.id.bgSplash).getVisibility());
        View devices = page(activity, DHXCameraListFragment.class);
        // The resource entry name is the assertion message, so a failure names which of the three
        // views was visible.
        for (int id : new int[]{R.id.top_bar_banner, R.id.dh_top, R.id.bottom_sheet}) {
            assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, devices.findViewById(id).getVisibility());
        }
        // On the devices page the banner row is not merely hidden: it is absent from the view
        // tree.
        assertNull("banner row", devices.findViewById(R.id.flyBanner));
        assertEquals(View.GONE, page(activity, EventListFragment.class).findViewById(R.id.flyBanner).getVisibility());
        assertEquals(View.GONE, page(activity, PersonSettingFragment.class).findViewById(R.id.top_banner).getVisibility());
        // ShadowDialog keeps every dialog that was shown, so each one must be closed by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Returns the view of the first attached fragment that is an instance of type, and fails the
     * test with an AssertionError when there is none, unlike AlbumScreen's page, which returns
     * null.
     */
    private static View page(NewMainActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }
}
