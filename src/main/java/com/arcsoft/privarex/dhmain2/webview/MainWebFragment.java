/*
 * Shows a home page web view for one ClusterItem inside the base H5 fragment. onCreateView builds
 * the fragment's arguments: the item's URL directly, or a blank page plus an asynchronous lookup
 * whose result replaces the URL argument when the item needs a fetch. When the fragment becomes
 * visible, it loads the URL or asks for a service update, and onResume always asks for the update.
 * scheduleReload reloads after one second when the web view reports that it needs it. If
 * setMainPage has not been called before the view is created, the page stays blank.
 */
package com.arcsoft.privarex.dhmain2.webview;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.privarex.dhmain2.main.cluster.ClusterItem;
import com.arcsoft.closeli.h5.BaseH5Fragment;
import com.arcsoft.closeli.h5.TitleBarController;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.v2.clhttpclient.api.model.GetActiveInfo;
import com.v2.clhttpclient.api.request.ResultCallback;

/**
 * 用于首页的H5Fragment页.
 */
public class MainWebFragment extends BaseH5Fragment {

    private ClusterItem mainPage;

    public void setMainPage(ClusterItem mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public boolean shouldSkipInit() {
        return true;
    }

    @Override
    public boolean isWebHost() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arg = new Bundle();
        // Items that need a fetch start on about:blank, and getCurrentEvents may later replace the
        // "..url" argument with the fetched activity URL.
        if (mainPage == null || mainPage.needsFetch()) {
            arg.putString("..url", "about:blank");
            // The callback edits whatever Bundle getArguments returns when the result arrives, not
            // the local arg built here.
            getCurrentEvents();
        } else {
            arg.putString("..url", mainPage.getUrl());
        }
        arg.putString("..WebViewPostData", BridgeJson.buildPostData(new Pair[0]));
        arg.putString("..WebViewThemeData", TitleBarController.hiddenBackThemeJson());
        arg.putBoolean("..TopBarPadding", true);
        arg.putBoolean("..WebViewNeedPurchase", true);

        // Keeps the first arguments when the view is re-created, and avoids calling setArguments
        // after the state has been saved, which the fragment API does not allow.
        if (getArguments() == null && !isStateSaved()) {
            setArguments(arg);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void getCurrentEvents(){
        if(mainPage == null || !mainPage.needsFetch()){
            return;
        }
        AdvertJumpUtil.fetchActiveInfo(mainPage.getUrl(), "", new ResultCallback<GetActiveInfo>() {
            @Override
            public void onResult(GetActiveInfo info) {
                if(info != null){
                    Bundle arg = getArguments();
                    // Only the stored argument changes; nothing in this callback reloads the web
                    // view.
                    arg.putString("..url", info.getActivityUrl());
                    setArguments(arg);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // initialized and webView come from the base class. The first visible call runs
            // initWebView; later visits reload the URL for needs-fetch items and otherwise only
            // ask for a service update.
            if (initialized) {
                if(mainPage != null && mainPage.needsFetch()) {
                    loadWebUrl();
                }else{
                    reloadWebView();
                }
            } else {
                initWebView();
            }

            if (webView != null) {
                webView.postInvalidate();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadWebView();
    }

    /**
     * Despite its name, this does not reload the page; it only calls notifyNeedUpdateService.
     */
    private void reloadWebView() {
        notifyNeedUpdateService();
    }

    public void scheduleReload(boolean reload) {
        // The Handler is bound to the calling thread's looper, and loadWebUrl runs 1000 ms later
        // only if the web view reported that it needs a reload.
        if (reload && webView != null && webView.needsReload()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWebUrl();
                }
            }, 1000L);
        }
    }

    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        // The back key is consumed while the web view has history; returning false lets the caller
        // handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

}
