/*
 * Opens a camera's settings page from a list row, sends it a getCurrentSetting bridge message and
 * reads the profile the cloud returns in the script sent back to the web view. It covers a camera
 * on the main list and one listed under a base station. For the base station's camera, the cloud
 * log must show the request naming the base station and channel.
 */
package com.arcsoft.closeli.dhmain2;

import android.app.Activity;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.hybirdbridge.CLXWebView;
import com.arcsoft.closeli.hybirdbridge.HyBirdActivity;
import com.arcsoft.privarex.dhmain2.DeviceListSubActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a camera's settings: its settings page asks for them and gets the camera's profile from the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReadSettingsTest extends CloudTest {

    @Test
    public void theSettingsPageGetsTheCamerasProfile() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        // The reply holds code "0" and the camera's XML profile; the checks look for its title and
        // two of its settings.
        String profile = currentSetting(main, "Living Room");
        assertTrue(profile, profile.contains("\"code\":\"0\"") && profile.contains("<title>Living Room</title>")
                && profile.contains("<nightVision>Auto</nightVision>") && profile.contains("<HDVideo>On</HDVideo>"));

        // A base station's camera: its profile is asked for by the base station and the channel.
        MainScreen.click(MainScreen.row(main, "Base Station"));
        DeviceListSubActivity subList = MainScreen.opened(Robolectric.buildActivity(DeviceListSubActivity.class,
                shadowOf(main).getNextStartedActivity()).setup());
        MainScreen.waitFor(subList, "C1_Garden");
        profile = currentSetting(subList, "C1_Garden");
        assertTrue(profile, profile.contains("<title>Garden</title>"));
        // The last logged getCurrentSetting request is the sub camera's, sent with the base
        // station's device id and channel 1.
        String asked = CloudStandIn.logged("/lecam/service/profile/app/getCurrentSetting");
        assertTrue(asked, asked.contains("\"deviceid\":\"PRVXS_000000000004\"") && asked.contains("\"channelNo\":1"));
    }

    /** The row's settings page, its getCurrentSetting message and the reply, decoded as the page would. */
    static String currentSetting(Activity list, String row) throws Exception {
        MainScreen.click(MainScreen.row(list, row).findViewById(R.id.camera_item_iv_setting));
        HyBirdActivity page = Robolectric.buildActivity(HyBirdActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        CLXWebView web = page.findViewById(R.id.js_webview_bwv_content);
        // Sent through the bridge's send method with callback id s1; the reply comes later, so the
        // test idles until the last script mentions getCurrentSetting.
        WebPage.send(web, "WebViewJavascriptBridge", "send", "{\"action\":\"getCurrentSetting\"}", "s1");
        CloudStandIn.idleUntil(() -> WebPage.lastScript(web).contains("getCurrentSetting"));
        // The reply has escaped quotes and is URL-encoded twice: backslashes are dropped and it is
        // decoded twice, e.g. %2522 becomes %22 and then a quote.
        return URLDecoder.decode(URLDecoder.decode(WebPage.lastScript(web).replace("\\", ""), "UTF-8"), "UTF-8");
    }
}
