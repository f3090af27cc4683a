/*
 * Drives the cloud-service purchase pages through their JavaScript bridge and their link handling.
 * purchasePage signs in, taps the Living Room row's cloud icon and loads the page that tap starts,
 * so each test begins with a live bridge web view. The tests then post bridge messages or feed pay
 * links to the web view client. They check the camera DeviceManager holds, the script sent back to
 * the page, or the next activity started.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.arcsoft.closeli.purchase.FreePurchaseAcivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.utils.UrlConfig;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tosee.tocoding.com.en.R;
import tosee.tocoding.com.en.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase pages (a camera row's Cloud entry) and their pay links against the pay stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PurchaseTest extends CloudTest {

    /**
     * Name of the JavaScript interface the tests post to; every message here goes to its
     * postMessage method.
     */
    private static final String BRIDGE = "CLJSBridge";
    /**
     * Source id of the Living Room camera; the purchase messages name it and DeviceManager is
     * searched by it.
     */
    private static final String LIVING_ROOM = "PRVXS_000000000001";

    /** The Cloud entry's purchase page, loaded. */
    private static DHWebActivity purchasePage() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        MainScreen.click(MainScreen.row(main, "Living Room").findViewById(R.id.camera_item_iv_cloud));
        // Under Robolectric the click only records the intent; it is taken here and the page is
        // built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The cloud icon must set the purchase flag; the page below is built from this same
        // intent.
        assertTrue(intent.getBooleanExtra("..WebViewNeedPurchase", false));
        DHWebActivity page = Robolectric.buildActivity(DHWebActivity.class, intent).setup().get();
        // The url and post data the row put on the intent are loaded into the bridge web view
        // through WebPage.load.
        WebPage.load(page.findViewById(R.id.js_webview_bwv_content), intent.getStringExtra("..url"), intent.getStringExtra("..WebViewPostData"));
        return page;
    }

    @Test
    public void thePagesPurchaseAndUnbindChangeTheCamerasService() throws Exception {
        JSCLBridgeWebView web = purchasePage().findViewById(R.id.js_webview_bwv_content);
        // A 30-day purchase with relay number "2": the stored camera must then show service status
        // 1, 30 days, relay "2" and DVR status 2.
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"purchaseSuccess\",\"deviceId\":\"" + LIVING_ROOM
                + "\",\"paymentType\":1,\"dvrDay\":30,\"recordingModel\":\"7\",\"relayNumber\":\"2\",\"trial\":0}}");
        CameraDevice camera = DeviceManager.getInstance().findDeviceBySrcId(null, LIVING_ROOM);
        assertEquals(1, camera.getServiceStatus());
        assertEquals(30, camera.getServiceDays());
        assertEquals("2", camera.getServiceRelayNumbs());
        assertEquals(2, camera.getDvrStatus());

        // After unbindSuccess the camera's service must read status 3, days -1 and relay "0".
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"unbindSuccess\",\"deviceId\":\"" + LIVING_ROOM + "\"}}");
        // Looked up again so the checks read what DeviceManager holds after the unbind.
        camera = DeviceManager.getInstance().findDeviceBySrcId(null, LIVING_ROOM);
        assertEquals(3, camera.getServiceStatus());
        assertEquals(-1, camera.getServiceDays());
        assertEquals("0", camera.getServiceRelayNumbs());
    }

    @Test
    public void aCancelledPaymentIsToldToThePage() throws Exception {
        DHWebActivity page = purchasePage();
        JSCLBridgeWebView web = page.findViewById(R.id.js_webview_bwv_content);
        // Alipay: the pay helper answers 6001 (cancelled), the page gets payResult status 2.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mclient.alipay.com/cashier/mobilepay.htm?order=1"));
        MainScreen.idle();
        // The reply is the last script run in the web view; its JSON sits inside a script string,
        // so quotes arrive as backslash-quote and are matched that way.
        String reply = WebPage.lastScript(web);
        System.out.println("alipay reply: " + reply);
        assertTrue(reply, reply.contains("payResult") && reply.contains("\\\"status\\\":2"));

        // WeChat: the pay request returns to the app's entry screen, which reports it cancelled (-2).
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?appid=wx1&prepayid=wx2&sign=3"));
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), back.getComponent().getClassName());
        // The entry screen finishes during setup; idling afterwards lets its result reach the page
        // as code -2 with status 2.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, back).setup().get().isFinishing());
        MainScreen.idle();
        reply = WebPage.lastScript(web);
        System.out.println("wechat reply: " + reply);
        assertTrue(reply, reply.contains("payResult") && reply.contains("\\\"code\\\":-2") && reply.contains("\\\"status\\\":2"));
    }

    @Test
    public void theFreePlanPageOpensAndItsTrialGoesToThePurchasePage() throws Exception {
        // The free-plan page is opened straight from an intent carrying the camera's source id and
        // the free-plan url.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FreePurchaseAcivity.class)
                .putExtra(".src", LIVING_ROOM).putExtra("..url", UrlConfig.purchaseFreeUrl);
        FreePurchaseAcivity page = Robolectric.buildActivity(FreePurchaseAcivity.class, intent).setup().get();
        JSCLBridgeWebView web = page.findViewById(R.id.js_webview_bwv_content);
        // goBuyServiceTrial carries no data, yet the next intent must keep the same source id and
        // the purchase flag, and the free-plan page must be closing.
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"goBuyServiceTrial\"}}");
        Intent trial = shadowOf(page).getNextStartedActivity();
        assertEquals(LIVING_ROOM, trial.getStringExtra(".src"));
        assertTrue(trial.getBooleanExtra("..WebViewNeedPurchase", false));
        assertTrue(page.isFinishing());
    }
}
