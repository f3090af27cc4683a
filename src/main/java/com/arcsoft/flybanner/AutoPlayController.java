/*
 * Advances a banner pager one page at a time on a timer. A Handler message with code 1000
 * reschedules itself after each advance. start() and stop() gate that timer through the running
 * flag and the enabled switch, and release() drops every pending message. The handler keeps the
 * controller only through a weak reference, so a queued message does not keep the controller
 * reachable.
 */
package com.arcsoft.flybanner;

import android.os.Handler;
import android.os.Message;

import com.arcsoft.flybanner.pager.BannerPager;

import java.lang.ref.WeakReference;

/**
 * 自动播放控制器
 */
class AutoPlayController {
    private BannerPager banner;
    private boolean enabled = true;
    private AutoPlayHandler handler;
    private boolean running = false;

    AutoPlayController(BannerPager pager){
        handler = new AutoPlayHandler(this);
        this.banner = pager;
    }

    /**
     * The delay in ms is the current page's show time, or 5000 when that reports 0.
     */
    private int getDelay(){
        return banner.getCurrentPageShowTime()==0?5000:banner.getCurrentPageShowTime();
    }

    boolean isEnabled(){
        return enabled;
    }

    void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    void start() {
        // The hasMessages check keeps a second start from queueing a duplicate tick, even when
        // running was reset by release while a message is still queued.
        if (enabled && !running && !handler.hasMessages(1000)) {
            running = true;
            handler.sendEmptyMessageDelayed(1000, getDelay());
        }
    }

    void stop() {
        if (running) {
            running = false;
            handler.removeMessages(1000);
        }
    }

    /**
     * Clears every pending message and resets running.
     */
    void release(){
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    private static class AutoPlayHandler extends Handler{
        private WeakReference<AutoPlayController> controllerRef;
        AutoPlayHandler(AutoPlayController controller){
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoPlayController controller = controllerRef.get();
            if(controller != null){
                // This moves to the banner's getCurrentPage() + 1 and then reschedules. The
                // running flag is not consulted here, so ticks continue until stop or release
                // removes the message.
                controller.banner.setCurrentPage(controller.banner.getCurrentPage() + 1);
                controller.handler.sendEmptyMessageDelayed(1000, controller.getDelay());
            }
        }
    }
}
