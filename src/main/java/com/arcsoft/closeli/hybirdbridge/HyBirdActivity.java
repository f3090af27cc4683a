/*
 * Builds the page host from the bridge factory and hands it every intent extra, plus the url, post
 * data, title, theme, cache flag and source. It then inflates the host's view as the whole
 * content. Key presses, activity results and destruction are forwarded to the host, so the host
 * owns the page's key handling and results. The close-all receiver is registered for the
 * activity's lifetime.
 */
package com.arcsoft.closeli.hybirdbridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.arcsoft.closeli.hybirdbridge.host.BridgeFactory;
import com.arcsoft.closeli.hybirdbridge.host.WebFragmentContract;
import com.arcsoft.privarex.utils.BaseActivity2;

/**
 * Screen of the hybrid device pages (device settings, base station settings, family invite; see
 * WebIntentFactory.createHybird*Intent), shown by a {@link WebFragmentContract} with the "dalrenor"
 * JS bridge. Extras: "..url", "..WebViewPostData", "..title", "..WebViewThemeData",
 * "..WebViewOffLineCache", "..WebViewClearCacheReload", and the device ".src" (with
 * ".PARENT_MAC", ".CHANNEL_ID", ".cloudtoken"), all handed to the page host. A ".closeAllWeb"
 * local broadcast closes it.
 */
public class HyBirdActivity extends BaseActivity2 {
    private WebFragmentContract webFragment;

    private final BroadcastReceiver closeAllReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String source = intent.getStringExtra(".src");
        // The host must exist before setParams and onCreateView, which both run on it below.
        webFragment = BridgeFactory.createBridge(this, getSupportFragmentManager(), BridgeFactory.BridgeType.Web);
        webFragment.setParams(intent.getExtras(),
                intent.getStringExtra("..url"),
                intent.getStringExtra("..WebViewPostData"),
                intent.getStringExtra("..title"),
                intent.getStringExtra("..WebViewThemeData"),
                intent.getBooleanExtra("..WebViewOffLineCache", false),
                source,
                intent.getStringExtra(".PARENT_MAC"));
        webFragment.setPageSource(source);
        webFragment.setClearCache(intent.getBooleanExtra("..WebViewClearCacheReload", false));
        // The host inflates with the system content frame as its parent, and the view it returns
        // becomes the activity's content.
        setContentView(webFragment.onCreateView((ViewGroup) findViewById(android.R.id.content)));
        LocalBroadcastManager.getInstance(this).registerReceiver(closeAllReceiver, new IntentFilter(".closeAllWeb"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the host consumes stops here; otherwise the default handling runs, where back
        // closes the activity.
        if (webFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // This unregisters what onCreate registered; without it the local broadcast manager would
        // keep holding this activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeAllReceiver);
        webFragment.onDestroy();
        super.onDestroy();
    }
}
