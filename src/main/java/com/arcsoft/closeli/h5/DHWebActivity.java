/*
 * Places one PageFragment in the content root and routes calls between the page and subclasses.
 * Back presses go to the fragment first, custom bridge messages come up through handleBridgeCall,
 * and page-open requests come through openPage. finish adds the optional login hand-off and exit
 * animation.
 */
package com.arcsoft.closeli.h5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.privarex.utils.BaseActivity2;
import com.privarex.cljsbridge.BridgeCallback;

import org.json.JSONObject;

/**
 * The app's general H5 screen: a page with a title bar and the "cljsbridge" JS bridge, shown by a
 * {@link BaseH5Fragment} that gets this screen's extras as its arguments ("..url",
 * "..WebViewPostData", "..title", "..WebViewThemeData", "..WebViewLoadType",
 * "..WebViewNeedPurchase", ".src"; see BaseH5Fragment).
 * Extras of the screen itself: "..WebViewActivityFinishStyle" (exit animation when it closes) and
 * ".showLoginFragmentAfterAds" (a page opened from an ad or a push: when it is the last screen of
 * its task, closing it goes on to the login screen).
 * Subclasses take the page's messages in {@link #handleBridgeCall} and its requests for another
 * page in {@link #openPage}. A ".closeAllWeb" local broadcast closes every such screen.
 */
public class DHWebActivity extends BaseActivity2 {
    /**
     * Set in onCreate, either found after recreation or newly added. The other methods assume it
     * is non-null.
     */
    private PageFragment webFragment;
    private int finishStyle;
    private boolean showLoginAfterAds;

    private final BroadcastReceiver closeAllReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The fragment showing the page: a BaseH5Fragment that is a web host and loads at once.
     */
    public static class PageFragment extends BaseH5Fragment {
        @Override
        public boolean isWebHost() {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishStyle = getIntent().getIntExtra("..WebViewActivityFinishStyle", 0);
        showLoginAfterAds = getIntent().getBooleanExtra(".showLoginFragmentAfterAds", false);

        // After recreation the fragment manager has already restored the fragment, so it is reused
        // rather than a second one being added on top.
        webFragment = (PageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (webFragment == null) {
            webFragment = new PageFragment();
            Bundle extras = getIntent().getExtras();
            // The extras are copied, so changes made through getWebArguments never touch the
            // intent.
            webFragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
            // commitNow runs the add at once instead of queuing it, so the fragment is attached
            // when onCreate returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, webFragment).commitNow();
        }
        // Registered for the whole life of the screen and removed only in onDestroy, so the
        // broadcast also closes screens in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeAllReceiver, new IntentFilter(".closeAllWeb"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeAllReceiver);
        super.onDestroy();
    }

    /**
     * The page's arguments; a change to "..url" takes effect with {@link #loadWebUrl()}.
     */
    public Bundle getWebArguments() {
        // Returns the fragment's live Bundle, so values put into it change what the next
        // loadWebUrl loads.
        return webFragment.getArguments();
    }

    public void loadWebUrl() {
        webFragment.loadWebUrl();
    }

    /**
     * Shows the view in place of the web page (below the title bar).
     */
    public void setCustomView(View view) {
        webFragment.setCustomView(view);
    }

    /**
     * Sends a message to the page.
     */
    public void sendToWeb(String message) {
        webFragment.sendMessage(message);
    }

    /**
     * A "message" the page sent, before the default handling (screen brightness, Wi-Fi settings,
     * mobile number).
     *
     * @param data the message's data, {"activity": name, ...}
     * @return true when handled here, which skips the default handling
     */
    protected boolean handleBridgeCall(JSONObject data, BridgeCallback callback) {
        // By default nothing is handled here, so every message goes on to the default handling.
        return false;
    }

    /**
     * The page asks for another page ("openPage"): opens it in a new DHWebActivity.
     *
     * @param postData posted to the url; without it the url is loaded with GET
     * @param theme title bar theme JSON of the new page
     * @return true when a page was opened
     */
    public boolean openPage(String url, String postData, String theme) {
        // An empty url opens nothing and returns false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(this, DHWebActivity.class);
        intent.putExtra("..url", url);
        // A null postData leaves this extra null, so the new screen's fragment loads the url with
        // GET. No load type or title is passed.
        intent.putExtra("..WebViewPostData", postData);
        intent.putExtra("..WebViewThemeData", theme);
        startActivity(intent);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The fragment returns false only before its title bar exists. In that case the default
        // back behaviour applies.
        if (!webFragment.onBackKey(KeyEvent.KEYCODE_BACK, null)) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The login screen is started before super.finish, and only when this page is the root of
        // its task.
        if (showLoginAfterAds && isTaskRoot()) {
            startActivity(new Intent(this, DHLoginActivity.class));
        }
        super.finish();
        // A zero style keeps the default transition. Any other value is used as this screen's exit
        // animation, with no enter animation.
        if (finishStyle != 0) {
            overridePendingTransition(0, finishStyle);
        }
    }
}
