/*
 * Runs ad-table writes off the caller's thread. Each public method wraps its arguments in an
 * AdsMessage and posts it to a handler bound to a dedicated HandlerThread, and handleMessage then
 * calls the matching AdsInfoDbHelper method on that thread. One thread serves the process-wide
 * instance, so writes run one at a time in the order they were posted.
 */
package com.arcsoft.closeli.database;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.arcsoft.privarex.splash.SplashAdInfo;
import com.arcsoft.privarex.utils.WeakHandler;

public class AdsDbWorker implements Handler.Callback {
    private final int MSG_UPDATE_IMG_PATH = 1;
    private final int MSG_SAVE_AD = 2;
    private final int MSG_CLEAR_ADS = 3;

    private Handler handler;

    private HandlerThread thread;
    private AdsDbWorker() {
        thread = new HandlerThread("adsThread");
        thread.start();
        handler = new WeakHandler(this, thread.getLooper());
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * worker and starts its thread.
     */
    private static class SingletonHolder {
        private static AdsDbWorker INSTANCE = new AdsDbWorker();
    }

    public static AdsDbWorker getInstance() {
        return AdsDbWorker.SingletonHolder.INSTANCE;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Clear messages carry a null ad, so only the save and image-path cases read
        // adsMessage.ad.
        AdsMessage adsMessage = (AdsMessage)msg.obj;
        switch(msg.what) {
            case MSG_CLEAR_ADS:
                AdsInfoDbHelper.clearAll(adsMessage.resolver);
                break;
            case MSG_SAVE_AD:
                AdsInfoDbHelper.saveAd(adsMessage.resolver, adsMessage.ad);
                break;
            case MSG_UPDATE_IMG_PATH:
                AdsInfoDbHelper.updateImagePath(adsMessage.resolver, adsMessage.ad.getId(), adsMessage.ad.getLocalImagePath());
                break;
            default:
                break;
        }
        // Returning false tells Android's Handler that the callback did not consume the message,
        // so the handler's own handleMessage also receives it.
        return false;
    }

    public void updateImagePath(ContentResolver resolver, int id, String path) {
        handler.obtainMessage(MSG_UPDATE_IMG_PATH, new AdsMessage(resolver, id, path)).sendToTarget();
    }

    public void saveAd(ContentResolver resolver, SplashAdInfo ad) {
        handler.obtainMessage(MSG_SAVE_AD, new AdsMessage(resolver, ad)).sendToTarget();
    }

    public void clearAds(ContentResolver resolver) {
        handler.obtainMessage(MSG_CLEAR_ADS, new AdsMessage(resolver, null)).sendToTarget();
    }

    class AdsMessage {
        ContentResolver resolver;
        SplashAdInfo ad;

        AdsMessage(ContentResolver resolver, SplashAdInfo ad) {
            this.resolver = resolver;
            this.ad = ad;
        }

        /**
         * Wraps the id and path in a fresh SplashAdInfo so an image-path message has the same
         * shape as a save.
         */
        AdsMessage(ContentResolver resolver, int id, String path) {
            this.resolver = resolver;
            ad = new SplashAdInfo();
            ad.setId(id);
            ad.setLocalImagePath(path);
        }
    }
}
