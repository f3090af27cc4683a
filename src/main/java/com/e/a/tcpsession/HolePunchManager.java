/*
 * Tracks which camera devices report themselves online and how recent and fast their round-trip
 * reports are, and sends hole-punch packets from one background worker thread. Public calls put
 * messages on a Handler bound to the thread that startWorker creates. That thread either opens a
 * logon session and sends an encoded header, or passes a request id to a camera session. Status
 * and RTT reports are parsed from JSON into a list and a map keyed by device id plus channel
 * number, and isOnline needs both. startWorker must run before punchHole or postCallback, or their
 * messages are dropped.
 */
package com.e.a.tcpsession;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.stream.session.CameraManager;
import com.welvelix.codec.HeaderCodec;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.SdkException;
import com.e.a.camera.CameraSessionApi;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HolePunchManager {

    /**
     * Volatile so that the double-checked lazy init in getInstance hands other threads a fully
     * built object; release sets it back to null.
     */
    private static volatile HolePunchManager instance = null;

    public static HolePunchManager getInstance() {
        if (instance == null) {
            synchronized (HolePunchManager.class) {
                if (instance == null) {
                    instance = new HolePunchManager();
                }
            }
        }

        return instance;
    }

    /**
     * Static, so the worker belongs to the class rather than to one manager; both fields are null
     * until startWorker and again after release, and the enqueue methods test handler for null.
     */
    private static HandlerThread handlerThread;
    private static Handler handler;

    /**
     * Keyed by device id, an underscore and the channel number, e.g. "cam1_0"; onRttReport writes
     * it and isRttFresh and getRttInfo read it, possibly from different threads.
     */
    private Map<String, RttInfo> rttInfos = new ConcurrentHashMap<String, RttInfo>();
    /**
     * Uses the same composite key as rttInfos; each key is added at most once and entries are
     * never removed in this class.
     */
    private List<String> onlineDevices = new CopyOnWriteArrayList<String>();

    /**
     * Messages are handled one at a time, in the order sent, on the thread named HolePunch, so the
     * session creation and network send in sendPunchData run off the caller's thread.
     */
    public void startWorker() {
        handlerThread = new HandlerThread("HolePunch");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            // the worker handles at most 10 messages in total
            private int messageCount = 0;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Punch and callback messages share one counter, so six punches followed by
                    // five callbacks leave the fifth callback ignored.
                    case MSG_WHAT_PUNCH:
                        if (messageCount < 10 && msg.obj != null) {
                            // obj is the String given to enqueuePunch; the boolean result of
                            // sendPunchData is discarded.
                            String deviceId = String.valueOf(msg.obj);
                            sendPunchData(deviceId);
                            ++messageCount;
                        }
                        break;
                    case MSG_WHAT_CALLBACK:
                        if (messageCount < 10 && msg.obj != null) {
                            CameraSessionApi session = (CameraSessionApi) msg.obj;
                            Bundle bundle = msg.getData();
                            // reqId stays null when the message carries no data bundle, and
                            // setPeerId then receives null.
                            String reqId = null;
                            if (bundle != null) {
                                reqId = bundle.getString(KEY_REQ_ID);
                            }
                            session.setPeerId(reqId);

                            ++messageCount;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private static final int MSG_WHAT_PUNCH = 1;
    /**
     * Only devices that CameraManager reports as P2P-online are queued; others are dropped and the
     * caller is not told.
     */
    public void punchHole(String deviceId) {
        if (CameraManager.getInstance().isP2POnline(deviceId)) {
            enqueuePunch(deviceId);
        }
    }

    private static final int MSG_WHAT_CALLBACK = 2;
    private static final String KEY_REQ_ID = "reqid";
    /**
     * Nothing is checked here; the session and request id are delivered later on the worker
     * thread.
     */
    public void postCallback(CameraSessionApi session, String reqId) {
        enqueueCallback(session, reqId);
    }

    /**
     * If the worker has not been started or has been released, the message is silently dropped.
     */
    private void enqueuePunch(String deviceId) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_WHAT_PUNCH, deviceId);
            handler.sendMessage(msg);
        }
    }

    /**
     * The session travels in msg.obj and the request id in a Bundle under KEY_REQ_ID, which
     * handleMessage reads back.
     */
    private void enqueueCallback(CameraSessionApi session, String reqId) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_WHAT_CALLBACK, session);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_REQ_ID, reqId);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Pending messages are removed before the thread quits, so queued punches do not run. Clearing
     * instance makes the next getInstance build a new manager with empty collections, and
     * startWorker must be called again before punches work.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        rttInfos.clear();

        instance = null;
    }

    /**
     * Gets a session handle from the logon session factory, encodes a type header as the payload
     * and sends it through the P2P API with type 1 and the flag true. A zero handle skips the
     * send, and SDK or encoding exceptions are printed; in both cases the result is false.
     */
    private boolean sendPunchData(String deviceId) {
        ClSdkLog.logInfo("HolePunchManager", String.format("HolePunch start oldP2P, %s is Logon online: %s",
                deviceId, CameraManager.getInstance().isP2POnline(deviceId)));
        long handle = LogonSessionFactory.getInstance().createSession(deviceId);
        ClSdkLog.logInfo("HolePunchManager", "Session = " + handle);

        boolean ret = false;
        try {
            byte[] payload = new HeaderCodec.TypeHeader().encode();
            if (handle != 0) {
                ret = SessionRouter.getInstance().getP2PApi().sendData(handle, payload, 1, true);
                ClSdkLog.logInfo("HolePunchManager", "Send message ret: " + ret);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return  ret;
    }

    /**
     * The status argument is not read; only a body "status" of "1" records the device. Example:
     * {"deviceid":"cam1","status":"1","channelno":2} adds "cam1_2"; a missing channelno reads as
     * 0, giving "cam1_0", and a negative one gives just "cam1".
     */
    public void onDeviceStatus(int status, String bodyJson) {
        if (bodyJson == null) {
            return;
        }

        try {
            JSONObject rb = new JSONObject(bodyJson);
            String deviceId = rb.optString("deviceid");
            String deviceStatus = rb.optString("status");
            int channelno = rb.optInt("channelno");

            if ("1".equals(deviceStatus)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(deviceId);

                if (channelno >= 0) {
                    stringBuilder.append("_");
                    stringBuilder.append(channelno);
                }

                if (!onlineDevices.contains(stringBuilder.toString())) {
                    onlineDevices.add(stringBuilder.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one RTT report together with the local time in milliseconds when it arrived, which
     * isRttFresh compares with the clock. Not static, so each instance keeps a reference to its
     * enclosing manager.
     */
    public class RttInfo {
        private String deviceId = "";
        private String channelId = "";
        private int rtt = 0;
        private long timestamp = 0;
        private int channelNo = 0;

        public RttInfo(String deviceId, int channelNo, String channelId, int rtt, long timestamp) {
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.rtt = rtt;
            this.timestamp = timestamp;
            this.channelNo = channelNo;
        }

        public int getRtt() {
            return rtt;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return "RTTInfo{" +
                    "deviceId='" + deviceId + '\'' +
                    ", channelId='" + channelId + '\'' +
                    ", rtt=" + rtt +
                    ", timestamp=" + timestamp +
                    ", channelNo=" + channelNo +
                    '}';
        }
    }

    /**
     * Reports with a non-zero status or an empty body are ignored. A newer report for the same key
     * replaces the older one, and the stored timestamp is the local arrival time, not a value from
     * the body.
     */
    public void onRttReport(int status, String bodyJson) {
        if (status != 0 || TextUtils.isEmpty(bodyJson)) {
            return;
        }

        try {
            JSONObject rb = new JSONObject(bodyJson);
            String deviceId =  rb.optString("deviceid");
            String channelId = rb.optString("channelId");
            int channelNo = rb.optInt("channelno");
            int rtt = rb.optInt("rtt");

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(deviceId);

            if (channelNo >= 0) {
                stringBuilder.append("_");
                stringBuilder.append(channelNo);
            }

            // The key is empty only when deviceid is missing or empty and channelno is negative;
            // such reports are not stored.
            if (!TextUtils.isEmpty(stringBuilder.toString())) {
                RttInfo rttInfo = new RttInfo(deviceId, channelNo, channelId, rtt, System.currentTimeMillis());
                rttInfos.put(stringBuilder.toString(), rttInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is used directly as the key, so it must already carry the channel suffix, e.g.
     * "cam1_0", to match what onDeviceStatus and onRttReport stored.
     */
    public boolean isOnline(String deviceId) {
        return onlineDevices.contains(deviceId) && isRttFresh(deviceId);
    }

    public RttInfo getRttInfo(String deviceId) {
        // A null or empty id returns null without touching the map.
        if (!TextUtils.isEmpty(deviceId) && rttInfos != null) {
            return rttInfos.get(deviceId);
        }

        return null;
    }

    /**
     * Fresh means an rtt below 100 and a report less than 60,000 ms old. Example: rtt 80 received
     * at 10,000 ms is fresh at 69,999 ms and stale at 70,000 ms, and an rtt of 100 is never fresh.
     */
    public boolean isRttFresh(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            RttInfo rttInfo = rttInfos.get(deviceId);
            if (rttInfo != null && rttInfo.getRtt() < 100 &&
                    (System.currentTimeMillis() - rttInfo.getTimestamp()) < 60*1000) {
                return true;
            }
        }

        return false;
    }

}
