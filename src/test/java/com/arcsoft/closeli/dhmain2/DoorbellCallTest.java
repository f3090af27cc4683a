/*
 * Checks what a cam_call push does when no screen of the app is in front: it shows a notification,
 * plays the ringtone and vibrates, and then the test follows what tapping or ignoring that
 * notification leads to. There are two ways to set up the starting point: signedInInTheBackground,
 * or freshProcess for a process that the push itself starts. Calls are built and delivered through
 * PushTest. Ringing is read from a private field of CallAlertManager because the ringtone itself
 * never reports that it is playing. CallAlertManager and ApplicationManager are singletons that
 * outlive a single test, so freshProcess drops them both before and after the test that needs a
 * new process.
 */
package com.arcsoft.closeli.dhmain2;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.OneButtonCallActivity;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.closeli.callalert.AppLifecycleManager;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.callalert.CallAlertManager;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.request.AccountManager;
import com.v2.clhttpclient.CloudManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Doorbell calls: a cam_call push while the app is in the background, or one that starts a new process, rings and
 * vibrates; answered it opens the live screen (a camera that is no doorbell rings on its call screen first),
 * unanswered it leaves a missed call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DoorbellCallTest extends CloudTest {

    /** Signed in, then the home key: the main screen stops and the app is suspended after its delay. */
    static void signedInInTheBackground() throws Exception {
        // The sound is registered before anything rings, so the media player already knows it as a
        // 1 s sound when the call plays it.
        ringtoneOnThePhone();
        AccountUtils.clearUserData();
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class, CloudStandIn.signIn("user@example.com", "Passw0rd1")).setup();
        MainScreen.opened(main);
        MainScreen.waitFor(main.get(), "Front Door");
        // Pausing and stopping the only screen puts the app in the background, and 11 s of
        // main-looper time covers the delay before ApplicationManager reports that the app is
        // suspended.
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(ApplicationManager.getInstance().isSuspended());
    }

    static Map<String, String> call(long time) {
        // Builds a cam_call push from PRVXS_000000000002 (which the notifications name Front Door)
        // for U1001 at the given time, and returns it as a map that callers can change before
        // delivery.
        return PushTest.push("PRVXS_000000000002", "U1001", "cam_call", time);
    }

    static String text(Notification notification) {
        // String.valueOf turns a missing text into the string null instead of throwing, so a
        // failed assertion shows a readable value.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The call's ringtone: the sound file at the id CallAlertManager names, known to the media player as a 1 s sound. */
    static void ringtoneOnThePhone() {
        // The resource id used here is the same one that the first test checks by name.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://tosee.tocoding.com.en/2131492865")), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Whether CallAlertManager holds a ringtone it has started (it drops it when the alerts stop; Robolectric's Ringtone reports no playing). */
    static boolean ringing() throws Exception {
        // The private field is read by its name, so renaming it in CallAlertManager makes this
        // throw NoSuchFieldException.
        Field ringtone = CallAlertManager.class.getDeclaredField("ringtone");
        ringtone.setAccessible(true);
        return ringtone.get(CallAlertManager.getInstance()) != null;
    }

    static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Front Door calls: its notification shows, the phone rings and vibrates. */
    private static void frontDoorCallRings() throws Exception {
        PushTest.deliver(call(System.currentTimeMillis()));
        // One idle of the main looper lets the notification and the alerts posted by the delivery
        // happen before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Front Door is calling. Please answer.", text(PushTest.notifications().get(0)));
        assertTrue(ringing());
        // Attributes from a last vibration that has not been cancelled is how the vibrator shadow
        // shows that the vibration is still running.
        assertTrue(shadowOf(vibrator()).getVibrationAttributesFromLastVibration() != null);
        assertFalse(shadowOf(vibrator()).isCancelled());
    }

    @Test
    public void aCallInTheBackgroundRingsAndAnsweringOpensTheLiveScreen() throws Exception {
        signedInInTheBackground();
        frontDoorCallRings();
        // The ringtone CallAlertManager names by its id.
        assertEquals("tosee.tocoding.com.en:raw/ring", RuntimeEnvironment.getApplication().getResources().getResourceName(2131492865));

        Intent live = PushTest.tap(PushTest.notifications().get(0));
        assertEquals(DHRefactorPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("PRVXS_000000000002", live.getStringExtra(".src"));
        // Tapping the notification stops both alerts: the vibrator is cancelled and the ringtone
        // field is cleared.
        assertTrue(shadowOf(vibrator()).isCancelled());
        assertFalse(ringing());
    }

    @Test
    public void anUnansweredCallLeavesAMissedCall() throws Exception {
        signedInInTheBackground();
        Map<String, String> call = call(System.currentTimeMillis());
        // With callTimeout set to 2, the call ends unanswered within a short run of idles, and
        // idleUntil keeps idling until the newest notification reads Missed.
        call.put("callTimeout", "2");
        PushTest.deliver(call);
        // Nobody answers within the call's 2 s.
        CloudStandIn.idleUntil(() -> text(PushTest.notifications().get(0)).startsWith("Missed"));
        assertEquals("Missed call from Front Door", text(PushTest.notifications().get(0)));
        assertTrue(shadowOf(vibrator()).isCancelled());
    }

    /** What a new process started by the push has: the saved account only, no screen of the app, not suspended, no call alert. */
    static void freshProcess() throws Exception {
        // Clears the sign-in held in memory (token, unified id, login state and current camera)
        // while the saved account stays, which is what a new process would find.
        CloudManager.getInstance().getAccountInfo().setToken(null);
        CloudManager.getInstance().getAccountInfo().setUnifiedId(null);
        AccountManager.loginState = 0;
        AppConfig.currentSrcId = null;
        // Setting each singleton's static instance field to null drops the old object, so none of
        // its alert or suspension state carries into what follows.
        for (Class<?> singleton : new Class<?>[]{ApplicationManager.class, CallAlertManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // the screens earlier tests left in this JVM
        AppLifecycleManager.getInstance().getTracker().getActivities().clear();
    }

    @Test
    public void aCallThatStartsTheProcessRings() throws Exception {
        ringtoneOnThePhone();
        AccountUtils.clearUserData();
        // Signing in saves the account, and freshProcess then drops everything held in memory, so
        // the call meets only the saved account.
        CloudStandIn.signIn("user@example.com", "Passw0rd1");
        freshProcess();
        frontDoorCallRings();
        // The process ends with the test: its unanswered call is not the next test's.
        CallAlertManager.getInstance().stopAlerts();
        freshProcess();
    }

    @Test
    public void aCallFromACameraThatIsNoDoorbellOpensTheCallScreen() throws Exception {
        signedInInTheBackground();
        Map<String, String> call = PushTest.push("PRVXS_000000000001", "U1001", "cam_call", System.currentTimeMillis());
        // The push for this other camera carries the name Living Room, which the notification text
        // then shows.
        call.put("deviceName", "Living Room");
        PushTest.deliver(call);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Living Room is calling. Please answer.", text(PushTest.notifications().get(0)));

        Intent screen = PushTest.tap(PushTest.notifications().get(0));
        assertEquals(OneButtonCallActivity.class.getName(), screen.getComponent().getClassName());
        OneButtonCallActivity callScreen = Robolectric.buildActivity(OneButtonCallActivity.class, screen).setup().get();
        assertTrue(CloudStandIn.texts(callScreen).toString(), CloudStandIn.texts(callScreen).contains("Living Room"));
        // The call screen vibrates while it waits for an answer; answering stops the vibration and
        // finishes the screen.
        assertTrue(shadowOf(vibrator()).isVibrating());

        callScreen.findViewById(R.id.btn_call_answer).performClick();
        Intent live = shadowOf(callScreen).getNextStartedActivity();
        assertEquals(DHRefactorPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("PRVXS_000000000001", live.getStringExtra(".src"));
        // The live Intent carries the camera id and cam_call set to true, and the player built
        // from it asks for RECORD_AUDIO once it shows Live.
        assertTrue(live.getBooleanExtra("cam_call", false));
        assertTrue(callScreen.isFinishing());
        assertFalse(shadowOf(vibrator()).isVibrating());
        System.out.println("call screen answered " + live + " " + live.getExtras());
        // The live screen, once it plays, starts talking: it asks for the microphone first.
        DHRefactorPlayerActivity player = Robolectric.buildActivity(DHRefactorPlayerActivity.class, live).setup().get();
        LiveViewTest.waitFor(player, "Live");
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(player).getLastRequestedPermission().requestedPermissions);
    }
}
