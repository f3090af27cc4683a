/*
 * Shows a splash ad image with a countdown inside a caller's container and reports the outcome to
 * an AdListener. showSplash asks SplashAdsPresenter for ad data, inflates the layout and calls
 * showAdvertise. showAdvertise arms a load timeout and fetches the image through Picasso. A loaded
 * image replaces the timeout with one-second countdown ticks. Countdown end, skip, tap, empty URL,
 * load failure and timeout each call finishSplash, which sets finished and removes both pending
 * messages, and each outcome reports its own listener callback.
 */
package com.arcsoft.privarex.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.ads.AdListener;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.utils.WeakHandler;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import tosee.tocoding.com.en.R;

public class SplashAdView extends EmptySplashProvider {
    private Context context;
    private ImageView advertImage; // 广告页图片视图
    /**
     * Kept in a field because Picasso holds a Target only weakly; without this reference the
     * target could be collected before its callback runs.
     */
    private Target imageTarget;
    private TextView timerText;

    private AdListener listener;
    private WeakHandler timerHandler;
    /**
     * Overwritten by showAdvertise to countdown * 1000.
     */
    private int timeoutMillis = 5 * 1000;
    /**
     * Seconds left to display; also the fallback duration when the ad gives none.
     */
    private int countdown = 3; // 展示倒数
    /**
     * Set once the splash is over, so late image callbacks and clicks are ignored.
     */
    private boolean finished = false;

    private SplashAdInfo adInfo;

    /**
     * Message 1 is a countdown tick and message 2 the load timeout; both are removed in
     * finishSplash.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
            case 1: {
                // Example: with duration 3, the image load shows 3; the ticks show 2, then 1, and
                // the third tick reaches 0 and finishes with onAdShow.
                countdown--;
                if (countdown <= 0) {
                    finishSplash();
                    if (listener != null) {
                        listener.onAdShow();
                    }
                } else {
                    updateCountdownText(countdown);
                    // Each tick schedules the next, so the countdown stops as soon as finishSplash
                    // removes the pending tick.
                    timerHandler.sendEmptyMessageDelayed(1, 1 * 1000);
                }

            }
                break;
            case 2: {
                Logger.info("SplashView", "MSG_GET_ADVERTISE_INFO_TIMEOUT:" + this);
                finishSplash();
                if (listener != null) {
                    // Error code 2: the image did not load within timeoutMillis.
                    listener.onAdError(2); // 加载超时
                }
            }
                break;
            }
            return false;
        }
    };

    public SplashAdView() {
        // Messages go through handlerCallback.
        timerHandler = new WeakHandler(handlerCallback);
    }

    @Override
    public void init(Context context, Map<String, String> param) {
        this.context = context;
    }

    @Override
    public void setAdListener(AdListener adListener) {
        this.listener = adListener;
    }

    @Override
    public void showSplash(ViewGroup container, String channel) {
        // This local shadows the adInfo field, which is set only when showAdvertise runs.
        SplashAdInfo adInfo = SplashAdsPresenter.getInstance().getAdInfo();
        if (adInfo == null) {
            if (listener != null) {
                // Error code 0: no ad data is available.
                listener.onAdError(0); // 没有数据
            }
            return;
        }
        // With attachToRoot true, inflate returns the container itself, so bindViews looks the
        // views up inside the container.
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.splash_ads, container, true);
        bindViews(root);
        // got advertise info
        showAdvertise(adInfo);
    }

    @Override
    public void preload() {
        // Fetches nothing; it only marks the splash finished and clears pending ticks and
        // timeouts.
        finishSplash();
    }

    /**
     * 加载广告数据
     */
    private void loadAdvertiseImage(final SplashAdInfo bootstrapPage) {
        Logger.info("SplashView", "start loadAdvertiseImage");
        // A URL counts as missing if it is empty or contains the substring "null" anywhere, so a
        // URL like ".../null.png" is rejected too.
        if (TextUtils.isEmpty(bootstrapPage.getImageUrl()) || bootstrapPage.getImageUrl().contains("null")) {
            Logger.info("SplashView", "image url is null");
            finishSplash();
            if (listener != null) {
                listener.onAdError(1); // 图片地址为空
            }
            return;
        }

        imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Logger.info("SplashView", ">>>>>>>remove onBitmapLoaded");
                // A load that completes after a timeout, skip or tap is ignored.
                if (finished) {
                    return;
                }
                // Cancels the load timeout so the countdown takes over from here.
                timerHandler.removeMessages(2);
                advertImage.setImageBitmap(bitmap);
                Logger.info("SplashView", "loadAdvertiseImage onSuccess");

                timerText.setVisibility(View.VISIBLE);
                timerText.setBackgroundResource(R.drawable.splash_skit_button);
                // Shows the starting number at once; the first tick follows one second later.
                updateCountdownText(countdown);

                if (timerHandler != null) {
                    timerHandler.sendEmptyMessageDelayed(1, 1 * 1000);
                }
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {
                Logger.info("SplashView", "loadAdvertiseImage onError");
                Logger.info("SplashView", ">>>>>>>remove onBitmapFailed");
                // A failure after the splash has already ended is ignored.
                if (finished) {
                    return;
                }
                timerHandler.removeMessages(2);
                finishSplash();
                if (listener != null) {
                    listener.onAdError(3); // 广告图片异常
                }
            }
        };

        // A cached local file, if present, is used instead of the network URL.
        if (!TextUtils.isEmpty(bootstrapPage.getLocalImagePath())
                && new File(bootstrapPage.getLocalImagePath()).exists()) {
            Picasso.get().load(new File(bootstrapPage.getLocalImagePath())).into(imageTarget);
        } else {
            Picasso.get().load(bootstrapPage.getImageUrl()).into(imageTarget);
        }
    }

    public void showAdvertise(SplashAdInfo adv) {
        if (adv == null) {
            return;
        }
        adInfo = adv;
        // A positive duration replaces the countdown; otherwise the countdown keeps its current
        // value (3 on a fresh view).
        countdown = adv.getDuration() > 0 ? adv.getDuration() : countdown;
        // The image must load within the same number of seconds as the countdown; duration 5 gives
        // 5000 ms.
        timeoutMillis = countdown * 1000;
        finished = false;
        Logger.info("SplashView", ">>>>>>>add show:" + this.timerHandler);
        // 超时仍未加载完成则不展示广告页
        timerHandler.removeMessages(2);
        timerHandler.sendEmptyMessageDelayed(2, timeoutMillis);
        this.loadAdvertiseImage(adv);
    }

    private void bindViews(View mRootView) {
        advertImage = (ImageView) mRootView.findViewById(R.id.splash_iv_advertise);
        timerText = (TextView) mRootView.findViewById(R.id.splash_tv_timer);

        advertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps after the splash has ended, or with no ad data or an empty landing URL, do
                // nothing.
                if (finished || adInfo == null) {
                    return;
                }
                if (TextUtils.isEmpty(adInfo.getValue())) {
                    return;
                }
                MtaStatisticUtils.trackEvent("0_Splash_Ads_Click_Count");
                MtaStatisticUtils.trackEvent("Ad_Config_Type_SplanshPage_Launch");

                Logger.info("SplashView", "mAdvertiseIV onClick");
                String url = adInfo.getValue();
                // Uses the context stored by init to start the activity.
                Intent intent = new Intent(context, DHWebActivity.class);
                String mPostData = BridgeJson.toJsonString(new JSONObject());
                intent.putExtra(".showLoginFragmentAfterAds", true);
                intent.putExtra("..url", url);
                intent.putExtra("..WebViewPostData", mPostData);
                // Only putType "1" adds a load-type extra ("get"); for any other value that extra
                // is left out.
                if ("1".equals(adInfo.getPutType())) {
                    intent.putExtra("..WebViewLoadType", "get");
                }
                context.startActivity(intent);

                finishSplash();
                if (listener != null) {
                    // A tap ends the splash with onAdClose after the landing page has been
                    // started.
                    listener.onAdClose(); // 广告页关闭
                }
            }
        });

        timerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the timer do nothing for non-skippable ads; with no ad data, skipping is
                // allowed.
                if (adInfo != null && !adInfo.isSkippable()) {
                    return;
                }
                MtaStatisticUtils.trackEvent("0_Splash_Ads_Skip_Click_Count");
                finishSplash();
                if (listener != null) {
                    // The skip button reports through onAdClick.
                    listener.onAdClick(); // 跳过广告
                }
            }
        });
    }

    /**
     * Can be called repeatedly. It neither removes views nor notifies the listener; callers report
     * the outcome themselves.
     */
    private void finishSplash() {
        finished = true;
        Logger.info("SplashView", ">>>>>>>remove judgeSplashOver");
        timerHandler.removeMessages(MSG_GET_ADVERTISE_INFO_TIMEOUT);
        timerHandler.removeMessages(MSG_TIMER_UPDATE);
    }

    private void updateCountdownText(int time) {
        if (timerText != null) {
            // Non-skippable ads show only the seconds, for example "3s". Skippable ads use the
            // localized splash_skip format with the number.
            if (adInfo != null && !adInfo.isSkippable()) {
                timerText.setText(String.format(Locale.getDefault(), "%ds", time));
                return;
            }
            timerText.setText(String.format(IPCamApplication.getAppContext().getString(R.string.splash_skip), time));
        }
    }

    /**
     * Message codes used with timerHandler: 1 for a countdown tick, 2 for the load timeout.
     */
    private static final int MSG_TIMER_UPDATE = 1;
    private static final int MSG_GET_ADVERTISE_INFO_TIMEOUT = 2;
}
