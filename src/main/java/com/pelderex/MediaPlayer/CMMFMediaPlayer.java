/*
 * Bridges the native player to Java listeners. The constructor picks a looper, builds the handler
 * on it and hands native_setup a weak reference to this object. Native code later calls the two
 * static post methods with that reference from its own threads, and they pass each report to the
 * handler, so listeners run on the creating thread. release clears the listeners and the queued
 * work before freeing the native side, so no later report reaches a listener.
 */
package com.pelderex.MediaPlayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Java side of the native media player. The native player is tied to mNativeContext; it reports
 * back through postEventFromNative and postDataCollectionFromNative, and the listeners hear it on
 * the thread that created the player (the main thread when that thread has no looper).
 */
public class CMMFMediaPlayer {

    @SuppressWarnings("unused")
    private long mNativeContext;
    private final EventHandler mEventHandler;
    private OnPlayerMessageListener mOnPlayerMessageListener;
    private OnPlayerDataCollectionListener mOnDataCollectionListener;

    /**
     * what: 1 prepared, 2 completion, 3 buffering percent, 5 video size, 8 stopped, 100 error,
     * 200 info, 1000 message.
     */
    public interface OnPlayerMessageListener {
        void onPlayerMessage(CMMFMediaPlayer mp, int what, int arg1, int arg2);
    }

    /**
     * Receives the records the native player collects once data collection is switched on.
     */
    public interface OnPlayerDataCollectionListener {
        void onPlayerDataCollection(CMMFMediaPlayer mp, String type, String data);
    }

    public CMMFMediaPlayer() {
        Looper looper = Looper.myLooper();
        mEventHandler = new EventHandler(looper != null ? looper : Looper.getMainLooper());
        // A weak reference lets this object be garbage collected while native code still holds
        // what it was given; after that the post methods get null and drop the report.
        native_setup(new WeakReference<CMMFMediaPlayer>(this));
    }

    public void setOnPlayerMessageListener(OnPlayerMessageListener listener) {
        mOnPlayerMessageListener = listener;
    }

    public void setOnDataCollectionListener(OnPlayerDataCollectionListener listener) {
        mOnDataCollectionListener = listener;
    }

    /**
     * Frees the native player; messages still queued are dropped and the listeners are cleared.
     */
    public void release() {
        mOnPlayerMessageListener = null;
        mOnDataCollectionListener = null;
        // null matches every token, so this removes both queued event messages and posted
        // data-collection runnables.
        mEventHandler.removeCallbacksAndMessages(null);
        // Runs last, so native code may still post after the queue is emptied; those reports reach
        // no listener because both fields are already null.
        _release();
    }

    public static native String getVersion();

    private native void native_setup(Object weakThis);

    private native void _release();

    /**
     * Called from native code, on any thread.
     */
    @SuppressWarnings("unused")
    private static void postEventFromNative(Object weakThis, int what, int arg1, int arg2) {
        CMMFMediaPlayer mp = (CMMFMediaPlayer) ((WeakReference<?>) weakThis).get();
        if (mp == null) {
            return;
        }
        // obtainMessage takes a Message from the pool; what, arg1 and arg2 reach handleMessage
        // unchanged.
        mp.mEventHandler.sendMessage(mp.mEventHandler.obtainMessage(what, arg1, arg2));
    }

    /**
     * Called from native code, on any thread.
     */
    @SuppressWarnings("unused")
    private static void postDataCollectionFromNative(Object weakThis, final String type, final String data) {
        final CMMFMediaPlayer mp = (CMMFMediaPlayer) ((WeakReference<?>) weakThis).get();
        if (mp == null) {
            return;
        }
        mp.mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when it was posted, so one
                // cleared or replaced in between is honored.
                OnPlayerDataCollectionListener listener = mp.mOnDataCollectionListener;
                if (listener != null) {
                    listener.onPlayerDataCollection(mp, type, data);
                }
            }
        });
    }

    private class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Copied to a local so a release that nulls the field between the check and the call
            // cannot cause a NullPointerException.
            OnPlayerMessageListener listener = mOnPlayerMessageListener;
            if (listener != null) {
                listener.onPlayerMessage(CMMFMediaPlayer.this, msg.what, msg.arg1, msg.arg2);
            }
        }
    }
}
