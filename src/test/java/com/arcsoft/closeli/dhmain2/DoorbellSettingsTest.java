/*
 * Reaches the doorbell's settings screen the way a user would (main list row, live screen, then
 * its SET button) and drives the settings page through the CLJSBridge web view. The page is loaded
 * with the post data the screen builds itself, read through a private method. Each postMessage is
 * checked by its effect: a callback script for queries, a changed DeviceManager record for edits,
 * and a local broadcast for deletion. The second test feeds a load error to the web view client
 * and checks that the error page receives the URL that failed.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhsetting.DHSettingActivity;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.iot.IOTDomainManager;
import com.privarex.cljsbridge.BridgeWebView;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doorbell's settings screen (DHSettingActivity) from its live screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DoorbellSettingsTest extends CloudTest {

    private static final String BRIDGE = "CLJSBridge";
    /**
     * This is the Front Door doorbell's id; the edits and the deletion are checked against the
     * device record with this id.
     */
    private static final String FRONT_DOOR = "PRVXS_000000000002";

    /**
     * Each step builds its activity from the Intent the previous one started, so the screens must
     * be opened in this order; waiting for LIVE lets the live screen finish loading before SET is
     * looked up.
     */
    private static DHSettingActivity settings() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        MainScreen.click(MainScreen.row(main, "Front Door"));
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        MainScreen.waitFor(live, "LIVE");
        MainScreen.click(MainScreen.withText(live.getWindow().getDecorView(), "SET"));
        return Robolectric.buildActivity(DHSettingActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
    }

    @Test
    public void thePageGetsTheDoorbellAndItsActionsTakeEffect() throws Exception {
        DHSettingActivity screen = settings();
        BridgeWebView web = screen.findViewById(R.id.bw_doorbell_setting);
        // The page as the web view posts for it (the screen's own post data: the doorbell's ids).
        Method initParams = DHSettingActivity.class.getDeclaredMethod("buildInitParams");
        initParams.setAccessible(true);
        assertEquals("Doorbell Settings", WebPage.load(web, IOTDomainManager.URL_DOOR_BELL_SETTING, (String) initParams.invoke(screen)));
        String posted = CloudStandIn.logged("/rn/doorbellSetting/setting");
        // The request logged for the doorbellSetting path must carry a jsonstr field.
        assertTrue(posted, posted.contains(" jsonstr="));

        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"canSetting\"}}", "c1");
        // The canSetting answer comes back under callback c1 as a script whose JSON is escaped
        // once more, so code 1 appears with backslashed quotes.
        assertTrue(WebPage.lastScript(web), WebPage.lastScript(web).contains("canSetting") && WebPage.lastScript(web).contains("\\\"code\\\":\\\"1\\\""));
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"sdCardStatus\"}}", "c2");
        // sdCardStatus is answered only after a request, so idleUntil waits for a script that
        // names it; the answer must carry 34359738368.
        CloudStandIn.idleUntil(() -> WebPage.lastScript(web).contains("sdCardStatus"));
        assertTrue(WebPage.lastScript(web), WebPage.lastScript(web).contains("34359738368"));
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"sdCardFormat\"}}", "c3");
        CloudStandIn.idleUntil(() -> WebPage.lastScript(web).contains("sdCardFormat"));
        assertTrue(WebPage.lastScript(web), WebPage.lastScript(web).contains("sdCardFormat"));
        // Messages without a callback id are checked by their effect on the Front Door record held
        // by DeviceManager.
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"title\",\"value\":\"Porch Bell\"}}");
        assertEquals("Porch Bell", DeviceManager.getInstance().findDeviceBySrcId(null, FRONT_DOOR).getName());
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"timeZone\",\"value\":\"Asia/Tokyo\"}}");
        assertEquals("Asia/Tokyo", DeviceManager.getInstance().findDeviceBySrcId(null, FRONT_DOOR).getTimeZone());

        List<String> deleted = new ArrayList<>();
        // The receiver is registered before deleteDevice is sent, and it catches the broadcast's
        // camera id by the time send returns.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.add(intent.getStringExtra(".src"));
            }
        }, new IntentFilter(".DeleteCamera"));
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"deleteDevice\",\"value\":\"" + FRONT_DOOR + "\"}}");
        assertEquals(FRONT_DOOR, deleted.get(0));
        assertNull(DeviceManager.getInstance().findDeviceBySrcId(null, FRONT_DOOR));
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"closePage\"}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorPage() throws Exception {
        DHSettingActivity screen = settings();
        BridgeWebView web = screen.findViewById(R.id.bw_doorbell_setting);
        // The error is fed straight to the web view client for the settings URL. The next page
        // loaded must be NETWORK_ERROR_URL with that URL, Uri-encoded, appended as its url
        // parameter.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", IOTDomainManager.URL_DOOR_BELL_SETTING);
        assertEquals(JSCLBridgeWebView.NETWORK_ERROR_URL + "&url=" + Uri.encode(IOTDomainManager.URL_DOOR_BELL_SETTING),
                shadowOf(web).getLastLoadedUrl());
    }
}
