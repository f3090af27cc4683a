/*
 * Wraps a PlayerListener so that each of the four callbacks is posted to a Handler instead of
 * running on the caller's thread. Each call captures its arguments in a Runnable and returns at
 * once. The target then runs later on the handler's looper, in the order the calls were posted.
 * The handler and target are the only state.
 */
package com.v2.clsdk.player;

import android.os.Handler;

import com.pelderex.MediaPlayer.CMMFMediaPlayer;

/**
 * Player callbacks come from the player's threads; this hands each one to the target on the
 * handler's thread (the UI thread for a main-looper handler, whose pending calls the owner can
 * drop with removeCallbacksAndMessages).
 */
public class MainThreadPlayerListener implements PlayerListener {

    /**
     * Decides which thread the target runs on; every callback goes through it.
     */
    private final Handler handler;
    private final PlayerListener target;

    public MainThreadPlayerListener(Handler handler, PlayerListener target) {
        this.handler = handler;
        this.target = target;
    }

    @Override
    public void onStatusChanged(final int status, final int oldStatus) {
        // post returns immediately, and if the looper is quitting the message is dropped and the
        // target is never called. The arguments are captured as final values, but mp and player
        // are live objects that may have changed by the time the target runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onStatusChanged(status, oldStatus);
            }
        });
    }

    @Override
    public void onMediaError(final CMMFMediaPlayer mp, final String what, final String extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onMediaError(mp, what, extra);
            }
        });
    }

    @Override
    public void onFrameInfo(final PlayerEngine player, final int trackType, final int trackLen) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onFrameInfo(player, trackType, trackLen);
            }
        });
    }

    @Override
    public void onPlayerInfo(final int infoType, final int extraData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onPlayerInfo(infoType, extraData);
            }
        });
    }
}
