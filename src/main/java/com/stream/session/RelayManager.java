/*
 * Singleton fan-out point for relay events. Callbacks are held through weak references in a
 * copy-on-write list, and each on* method forwards to every callback whose referent is still
 * alive. Registering does not keep a callback alive, so the caller must hold a strong reference of
 * its own.
 */
package com.stream.session;

import com.v2.clsdk.core.ClSdkLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RelayManager {
    private RelayManager() {
    }

    public static RelayManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the instance
     * lazily without explicit locking.
     */
    static class InstanceHolder {
        static RelayManager INSTANCE = new RelayManager();
    }

    public interface RelayCallback {
        void onData(int devType, int streamType, String peerId, byte[] frame);

        void onMessage(String message);

        void onStatus(String message, int devicetype);
    }

    /**
     * Iteration runs over a snapshot, so removeCallback can remove entries while it loops and
     * concurrent adds do not break dispatch.
     */
    private List<WeakReference<RelayCallback>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Compares referents by identity, so the same object is added only once.
     */
    public void addCallback(RelayCallback callback) {
        boolean inList = false;
        for (WeakReference<RelayCallback> lis : listeners) {
            if (lis.get() == callback) {
                inList = true;
                break;
            }
        }
        if (!inList) {
            listeners.add(new WeakReference<RelayCallback>(callback));
        }
    }

    /**
     * One pass removes the given callback and any references already cleared. A null argument
     * removes only cleared references.
     */
    public void removeCallback(RelayCallback callback) {
        for (WeakReference<RelayCallback> lis : listeners) {
            if (lis.get() == callback
                    || lis.get() == null) // and remove empty weak reference
                listeners.remove(lis);
        }
    }

    public interface ErrorCallback{
        void onError(String msg);
    }

    private WeakReference<ErrorCallback> callbackRef;

    /**
     * peerId arrives as onStatus's message and cmd as its devicetype.
     */
    public void onTcpBufferResult(String peerId, int cmd) {
        for (WeakReference<RelayCallback> relayCallback : listeners) {
            if (relayCallback.get() != null) {
                relayCallback.get().onStatus(peerId, cmd);
            }
        }
    }

    public void onCommonMessage(String message) {
        for (WeakReference<RelayCallback> relayCallback : listeners) {
            if (relayCallback.get() != null) {
                relayCallback.get().onMessage(message);
            }
        }
    }

    /**
     * index counts live callbacks. For example, three entries with one cleared logs a count of 2
     * in a total of 3.
     */
    public void onTypedMessage(int devType, int streamType, String peerId, byte[] frame) {
        int index = 0;
        for (WeakReference<RelayCallback> relayCallback : listeners) {
            if (relayCallback.get() != null) {
                index++;
                relayCallback.get().onData(devType, streamType, peerId, frame);
            }
        }
        ClSdkLog.logDebug("FULLRELAYPROXY", String.format("not null callback count %s in total:%s:", index, listeners.size()));

    }

    public void dispatchCommonMessage(String msg){
        if (callbackRef != null){
            ErrorCallback errorCallback = callbackRef.get();
            if (errorCallback!=null){
                errorCallback.onError(msg);
            }
        }
    }
}
