/*
 * Exercises settings saves sent from a camera's hybrid page, and the camera queries that page can
 * make. Every save is checked through CloudStandIn.logged(SAVE), which holds the last logged
 * request to the save path; the test compares it across steps to see what was sent, or that
 * nothing new was. The first test saves from the page, then from the list's power switch, reads
 * the merged profile back, sends a broken profile, and renames a second camera. The second test
 * asks for SD card status, formats the card, asks again, then asks for online state and a
 * time-zone offset. page opens a new settings page for a row each time it is called.
 */
package com.arcsoft.closeli.dhmain2;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing a camera's settings from its settings page and the page's camera actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChangeSettingTest extends CloudTest {

    /**
     * The name of the page's JavaScript object, passed to WebPage.send.
     */
    private static final String BRIDGE = "WebViewJavascriptBridge";
    /**
     * The cloud path settings are saved to. CloudStandIn.logged returns what was logged for this
     * path, and null before the first save.
     */
    private static final String SAVE = "/lecam/service/profile/saveSettingByPaths";

    @Test
    public void savedSettingsAreReadBackAndABrokenProfileIsNotSaved() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        CLXWebView web = page(main, "Living Room");
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"saveSetting\",\"data\":{\"xml\":\"<profile><general>"
                + "<nightVision>On</nightVision><motionSensitivity>80</motionSensitivity></general></profile>\"}}");
        // Waits for the first save to be logged. The paths it names must include profile/general.
        CloudStandIn.idleUntil(() -> CloudStandIn.logged(SAVE) != null);
        assertTrue(CloudStandIn.logged(SAVE).contains("profile/general"));
        // The list's power switch saves through SettingSaver (1815) into the same profile.
        MainScreen.click(MainScreen.row(main, "Living Room").findViewById(R.id.camera_item_iv_switch));
        CloudStandIn.idleUntil(() -> CloudStandIn.logged(SAVE).contains("OffByManual"));
        // The profile read back must hold the page's two values, the switch's status and the
        // camera's existing title, so neither save replaced the other.
        String profile = ReadSettingsTest.currentSetting(main, "Living Room");
        assertTrue(profile, profile.contains("<nightVision>On</nightVision>") && profile.contains("<motionSensitivity>80</motionSensitivity>")
                && profile.contains("<status>OffByManual</status>") && profile.contains("<title>Living Room</title>"));

        // A profile the page breaks off is not read, so nothing is saved.
        String saved = CloudStandIn.logged(SAVE);
        // The XML stops after an open <title>, so it cannot be parsed.
        WebPage.send(page(main, "Living Room"), BRIDGE, "send", "{\"action\":\"saveSetting\",\"data\":{\"xml\":\"<profile><general><title>\"}}");
        // There is nothing to wait for when nothing should happen, so the test idles and sleeps
        // ten rounds of 100 ms, about one second, before it checks.
        for (int i = 0; i < 10; i++) {
            MainScreen.idle();
            Thread.sleep(100);
        }
        // The last logged save is still the earlier one, so the broken profile sent nothing.
        assertEquals(saved, CloudStandIn.logged(SAVE));

        // A title saved with the general settings names the camera in the list after a refresh.
        WebPage.send(page(main, "Porch"), BRIDGE, "send", "{\"action\":\"saveSetting\",\"data\":{\"xml\":\"<profile><general>"
                + "<title>Back Porch</title></general></profile>\"}}");
        // Porch's page saves only a title inside general.
        CloudStandIn.idleUntil(() -> CloudStandIn.logged(SAVE).contains("Back Porch"));
        // The list is reloaded through AddDeviceTest.refresh before the new name is looked up.
        AddDeviceTest.refresh(main);
        assertNotNull(MainScreen.row(main, "Back Porch"));
    }

    @Test
    public void pageActionsAnswerFromTheCamera() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        CLXWebView web = page(main, "Living Room");
        // The reply sits as escaped JSON inside the script text, which is why the checks match on
        // backslash-quote pairs.
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"sdCardStatus\"}");
        CloudStandIn.idleUntil(() -> WebPage.lastScript(web).contains("sdCardStatus"));
        String status = WebPage.lastScript(web);
        // Before formatting, the card's total size is the given value and its free size is
        // different.
        assertTrue(status, status.contains("\"totalSize\\\":\\\"34359738368") && !status.contains("\"freeSize\\\":\\\"34359738368"));
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"sdCardFormat\"}");
        CloudStandIn.idleUntil(() -> WebPage.lastScript(web).contains("sdCardFormat"));
        // The camera's reply 87 to the format request.
        assertTrue(WebPage.lastScript(web), WebPage.lastScript(web).contains("sdCardFormat\\\",\\\"code\\\":\\\"0"));
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"sdCardStatus\"}");
        CloudStandIn.idleUntil(() -> WebPage.lastScript(web).contains("sdCardStatus"));
        // The card is empty now.
        assertTrue(WebPage.lastScript(web), WebPage.lastScript(web).contains("\"freeSize\\\":\\\"34359738368"));

        // getOnLine and getTimezoneOffset are asserted straight after send with no wait, so their
        // replies must be in place when send returns.
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"getOnLine\"}", "o1");
        assertTrue(WebPage.lastScript(web), WebPage.lastScript(web).contains("onLine"));
        // The filter names one zone. Asia/Tokyo is nine hours ahead, shown as GMT+9:00 with an
        // offset of 9 × 3600 = 32400 seconds.
        WebPage.send(web, BRIDGE, "send", "{\"action\":\"getTimezoneOffset\",\"data\":{\"filter\":[\"Asia/Tokyo\"]}}", "t1");
        assertTrue(WebPage.lastScript(web), WebPage.lastScript(web).contains("GMT+9:00 offset 32400"));
    }

    /**
     * Taps the row's settings icon and builds the HyBirdActivity from the started intent. Each
     * call makes a new page, so the broken save and the Porch save each go through a page of their
     * own.
     */
    private static CLXWebView page(NewMainActivity main, String row) throws Exception {
        MainScreen.click(MainScreen.row(main, row).findViewById(R.id.camera_item_iv_setting));
        HyBirdActivity page = Robolectric.buildActivity(HyBirdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return page.findViewById(R.id.js_webview_bwv_content);
    }
}
