/*
 * Opens the cloud web screen from Living Room's cloud icon and drives its bridge web view with
 * WebPage. cloudEntry returns the intent started by the tap, which carries the page URL and post
 * data as extras. The first test loads that page, then sends bridge messages for the title, the
 * mobile number, opening another screen, loading in place and closing. The second test reports a
 * load error to the web view's client. It checks that the web view loads the bundled network error
 * page with the failed URL attached and flags itself for reload.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The general web screen (DHWebActivity over the cljsbridge) from a camera row's Cloud entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WebScreenTest extends CloudTest {

    /**
     * The name the web view registers its interface under, by which the page's script reaches it.
     */
    private static final String BRIDGE = "CLJSBridge";

    private static Intent cloudEntry() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        // Living Room's row is found in the Base Station list, and its cloud icon, not the row
        // itself, is tapped.
        MainScreen.click(MainScreen.row(main, "Living Room").findViewById(R.id.camera_item_iv_cloud));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void cloudPageLoadsAndTheBridgeAnswersThePage() throws Exception {
        Intent intent = cloudEntry();
        DHWebActivity page = Robolectric.buildActivity(DHWebActivity.class, intent).setup().get();
        JSCLBridgeWebView web = page.findViewById(R.id.js_webview_bwv_content);
        // The intent's URL and post data are used as the web view would use them: posted when data
        // is present.
        assertEquals("Cloud Storage Plans", WebPage.load(web, intent.getStringExtra("..url"), intent.getStringExtra("..WebViewPostData")));
        assertTrue(web.isPageLoaded());

        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"setPageTitle\",\"data\":{\"title\":\"Cloud Storage Plans\"}}");
        assertEquals("Cloud Storage Plans", ((TextView) page.findViewById(R.id.tv_jsbridge_activity_title)).getText().toString());
        // The second argument is the callback id that the reply must carry back.
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"message\",\"data\":{\"activity\":\"getCurrentMobile\"}}", "cb7");
        String reply = WebPage.lastScript(web);
        // The account signed in by e-mail has no mobile number.
        assertTrue(reply, reply.contains("window.CLJSBridgeReceive(") && reply.contains("\\\"code\\\":\\\"0\\\",\\\"mobile\\\":\\\"\\\"") && reply.endsWith(",\"cb7\")"));

        // A second page on the same host, made by swapping the path.
        String other = intent.getStringExtra("..url").replace("/rn/purchasePay/purchaseHome", "/rn/cloudService/myDevice");
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"openPage\",\"type\":\"get\",\"url\":\"" + other + "\"}");
        // openPage starts a new web screen for the URL.
        assertEquals(other, shadowOf(page).getNextStartedActivity().getStringExtra("..url"));
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"newPage\",\"type\":\"get\",\"url\":\"" + other + "\"}");
        // newPage instead loads the URL into the same web view.
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        WebPage.send(web, BRIDGE, "postMessage", "{\"action\":\"closePage\"}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheNetworkErrorPageAndStaysToBeReloaded() throws Exception {
        Intent intent = cloudEntry();
        DHWebActivity page = Robolectric.buildActivity(DHWebActivity.class, intent).setup().get();
        JSCLBridgeWebView web = page.findViewById(R.id.js_webview_bwv_content);
        String url = intent.getStringExtra("..url");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for the page's own URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", url);
        String errorPage = shadowOf(web).getLastLoadedUrl();
        // The error page's URL carries the failed URL, encoded, as its url parameter.
        assertEquals(JSCLBridgeWebView.NETWORK_ERROR_URL + "&url=" + Uri.encode(url), errorPage);
        try (InputStream asset = page.getAssets().open("h5/network_error.html")) {
            // The bundled asset must exist and be the network error page.
            assertTrue(new String(asset.readAllBytes(), "UTF-8").contains("<title>Network error</title>"));
        }
        shadowOf(web).getWebViewClient().onPageStarted(web, errorPage, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, errorPage);
        // After showing the error page, the web view stays flagged for reload.
        assertTrue(web.needsReload());
    }
}
