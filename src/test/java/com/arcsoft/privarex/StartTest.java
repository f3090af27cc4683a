/*
 * Starts the app as the launcher would, from the manifest's MAIN/LAUNCHER entry, and checks where
 * the first activity sends the user. The launcher activity must finish itself and start one
 * screen. That screen is DHLoginActivity with .IS_FROM_SPLASH set, or SplashTutorialActivity when
 * AppConfig.showTutorial is true. The tutorial's start button on its last page must open sign-in
 * and store .ShowTutorialAuto false, after which a second launch goes straight to sign-in although
 * the flag is still set.
 */
package com.arcsoft.privarex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;

import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.privarex.utils.EncryptedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void restoreFlag() {
        AppConfig.showTutorial = false;
    }

    /**
     * Assumes the manifest has a launcher activity, since found.get(0) throws
     * IndexOutOfBoundsException otherwise; the next start is read from the splash activity only.
     */
    private Intent launchFromManifest() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity splash = Robolectric.buildActivity(type, launcher).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensSignInWithItsExtras() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IPCamApplication);
        Intent next = launchFromManifest();
        assertEquals(DHLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(".IS_FROM_SPLASH", false));
    }

    @Test
    public void firstRunWithTutorialOpensItOnceAndItsStartButtonSignsIn() throws Exception {
        AppConfig.showTutorial = true;
        Intent next = launchFromManifest();
        assertEquals(SplashTutorialActivity.class.getName(), next.getComponent().getClassName());

        SplashTutorialActivity tutorial = Robolectric.buildActivity(SplashTutorialActivity.class, next).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.splash_tutorial_activity_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages count from zero, so 3 is the last of the four.
        pager.setCurrentItem(3);
        tutorial.findViewById(R.id.splash_tutorial_fragment_forth_btn_start).performClick();
        assertEquals(DHLoginActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // The default of true means a missing key would fail this assertion, so the value must
        // have been written as false.
        assertFalse(EncryptedPreference.open(tutorial, "GeneralInfo").getBoolean(".ShowTutorialAuto", true));
        assertEquals(DHLoginActivity.class.getName(), launchFromManifest().getComponent().getClassName());
    }
}
