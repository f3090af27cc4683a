/*
 * Tests the push path from the app's side: the token the main screen registers with the cloud,
 * messages delivered to whatever service the manifest declares for the messaging action, the
 * notifications they post, and the screen a tapped notification finally opens. push builds the
 * data fields a message carries, deliver starts the resolved service with those fields as intent
 * extras, notifications reads what the shadow NotificationManager holds, and tap replays the
 * splash, sign-in and main-screen chain a tap sets off. The tests cover two event pushes that
 * yield one notification leading to the live screen at the right time, a push carrying a web link,
 * and a doorbell push on a high-importance channel.
 */
package com.arcsoft.closeli.dhmain2;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.privarex.SplashActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import tosee.tocoding.com.en.R;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: the token registered at the start, a message delivered to the app's messaging service, its notification tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PushTest extends CloudTest {

    /** A push's data, as the cloud sends it for a device of the account. */
    static Map<String, String> push(String deviceId, String unifiedId, String msgType, long time) {
        // A TreeMap keeps the keys sorted, so the extras are added in the same order each time;
        // deviceName and msgTitle are fixed and body is built from type and device, e.g. "event at
        // PRVXS_000000000001".
        Map<String, String> data = new TreeMap<>();
        data.put("DeviceID", deviceId);
        data.put("deviceName", "Front Door");
        data.put("unifiedId", unifiedId);
        data.put("msgType", msgType);
        data.put("msgDateTime", String.valueOf(time));
        data.put("msgTitle", "Home");
        data.put("body", msgType + " at " + deviceId);
        return data;
    }

    /** The push connection's part: the message to the service the manifest declares for it. */
    @SuppressWarnings("unchecked")
    static void deliver(Map<String, String> data) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The messaging action is limited to the app's package, so resolveService finds only the
        // app's own service; if none is declared, service is null and the service lookup below
        // throws.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(message, 0);
        for (Map.Entry<String, String> field : data.entrySet()) {
            message.putExtra(field.getKey(), field.getValue());
        }
        // create() and startCommand(0, 1) run onCreate and then onStartCommand with no flags and
        // start id 1, handing the service the message's extras.
        Robolectric.buildService((Class<? extends Service>) Class.forName(service.serviceInfo.name), message).create().startCommand(0, 1);
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification: the splash screen hands its extras to sign-in (signed in by hand), that to the main screen; the screen the main screen opens. */
    static Intent tap(Notification notification) throws Exception {
        // The PendingIntent's saved intent must launch the splash screen, which carries the push's
        // extras onward.
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        DHLoginActivity login = Robolectric.buildActivity(DHLoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_input_account)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.et_input_password)).setText("Passw0rd1");
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in answers asynchronously, so the test idles until the login screen has started its
        // next activity.
        CloudStandIn.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        NewMainActivity main = MainScreen.opened(Robolectric.buildActivity(NewMainActivity.class, shadowOf(login).getNextStartedActivity()).setup());
        // The main screen may start intents with no component first; the wait lasts until one
        // names a component, and that one is returned.
        CloudStandIn.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && !(shadowOf(main).peekNextStartedActivity().getComponent() == null));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void anEventPushOfTheAccountIsShownAndOpensTheLiveScreenAtItsTime() throws Exception {
        // The storage permission the main screen asks for before it registers for push.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainScreen.open("user@example.com", "Living Room");
        // Registration happens asynchronously after the main screen opens, so the test waits for
        // the request in the CloudStandIn log before reading its body.
        CloudStandIn.idleUntil(() -> CloudStandIn.logged("/service/device/register") != null);
        String registered = CloudStandIn.logged("/service/device/register");
        // The request body must carry the JSON field device_token with exactly the token the
        // messaging library hands out.
        assertTrue(registered, registered.contains("\"device_token\":\"" + FirebaseInstanceId.getInstance().getToken() + "\""));

        // The base time is a minute back; the U1002 push is five seconds older still, and the
        // U1001 push carries the base time itself.
        long time = System.currentTimeMillis() - 60_000;
        deliver(push("PRVXS_000000000001", "U1002", "event", time - 5_000));
        deliver(push("PRVXS_000000000001", "U1001", "event", time));
        CloudStandIn.idleUntil(() -> !notifications().isEmpty());
        // Of the two event pushes for the same device, only one notification is posted.
        assertEquals(1, notifications().size());

        Intent opened = tap(notifications().get(0));
        assertEquals(DHRefactorPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("PRVXS_000000000001", opened.getStringExtra(".src"));
        // The live screen must open at the U1001 push's own time, to the millisecond, not the
        // earlier one's.
        assertEquals(time, opened.getLongExtra(".EventStartTime", -1));
        System.out.println("push opened " + opened + " " + opened.getExtras());
    }

    @Test
    public void anApConnectedPushOpensItsPage() throws Exception {
        MainScreen.open("user@example.com", "Living Room");
        Map<String, String> push = push("PRVXS_000000000009", "U1001", "ap_connected", System.currentTimeMillis());
        // msgUrl carries the page this push should open.
        push.put("msgUrl", "http://127.0.0.1:18080/rn/feedback/moreServe");
        deliver(push);
        CloudStandIn.idleUntil(() -> !notifications().isEmpty());
        // The notification is found by its fixed id, and its saved intent must open the web screen
        // with the link as the ..url extra.
        Intent page = shadowOf(shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10017).contentIntent).getSavedIntent();
        assertEquals(DHWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/rn/feedback/moreServe", page.getStringExtra("..url"));
    }

    @Test
    public void aDoorbellRingsOnItsOwnChannelAndAPushDatedInWordsIsShown() throws Exception {
        MainScreen.open("user@example.com", "Living Room");
        Map<String, String> dated = push("PRVXS_000000000001", "U1001", "event", 0);
        // msgDateTime is replaced by a date written in words; the count of two below shows this
        // push still gets its notification.
        dated.put("msgDateTime", "18 Dec 2026 10:00");
        deliver(dated);
        long time = System.currentTimeMillis();
        deliver(push("PRVXS_000000000002", "U1001", "doorbell_active", time));
        CloudStandIn.idleUntil(() -> notifications().size() == 2);
        assertEquals(2, notifications().size());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the doorbell's notification id to be its push time cast to int, which
        // keeps only the low 32 bits of the millisecond value.
        Notification bell = shadowOf(manager).getNotification((int) time);
        // The doorbell's notification must use a channel of high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(bell.getChannelId()).getImportance());
    }
}
