/*
 * Implements every LogonSession method with no effect. Numeric results are -1, boolean results
 * false and object results null, except getPtzPosition. LogonSessionFactory hands out its single
 * instance when the real implementation can't be loaded, so callers keep running but receive
 * failure values.
 */
package com.e.a.tcpsession;

import android.content.Context;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.ConnectConfig;
import com.stream.session.PtzDirection;
import com.e.a.camera.StreamInfo;
import com.v2.clsdk.core.ClSdkLog;

public class NullLogonSession implements LogonSession {
    // Stub used when the real logon session is unavailable
    private static String TAG = "LogonSessionHolder";
    /**
     * Typed as the interface and volatile, so the double-checked init in getInstance hands out a
     * complete object.
     */
    private static volatile LogonSession instance = null;
    private NullLogonSession() {
        ClSdkLog.logDebug(TAG, "construct init<>");
    }
    /**
     * Locks on LogonSession.class rather than on this class; one instance is built, and its
     * construction is logged once.
     */
    public static LogonSession getInstance() {
        if (instance == null) {
            synchronized (LogonSession.class) {
                if (instance == null) {
                    instance = new NullLogonSession();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context env, ConnectConfig config, P2PWrapperCallback callback) {

    }

    @Override
    public void uninit() {

    }

    @Override
    public void connect(String activation, String host, String registerServer, String stun, String turn) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public P2PWrapper getP2pWrapper() {
        return null;
    }

    @Override
    public int sendData(byte[] data) {
        return -1;
    }

    @Override
    public String parseResourceId(String fullResourceId) {
        return null;
    }

    @Override
    public boolean isValidFullResourceId(String fullResourceId) {
        return false;
    }

    @Override
    public boolean isFriendFullResouceId(String ResourceId) {
        return false;
    }

    /**
     * -1 is the failure value for a session; destroySession ignores whatever handle it is given.
     */
    @Override
    public long createSession(String udid) {
        return -1;
    }

    @Override
    public void destroySession(long session) {

    }

    /**
     * Nothing is sent, so the result is always false.
     */
    @Override
    public boolean sendData(long session, byte[] data, int dataType, boolean reliable) {
        return false;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public void reconnect() {

    }

    @Override
    public long get4GSignalStrength(String device) {
        return -1;
    }

    @Override
    public String getDoorbellPowerStatus(String device) {
        return null;
    }

    @Override
    public String getDeviceLiveCount(String deviceId) {
        return null;
    }

    @Override
    public String getWifiStrength(String device) {
        return null;
    }

    @Override
    public int getP2pConnectType(String device) {
        return -1;
    }

    @Override
    public void setNetworkStatus(boolean connected) {

    }

    @Override
    public void setDeviceCall(String devieceId, boolean b) {
        
    }

    /**
     * -1 signals that there is no handle.
     */
    @Override
    public long getHandle() {
        return -1;
    }

    @Override
    public int sendMessage(ClxMsgParam param, StreamInfo streamInfo) {
        return -1;
    }

    @Override
    public int formatSDCard(String deviceId) {
        return -1;
    }

    @Override
    public int getSDCardInfo(String deviceId, SDCardInfo.SDCardUsage info) {
        return -1;
    }

    @Override
    public int wakeupDevice(String deviceId, int count) {
        return -1;
    }

    /**
     * Unlike the other getters, returns a one-element array holding 0 instead of null, so reading
     * index 0 yields 0 rather than throwing.
     */
    @Override
    public int[] getPtzPosition(String deviceId) {
        return new int[1];
    }

    @Override
    public int setPtzPosition(String deviceId, PtzDirection direction, int param, int[] pos) {
        return -1;
    }
}
