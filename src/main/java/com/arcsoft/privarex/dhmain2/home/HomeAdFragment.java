/*
 * Hosts the cloud service web page and may show an activity ad for position "50" as a popup
 * dialog. onCreateView sets arguments only when none exist and state is not yet saved. On the
 * first visibility the web view is initialised; on later ones it is refreshed. canShowAd is shared
 * by the visibility hint, lifecycle callbacks and the dialog callback: it is cleared on pause and
 * after a showing, and set again on resume or when the fragment is hidden.
 */
package com.arcsoft.privarex.dhmain2.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.closeli.h5.BaseH5Fragment;
import com.arcsoft.closeli.h5.TitleBarController;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.UrlConfig;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

public class HomeAdFragment extends BaseH5Fragment {
    /**
     * Limits the popup to one showing per visible period.
     */
    private boolean canShowAd = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        String url = UrlConfig.cloudServiceUrl;
        bundle.putString("..url", url);
        String param = BridgeJson.toJson(new Pair[0]);
        bundle.putString("..WebViewPostData", param);
        String themeData = TitleBarController.hiddenBackThemeJson();
        bundle.putString("..WebViewThemeData", themeData);
        bundle.putBoolean("..TopBarPadding", true);
        bundle.putBoolean("..WebViewNeedPurchase", true);
        // A Fragment's arguments can't be set once its state is saved, and existing arguments are
        // kept on re-creation.
        if (getArguments() == null && !isStateSaved()) {
            setArguments(bundle);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (initialized) {
                refreshAds();
            } else {
                initWebView();
            }
            getCurrentEvents();

            if (webView != null) {
                webView.postInvalidate();
            }
        } else {
            canShowAd = true;
        }
    }

    private void getCurrentEvents() {
        // The popup ad always comes from position "50".
        final GetBootStrapAdvertResult.AdsBean adBean = AdsManager.getInstance().getAdForPosition("50");
        if (null != adBean && !TextUtils.isEmpty(adBean.getImageUrl()) && canShowAd) {
            // The dialog arrives in a callback, so conditions are checked again there because the
            // fragment may have been paused, hidden or detached meanwhile.
            SystemUtils.showAdDialog(getActivity(), adBean, new SystemUtils.AdDialogListener() {
                @Override
                public void onDialogReady(Dialog dialog) {
                    if (getActivity() == null) {
                        return;
                    }

                    // shouldShowAd is checked last, so with && short-circuiting it records its
                    // date only when every other check has passed.
                    if (getUserVisibleHint() && canShowAd && !getActivity().isFinishing() && AdsManager.getInstance().shouldShowAd(adBean.getType(), adBean.getShowRule())) {
                        // Cleared before show so a later callback cannot open a second dialog.
                        canShowAd = false;
                        MtaStatisticUtils.reportEvent("Activity_" + adBean.getType(), "Show");
                        dialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAds();
        canShowAd = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        canShowAd = false;
    }

    private void refreshAds() {
        notifyNeedUpdateService();
    }

    /**
     * Only true triggers a reload, and only once the page has loaded. The reload runs after 1000
     * ms on the calling thread's Looper.
     */
    public void scheduleRefresh(boolean addOrDelete) {
        if (addOrDelete) {
            if (null != webView && webView.isPageLoaded()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWebUrl();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public boolean shouldSkipInit() {
        return true;
    }

    @Override
    public boolean isWebHost() {
        return true;
    }
}
