/*
 * Drives the hybrid bridge from a camera's settings page. The test signs in, taps the Living Room
 * row's settings icon, builds the HyBirdActivity from the intent the main screen started, and
 * sends four page messages through WebPage.send. Each message is checked by its own effect. A
 * reply shows in the last script the web view ran, a host action shows as a started activity, a
 * purchase shows on the camera DeviceManager holds, and an unknown action shows as an error reply.
 * The messages go in order on one page, and each check reads lastScript right after its own send.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.provider.Settings;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.hybirdbridge.CLXWebView;
import com.arcsoft.closeli.hybirdbridge.HyBirdActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hybrid bridge's dispatch (HybridContext, HyBirdBridgeIml, BridgeHandler, the modules) from a device page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BridgeDispatchTest extends CloudTest {

    /**
     * The name of the page's JavaScript object, passed to WebPage.send with the method name
     * "send".
     */
    private static final String BRIDGE = "WebViewJavascriptBridge";

    @Test
    public void pageMessagesReachTheirModulesAndAnUnknownOneIsAnswered() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        MainScreen.click(MainScreen.row(main, "Living Room").findViewById(R.id.camera_item_iv_setting));
        // Robolectric does not start the next activity by itself, so the intent the settings tap
        // queued is taken from the shadow and built through setup() into a live page.
        HyBirdActivity page = Robolectric.buildActivity(HyBirdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        CLXWebView web = page.findViewById(R.id.js_webview_bwv_content);

        // The settings module answers with the camera's profile as the cloud gives it.
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"getCurrentSetting\"}", "s1");
        // The settings reply comes only after the cloud answers, so the test idles until the
        // script carries the action's name before it asserts.
        CloudStandIn.idleUntil(() -> WebPage.lastScript(web).contains("getCurrentSetting"));
        assertTrue(WebPage.lastScript(web), WebPage.lastScript(web).contains("getCurrentSetting"));

        // The host's own action, by the "message" form.
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"message\",\"data\":{\"activity\":\"goRootWIFI\"}}");
        // The "message" form has no reply to wait for, so the check is that the host started the
        // Wi-Fi settings screen for a result.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page).getNextStartedActivityForResult().intent.getAction());

        // The purchase module: a purchase made in the page shows in the camera's service.
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"purchaseSuccess\",\"data\":{\"deviceId\":\"PRVXS_000000000001\",\"dvrDay\":30,\"trial\":0}}");
        // The camera is looked up with a null first argument and the same source id the message
        // carried; dvrDay 30 should show as 30 service days and status 1.
        CameraDevice camera = DeviceManager.getInstance().findDeviceBySrcId(null, "PRVXS_000000000001");
        assertEquals(1, camera.getServiceStatus());
        assertEquals(30, camera.getServiceDays());

        // No module serves this action: the page gets the app's error answer and the page stays.
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"noSuchAction\"}", "u1");
        String reply = WebPage.lastScript(web);
        assertTrue(reply, reply.contains("\"responseId\":\"u1\"") && reply.contains("ReceiveSuccessButNativeHappenError"));
        // An unknown action answers with an error but must not close the page.
        assertFalse(page.isFinishing());
    }
}
