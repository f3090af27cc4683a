/*
 * Drives the settings button of a camera row on the main screen through to the hybrid page it
 * opens, then sends page messages into the web view's bridge and checks what each one does to the
 * screen. The same Intent that builds the HyBirdActivity also supplies the URL and post data that
 * WebPage.load loads, so one set of extras feeds both the screen and the page. Every WebPage.send
 * goes through the JavaScript object named by BRIDGE. closePage comes last because it finishes the
 * screen that the earlier checks read.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.hybirdbridge.CLXWebView;
import com.arcsoft.closeli.hybirdbridge.HyBirdActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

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

/** The device pages (HyBirdActivity, WebFragment over the hybrid bridge) from a camera row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DevicePageTest extends CloudTest {

    /**
     * This is the bridge object name the page's messages are sent through; DoorbellSettingsTest
     * uses CLJSBridge for its page instead.
     */
    private static final String BRIDGE = "WebViewJavascriptBridge";

    @Test
    public void settingsPageLoadsAndItsPageActionsTakeEffect() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        MainScreen.click(MainScreen.row(main, "Living Room").findViewById(R.id.camera_item_iv_setting));
        Intent intent = shadowOf(main).getNextStartedActivity();
        HyBirdActivity page = Robolectric.buildActivity(HyBirdActivity.class, intent).setup().get();
        CLXWebView web = page.findViewById(R.id.js_webview_bwv_content);
        // The title that WebPage.load returns is checked, and a logged request for the
        // deviceSetting path shows that the post went to that path.
        assertEquals("Device Settings", WebPage.load(web, intent.getStringExtra("..url"), intent.getStringExtra("..WebViewPostData")));
        assertTrue(CloudStandIn.logged("/rn/deviceSetting/parameters") != null);

        WebPage.send(web, BRIDGE, "send", "{\"action\":\"loadPageSuccess\"}");
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"setPageTitle\",\"data\":{\"title\":\"Device Settings\"}}");
        TextView title = page.findViewById(R.id.tv_jsbridge_activity_title);
        assertEquals("Device Settings", title.getText().toString());
        // cb1 is the callback id the answer returns with, and the script run last must carry the
        // Living Room camera's id.
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"getPageParams\"}", "cb1");
        assertTrue(WebPage.lastScript(web), WebPage.lastScript(web).contains("PRVXS_000000000001"));

        // newPage loads in place, openPage opens a new screen.
        String cloud = intent.getStringExtra("..url").replace("/rn/deviceSetting/parameters", "/rn/cloudService/myDevice");
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"newPage\",\"type\":\"get\",\"url\":\"" + cloud + "\"}");
        // newPage must replace the URL in this same web view, and no new activity is asked for
        // until openPage is sent.
        assertEquals(cloud, shadowOf(web).getLastLoadedUrl());
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"openPage\",\"type\":\"get\",\"url\":\"" + cloud + "\"}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(DHWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(cloud, opened.getStringExtra("..url"));

        WebPage.send(web, BRIDGE, "send", "{\"action\":\"setTheme\",\"data\":{\"theme\":1}}");
        assertFalse(page.findViewById(R.id.rl_top_bar).isShown());
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"closePage\"}");
        assertTrue(page.isFinishing());
    }
}
