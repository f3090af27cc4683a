package com.arcsoft.closeli.dhmain2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.webkit.WebView;

import com.arcsoft.closeli.ApCameraStandIn;
import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.aplink.APConnectActivity;
import com.arcsoft.closeli.aplink.APDeviceListActivity;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.privarex.aplink.AppDeviceStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AP link wizard (APConnectActivity and its page aplink/apLinkAdd.html) against the AP camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApLinkWizardTest extends CloudTest {

    /**
     * Name of the JavaScript interface the page posts to; every message built by send goes through
     * its postMessage method.
     */
    private static final String BRIDGE = "CLJSBridge";

    @BeforeClass
    public static void startApCamera() throws Exception {
        // "label123" is the password the camera starts with, and the second
        // setAPAccountAndPassword below must use the same value to be accepted.
        ApCameraStandIn.start("label123");
    }

    @AfterClass
    public static void stopApCamera() throws Exception {
        ApCameraStandIn.stop();
    }

    @Test
    public void wizardLinksTheCameraWithTheNewPassword() throws Exception {
        CloudStandIn.signIn("user@example.com", "Passw0rd1");
        ApListTest.onWifi("AP-CAM-E4F5");
        // Location permission, location and the GPS provider are all granted or enabled before any
        // activity is built, so the wizard's Wi-Fi steps already find location available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Drops intents queued by sign-in or earlier work, so getNextStartedActivity below returns
        // the intent the add button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // The AP list's add button opens the wizard on its page, which the app ships.
        APDeviceListActivity list = Robolectric.buildActivity(APDeviceListActivity.class).setup().get();
        list.findViewById(R.id.iv_add_device).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The wizard learns its page from the "..url" extra; the same page is then read from
        // assets to check that it names every activity the test sends.
        assertEquals("file:///android_asset/aplink/apLinkAdd.html", intent.getStringExtra("..url"));
        String page = asset("aplink/apLinkAdd.html");
        APConnectActivity wizard = Robolectric.buildActivity(APConnectActivity.class, intent).setup().get();
        WebView web = wizard.findViewById(R.id.js_webview_bwv_content);

        // The phone joins the camera's Wi-Fi in the system settings; back from there the page gets the current Wi-Fi.
        send(web, "goRootWIFI", "{\"apStart\":\"1\"}");
        // goRootWIFI opens the system Wi-Fi settings, and send does not wait after it; the reply,
        // currentWIFI, comes only once the settings result is delivered on the next lines.
        Intent settings = shadowOf(wizard).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        shadowOf(wizard).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        // Any script run in the page ends this wait, and the first one after the settings result
        // is the currentWIFI message checked next.
        CloudStandIn.idleUntil(() -> WebPage.lastScript(web) != null);
        assertTrue(reply(web), reply(web).contains("\"activity\":\"currentWIFI\""));
        send(web, "getWIFIList", "{}");
        assertTrue(reply(web), reply(web).contains("HomeNet"));
        send(web, "searchWifi", "{}");
        assertTrue(reply(web), reply(web).contains("\"code\":\"0\""));

        // A wrong password: the camera refuses it, the app says so and the page gets -1.
        send(web, "setAPAccountAndPassword", "{\"account\":\"admin\",\"password\":\"guess\",\"ssid\":\"\"}");
        assertTrue(reply(web), reply(web).contains("\"code\":\"-1\""));
        assertEquals("Camera authentication failed", ShadowToast.getTextOfLatestToast());
        // The second try uses the camera's starting password, and code 0 shows the camera took it.
        send(web, "setAPAccountAndPassword", "{\"account\":\"admin\",\"password\":\"label123\",\"ssid\":\"\"}");
        assertTrue(reply(web), reply(web).contains("\"code\":\"0\""));
        send(web, "setAPToseePassword", "{\"password\":\"mine4567\"}");
        assertTrue(reply(web), reply(web).contains("\"code\":\"0\""));
        send(web, "setDeviceName", "{\"deviceName\":\"Shed\",\"deviceId\":\"\"}");
        // Both apLink activities are sent without waiting, because send skips the wait for names
        // that start with apLink; their effect is checked through the stored camera and the
        // started player instead.
        send(web, "apLinkSuccess", "{}");
        send(web, "apLinkCompleted", "{}");
        // Each simulated activity must appear quoted in the shipped page, so the test fails if the
        // page stops sending any of them.
        for (String activity : new String[] {"goRootWIFI", "currentWIFI", "getWIFIList", "searchWifi", "searchWifiCancel",
                "setAPAccountAndPassword", "setAPToseePassword", "setDeviceName", "apLinkSuccess", "apLinkCompleted"}) {
            assertTrue(activity, page.contains("'" + activity + "'"));
        }

        // The wizard stores the camera under this srcId, with the name the page set and the SSID
        // the phone was on.
        CameraApDeviceItem kept = AppDeviceStore.getInstance().getDevice("xxxxS_a0b1c2d3e4f5");
        assertEquals("Shed", kept.getName());
        assertEquals("AP-CAM-E4F5", kept.getWifiName());
        // Once linking completes, the wizard starts the live player for that camera and passes its
        // id in ".src".
        Intent live = shadowOf(wizard).getNextStartedActivity();
        assertEquals(DHRefactorPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("xxxxS_a0b1c2d3e4f5", live.getStringExtra(".src"));

        // The next open from the list verifies with the password the page set.
        APDeviceListActivity again = Robolectric.buildActivity(APDeviceListActivity.class).setup().get();
        android.widget.ListView rows = again.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(DHRefactorPlayerActivity.class.getName(), ApListTest.next(again).getComponent().getClassName());
        assertFalse(ApCameraStandIn.logged("\"password\":\"mine4567\"}").isEmpty());
    }

    /**
     * Wraps the activity and its JSON data as
     * {"action":"message","data":{"activity":...,"data":...}} and posts it with callback name
     * "cb". For activities that answer, it then idles until lastScript returns a different
     * reference from the one held before the post.
     */
    private static void send(WebView web, String activity, String data) throws Exception {
        String before = WebPage.lastScript(web);
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"" + activity + "\",\"data\":" + data + "}}", "cb");
        if (!activity.startsWith("apLink") && !activity.equals("goRootWIFI")) {
            CloudStandIn.idleUntil(() -> WebPage.lastScript(web) != before);
        }
    }

    /** The last message the app sent the page, as the page reads it. */
    private static String reply(WebView web) {
        // The reply arrives inside a JavaScript call with its quotes escaped as \", and unescaping
        // them lets the asserts match plain JSON such as "code":"0"; every call follows a wait for
        // a reply, so lastScript is not null here.
        return WebPage.lastScript(web).replace("\\\"", "\"");
    }

    private static String asset(String path) throws Exception {
        // Reads the whole asset as UTF-8, and try-with-resources closes the stream even if reading
        // throws.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
