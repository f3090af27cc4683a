/*
 * Dispatches each bridge message by its action. Custom messages go to the subclass and then to a
 * ScreenController made on first use, and title updates go to the subclass. Navigation actions
 * load in this web view, load after clearing history, start a new DHWebActivity, or finish the
 * activity. Subclasses supply title and custom message handling and may override loadPage and
 * openPage; BaseH5Fragment does this to theme its title bar and to route page opening through its
 * host.
 */
package com.arcsoft.closeli.h5.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.h5.ScreenController;
import com.privarex.cljsbridge.BridgeCallback;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.cljsbridge.protocol.BridgeMessage;

import org.json.JSONObject;

/**
 * Handles the page commands of the H5 protocol for a {@link JSCLBridgeWebView}, by the message's
 * "action":
 * <ul>
 * <li>"message": {@link #handleCustomMessage} gets the data ({"activity":..}) first; when it
 * returns false, ScreenController handles adjustScreen, goRootWIFI and getCurrentMobile.</li>
 * <li>"setPageTitle": {@link #setPageTitle} with data.title.</li>
 * <li>"pushPage" loads the url in this view ("type" post or get), "newPage" does the same after
 * clearing the history, "openPage" opens it in a new DHWebActivity.</li>
 * <li>"closePage" finishes the activity.</li>
 * </ul>
 */
public abstract class BridgeMessageHandler extends com.privarex.cljsbridge.BridgeMessageHandler {
    /**
     * Used to load pages and to find the activity through getWebClientActivity, whose result this
     * class checks for null before use.
     */
    protected final JSCLBridgeWebView webView;
    /**
     * Made on the first message that reaches the default handling, then reused. It stays bound to
     * the activity of that moment.
     */
    private ScreenController screenController;

    public BridgeMessageHandler(JSCLBridgeWebView webView) {
        this.webView = webView;
    }

    /**
     * @return true when the title was shown
     */
    public abstract boolean setPageTitle(String title);

    /**
     * @param data the message's data, {"activity": name, ...}
     * @return true when handled, false to let the default handling run
     */
    public abstract boolean handleCustomMessage(JSONObject data, BridgeCallback callback);

    @Override
    public void handleMessage(String message, BridgeCallback callback) {
        BridgeMessage bridgeMessage = BridgeJson.parse(message);
        // Text that does not parse is dropped without calling the callback.
        if (bridgeMessage == null) {
            return;
        }
        String action = bridgeMessage.getAction();
        if ("message".equalsIgnoreCase(action)) {
            JSONObject data = bridgeMessage.getData();
            if (data == null) {
                return;
            }
            // The subclass decides first. The screen controller runs only when the subclass
            // returns false and there is an activity.
            if (!handleCustomMessage(data, callback)) {
                Activity activity = webView.getWebClientActivity();
                if (activity == null) {
                    return;
                }
                if (screenController == null) {
                    screenController = new ScreenController(activity);
                }
                screenController.handleCommand(data, callback);
            }
        } else if ("setPageTitle".equalsIgnoreCase(action)) {
            JSONObject data = bridgeMessage.getData();
            if (data != null) {
                // optString gives an empty title when the key is missing, so setPageTitle is still
                // called.
                setPageTitle(data.optString("title"));
            }
        } else if ("pushPage".equalsIgnoreCase(action)) {
            loadPage(bridgeMessage.getUrl(), bridgeMessage.getType(), bridgeMessage.getNextPostData(), bridgeMessage.getTheme());
        } else if ("newPage".equalsIgnoreCase(action)) {
            webView.clearHistory();
            loadPage(bridgeMessage.getUrl(), bridgeMessage.getType(), bridgeMessage.getNextPostData(), bridgeMessage.getTheme());
        } else if ("openPage".equalsIgnoreCase(action)) {
            JSONObject theme = bridgeMessage.getTheme();
            // The theme object is passed on as JSON text, matching the string extra the new screen
            // reads.
            openPage(bridgeMessage.getUrl(), bridgeMessage.getNextPostData(), theme == null ? null : theme.toString());
        } else if ("closePage".equalsIgnoreCase(action)) {
            Activity activity = webView.getWebClientActivity();
            if (activity != null) {
                // This finishes the whole activity, not one page of its history. For a
                // DHWebActivity, its finish override still runs.
                activity.finish();
            }
        }
    }

    /**
     * Loads a page in this view: "post" posts the body, "get" loads the url. The theme, if any, is
     * for a title bar; this view has none, so it is not used here.
     */
    protected void loadPage(String url, String method, String postData, JSONObject theme) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The method comparison ignores case. A method other than post or get, for example a null
        // type in the message, loads nothing.
        if ("post".equalsIgnoreCase(method)) {
            webView.postUrl(url, postData.getBytes());
        } else if ("get".equalsIgnoreCase(method)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Opens the url in a new DHWebActivity, posting postData (or loading it when there is none)
     * and showing the theme.
     *
     * @return true when the page was opened
     */
    protected boolean openPage(String url, String postData, String theme) {
        Activity activity = webView.getWebClientActivity();
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(activity, DHWebActivity.class);
        intent.putExtra("..url", url);
        // A null postData or theme becomes a null extra, which the new screen's empty checks treat
        // as absent.
        intent.putExtra("..WebViewPostData", postData);
        intent.putExtra("..WebViewThemeData", theme);
        activity.startActivity(intent);
        return true;
    }
}
