/*
 * A Handler that passes each message to a Handler.Callback held only weakly, so pending messages
 * do not keep the callback's owner alive; once the callback is collected, messages are dropped
 * silently.
 */
package com.arcsoft.privarex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<Callback> callbackRef;
    /**
     * Binds to the calling thread's Looper; the no-argument Handler constructor throws if that
     * thread has none.
     */
    public WeakHandler(Callback callback){
        callbackRef = new WeakReference<>(callback);
    }
    public WeakHandler(Callback callback, Looper looper) {
        super(looper);
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        if(callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().handleMessage(msg);
        }
    }
}
