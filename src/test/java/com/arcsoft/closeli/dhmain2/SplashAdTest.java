/*
 * Exercises the splash ad that the cloud serves after sign-in. signIn clears the ad manager's
 * provider field by reflection and clears the account data. It then signs in and idles until the
 * ad presenter holds an ad whose image is cached; only after that can a later start show the ad.
 * showAd builds SplashAdsActivity from a started intent and moves the main looper's clock in 100
 * ms steps until the countdown shows. The first test follows a fresh start through SplashActivity
 * and the login screen. The second brings the main screen back from the background after a wait.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.privarex.SplashActivity;
import com.arcsoft.privarex.SplashAdsActivity;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.splash.SplashAdInfo;
import com.arcsoft.privarex.splash.SplashAdsPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own splash ad: the bootstrap ad the cloud stand-in has for ads@example.com only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SplashAdTest extends CloudTest {

    /** Signs in as ads@example.com, waits until the sign-in's ad request is answered and its image cached; the main screen's intent. */
    private static Intent signIn() throws Exception {
        // The ad manager keeps its providers, and the splash view the screen that first asked
        // (it starts the ad's page from it), for the process; each test's app starts again.
        Field providers = AdsManager.class.getDeclaredField("thirdAdsManager");
        // The field is private, so access must be opened before it can be cleared.
        providers.setAccessible(true);
        // Clearing it on the shared singleton keeps an earlier test's providers out of this test's
        // app.
        providers.set(AdsManager.getInstance(), null);
        // Removes any stored account, so the sign-in below starts from a signed-out state.
        AccountUtils.clearUserData();
        Intent main = CloudStandIn.signIn("ads@example.com", "Passw0rd1");
        // The ad counts only once its image is on local storage; a null path means the image is
        // not cached yet.
        assertTrue(CloudStandIn.idleUntil(() -> {
            SplashAdInfo ad = SplashAdsPresenter.getInstance().getAdInfo();
            return ad != null && ad.getLocalImagePath() != null;
        }));
        return main;
    }

    /** The ad screen showing its image, counting down. */
    private static SplashAdsActivity showAd(Intent intent) throws Exception {
        // Fails early with a clear message if the intent started some other screen instead of the
        // ad.
        assertEquals(SplashAdsActivity.class.getName(), intent.getComponent().getClassName());
        SplashAdsActivity ad = Robolectric.buildActivity(SplashAdsActivity.class, intent).setup().get();
        // Picasso hands the decoded image on after its dispatcher's 200 ms batch: the clock moves as the phone's would.
        assertTrue(CloudStandIn.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ad.findViewById(R.id.splash_tv_timer).getVisibility() == View.VISIBLE;
        }));
        return ad;
    }

    @Test
    public void theSignedInAdShowsAtTheNextStartAndItsSkipAndClickWork() throws Exception {
        signIn();
        // A new start: with the ad cached, SplashActivity hands over to the login screen, and the
        // login screen starts the ad.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent login = shadowOf(splash).getNextStartedActivity();
        DHLoginActivity loginScreen = Robolectric.buildActivity(DHLoginActivity.class, login).setup().get();
        // The login screen keeps its splash background visible while the ad is up.
        assertEquals(View.VISIBLE, loginScreen.findViewById(R.id.bgSplash).getVisibility());
        Intent adIntent = shadowOf(loginScreen).getNextStartedActivity();

        SplashAdsActivity ad = showAd(adIntent);
        TextView timer = ad.findViewById(R.id.splash_tv_timer);
        // The countdown starts at 3 and drops by one per second, so after 1 s of looper time it
        // reads "Skip 2".
        assertEquals("Skip 3", timer.getText().toString());
        assertTrue(((ImageView) ad.findViewById(R.id.splash_iv_advertise)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Skip 2", timer.getText().toString());
        // Tapping the timer skips the ad: the ad finishes and the login screen's splash background
        // is hidden.
        MainScreen.click(timer);
        assertTrue(ad.isFinishing());
        assertEquals(View.GONE, loginScreen.findViewById(R.id.bgSplash).getVisibility());

        // The same intent is replayed to get a fresh ad screen for the click test.
        ad = showAd(adIntent);
        MainScreen.click(ad.findViewById(R.id.splash_iv_advertise));
        // The sign-in goes on under the ad (the main screen); the ad's page is among the screens started.
        Intent page;
        // Screens started by the ongoing sign-in come first, so started intents are drained until
        // the web screen's intent appears.
        do {
            page = shadowOf(ad).getNextStartedActivity();
        } while (!DHWebActivity.class.getName().equals(page.getComponent().getClassName()));
        // The ad's page is the purchase home, loaded by GET.
        assertTrue(page.getStringExtra("..url").endsWith("/rn/purchasePay/purchaseHome"));
        assertEquals("get", page.getStringExtra("..WebViewLoadType"));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void theAdShowsAgainWhenTheAppComesBackAfterTheSetTime() throws Exception {
        Intent main = signIn();
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class, main).setup();
        MainScreen.opened(controller);
        // Drops the intents started while opening, so the next started intent is the one that
        // follows the return.
        shadowOf(controller.get()).clearNextStartedActivities();
        controller.pause().stop();
        // The thread sleeps just over a second in real time, so the wall clock moves and not only
        // the looper's clock.
        Thread.sleep(1100);
        // Restart brings the screen back to the foreground, where it starts the ad screen.
        controller.restart();
        showAd(shadowOf(controller.get()).getNextStartedActivity());
    }
}
