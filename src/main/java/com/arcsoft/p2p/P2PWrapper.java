/*
 * Holds the one Java object the native P2P code calls back into and declares the native calls the
 * app uses. getInstance creates the object once and swaps its callback. Calls that open a session
 * return a long handle, which is passed back to the send, receive and destroy calls. Most results
 * are status codes whose meaning is set by the native side.
 */
package com.arcsoft.p2p;

import android.content.Context;

/**
 * Java side of the native P2P library (libP2PWrapper, loaded by LogonSessionImpl). One instance
 * per process; the native code reports its events to the callback held here.
 */
public class P2PWrapper {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static P2PWrapper instance;

    /**
     * Read by the native code, which calls its CBHandle* methods with this wrapper.
     */
    private P2PWrapperCallback callback;

    private P2PWrapper() {
    }

    /**
     * The callback given last replaces the earlier one.
     */
    public static synchronized P2PWrapper getInstance(P2PWrapperCallback callback) {
        // The method is synchronized, so two first calls racing on different threads still create
        // just one instance.
        if (instance == null) {
            instance = new P2PWrapper();
        }
        // Replaced on every call, with a null too, so events after this go only to the newest
        // callback.
        instance.callback = callback;
        return instance;
    }

    /**
     * Starts the P2P core and connects to the XMPP server host:port; 0 on success.
     */
    public native int StartP2P(String serverKey, String region, String secret, Context context, int mode,
                               boolean debug, String host, int port);

    public native void StopP2P();

    public native void SetLogMode(boolean toFile, boolean verbose);

    public native void SetXmppServerAddr(String host, int port);

    public native boolean SetProductKeyInfo(String address, String path, boolean enabled, int retryCount);

    public native void HideOtherProductNode(boolean hide);

    public native void SetNetworkStatus(boolean connected);

    /**
     * Logs in with an account; type 0 user name, 1 e-mail, 2 unified id. 0 or -2 mean logged in.
     */
    public native int Login(int type, String account, String password, String resource, String nick, String srcId);

    public native int AccessToken(int type, String unifiedId, String token, String srcId);

    public native void Logout(boolean keepConnection);

    public native String GetSdkVersion();

    public native long GetNativeP2PHandle();

    public native String Getp2pId();

    public native String GetPeerId(long handle);

    public native int GetP2pConnectType(String srcId);

    /**
     * Opens a data session to a peer by its full id; 0 when none was opened.
     */
    public native long CreateAppObjByFullId(String fullPeerId, boolean reliable);

    public native void DestroyAppObj(long handle);

    /**
     * Sends an XMPP text message to a peer; 0 when sent.
     */
    public native int SendMessage(String fullPeerId, String message, int timeout, boolean reliable, boolean cached);

    /**
     * The data goes to the session the handle names. The boolean reports whether it was sent
     * within timeout.
     */
    public native boolean SendData(long handle, byte[] data, int timeout, boolean reliable);

    /**
     * Receives exactly size bytes within timeout milliseconds, or null.
     */
    public native byte[] RecvData(long handle, int size, int timeout);

    /**
     * Fills the caller's buffer instead of returning a new array, and reports with the boolean
     * whether size bytes arrived.
     */
    public native boolean RecvDataWithBuf(long handle, byte[] buffer, int size, int timeout);
}
