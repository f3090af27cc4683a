/*
 * A ViewPager adapter whose pages are web views that POST form data to IoT URLs and talk to the
 * page through a JS bridge. The constructor fixes the URL list and the request bodies.
 * instantiateItem inflates a page, sets up its BridgeWebView, posts postDatas[position] to
 * urls[position], and wires pull-to-refresh to repeat that same post. Page messages reach
 * JsBridgeHandler, which passes record:click start times to the listener and opens
 * SmartSuiteSettingsActivity on detail:click.
 */
package com.arcsoft.privarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.SmartSuiteSettingsActivity;
import com.arcsoft.privarex.iot.IOTDomainManager;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.privarex.utils.H5OperateDialog;
import com.arcsoft.privarex.utils.MessageUtils;
import com.privarex.cljsbridge.BridgeCallback;
import com.privarex.cljsbridge.BridgeMessageHandler;
import com.privarex.cljsbridge.BridgeWebView;
import com.privarex.cljsbridge.BridgeWebViewClient;
import com.v2.clsdk.core.util.LocaleUtils;
import com.v2.clsdk.dns.DnsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

public class H5PagerAdapter extends PagerAdapter {

    private static final String TAG = "a";
    public static final String TIPS_TAG = H5PagerAdapter.class.getName() + ".tips";

    private Context context;

    private H5OperateDialog.H5OperateListener listener;

    /**
     * urls and postDatas are read with the same position. With only one URL, getCount is 1 and
     * only postDatas[0], the refresh body, is ever sent.
     */
    private List<String> urls;
    private List<byte[]> postDatas;
    private String gatewayMac;

    private List<WebView> webViews;

    public H5PagerAdapter(Context context, H5OperateDialog.H5OperateListener listener, String mac) {
        this.context = context;
        this.listener = listener;
        // Drops the first six characters, so "AABBCC112233" becomes "112233". A string shorter
        // than six characters throws StringIndexOutOfBoundsException.
        this.gatewayMac = mac.substring(6);

        urls = new ArrayList<>();
        urls.add(IOTDomainManager.iotAllDeviceUrl);
        Logger.info(TAG, "iotAllDeviceUrl = " + IOTDomainManager.iotAllDeviceUrl);

        postDatas = new ArrayList<>();
        // The bodies are built once here, so they hold the token and locale current at
        // construction, and a later refresh reposts the same bytes.
        postDatas.add(buildRefreshPostData());
        postDatas.add(buildPostData());

        webViews = new ArrayList<>(2);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added to the container below. The returned view
        // itself is the page key, which isViewFromObject compares by identity.
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.pager_suite_h5_page, null);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.suite_h5_page_loading);
        final BridgeWebView webView = (BridgeWebView) view.findViewById(R.id.suite_h5_page_webview);
        // Database and DOM storage are turned on so the page can use web storage.
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webViews.add(webView);
        webView.setDefaultHandler(new JsBridgeHandler());
        webView.setWebViewClient(new H5WebViewClient(webView, progressBar));
        webView.postUrl(urls.get(position), postDatas.get(position));
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.suite_h5_page_refresh);
        // The pull distance, in pixels, before a refresh fires.
        refreshLayout.setDistanceToTriggerSync(45);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.postUrl(urls.get(position), postDatas.get(position));
                // The swipe spinner is cleared at once; the page's progress bar, shown by
                // onPageStarted, marks the reload instead.
                refreshLayout.setRefreshing(false);
            }
        });

        // display tips
        if (EncryptedPreference.open(context, "GeneralInfo").getBoolean("DisplayH5PageTips", true)) {
            // Only page 0's tips view is tagged with the public TIPS_TAG, and only while the
            // DisplayH5PageTips preference is true, which is its default.
            if (position == 0) {
                View tips = view.findViewById(R.id.suite_h5_page_tips);
                tips.setTag(TIPS_TAG);
            }
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    private class H5WebViewClient extends BridgeWebViewClient {

        private ProgressBar progressBar;

        H5WebViewClient(BridgeWebView webView, ProgressBar progressBar) {
            super(webView);
            this.progressBar = progressBar;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // When DnsManager reports DNS enabled, the bridge client's own handling applies;
            // otherwise MessageUtils decides how to proceed with the SSL error.
            if (DnsManager.isDnsEnabled()) {
                super.onReceivedSslError(view, handler, error);
            } else {
                MessageUtils.onReceivedSslError(context, view, handler, error);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with the localized retry message as HTML, and super is not
            // called.
            view.loadDataWithBaseURL(null, context.getString(R.string.common_network_try_again), "text/html", "UTF-8", null);
        }
    }

    private class JsBridgeHandler extends BridgeMessageHandler {

        @Override
        public void handle(String data, BridgeCallback callBack) {
            // Base handling runs first, then the action is dispatched. An empty payload or an
            // unknown action does nothing, and malformed JSON is only printed.
            super.handle(data, callBack);
            Logger.info(TAG, "the data = " + data);
            try {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    String action = jsonObject.optString("action");
                    if (action.equals("record:click")) {
                        long startTime = jsonObject.optLong("startTime");
                        // optLong yields 0 when startTime is missing, and that 0 is passed on.
                        listener.onTimeSet(startTime);
                    } else if (action.equals("detail:click")) {
                        String deviceMac = jsonObject.optString("deviceMac");
                        String deviceName = jsonObject.optString("deviceName");
                        Intent intent = new Intent(context, SmartSuiteSettingsActivity.class);
                        // The extras carry the detail URL, the device MAC and the device name to
                        // the settings screen.
                        intent.putExtra("..url", IOTDomainManager.iotDeviceDetailUrl);
                        intent.putExtra(".src", deviceMac);
                        intent.putExtra(".devicename", deviceName);
                        context.startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] buildPostData() {

        String token = AccountManager.getToken();
        // A form-style body with fields in the order productKey, gatewayMac, token, lang.
        String params = "productKey=YOUR_PRODUCT_KEY&gatewayMac=" + gatewayMac + "&token=" + token
                + "&lang=" + LocaleUtils.getLocale();
        // keep the session token out of the log
        Logger.info(TAG, "postData = " + params.replace("&token=" + token, "&token=***"));
        // getBytes uses the platform default charset.
        return params.getBytes();
    }

    /**
     * Builds the same fields as buildPostData; this body sits at index 0, so it is the one page 0
     * posts.
     */
    private byte[] buildRefreshPostData() {
        String token = AccountManager.getToken();
        String params = "productKey=YOUR_PRODUCT_KEY&gatewayMac=" + gatewayMac + "&token=" + token
                + "&lang=" + LocaleUtils.getLocale();

        // keep the session token out of the log
        Logger.info(TAG, "postData = " + params.replace("&token=" + token, "&token=***"));
        return params.getBytes();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
        // which reloads the web views.
        return POSITION_NONE;
    }
}
