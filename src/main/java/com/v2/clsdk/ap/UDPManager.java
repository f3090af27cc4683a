/*
 * Sends single JSON datagrams to a given host and port on a background pool thread, without
 * returning any result to the caller. sendWakeUp builds a signed wake-up message and hands it to
 * send. The send count is a static value read when each task runs, so setMaxSendCount also affects
 * tasks that are already queued.
 */
package com.v2.clsdk.ap;

import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.Md5Utils;
import com.v2.clsdk.core.util.ThreadPoolManager;
import com.v2.clsdk.udp.UdpSender;

import org.json.JSONObject;

public class UDPManager {
    public static String TAG = "UDPManager";

    private static int MAX_SEND_COUNT = 3;

    private static volatile UDPManager ourInstance;

    /**
     * 单例
     */
    public static UDPManager getInstance() {
        if (ourInstance == null) {
            synchronized (UDPManager.class) {
                if (ourInstance == null) {
                    ourInstance = new UDPManager();
                }
            }
        }
        return ourInstance;
    }

    private UDPManager() {
    }

    /**
     * 设置最大的发送次数
     *
     * @param sendCount 发送次数
     */
    public void setMaxSendCount(int sendCount) {
        // Static, so the new count applies to every later send from any caller.
        UDPManager.MAX_SEND_COUNT = sendCount;
    }

    /**
     * The signature is the MD5 of sessionId written directly in front of "id=…". Example:
     * sessionId "abc", deviceId "d", mid "1000", pk "k" and account "u" give
     * "abcid=d&mid=1000&pk=k&uid=u&type=11". The same mid and the stripped deviceId go into the
     * message, so the receiver can rebuild this string. A null deviceId throws, and then nothing
     * is sent.
     */
    public void sendWakeUp(String hostname, int port, String pk, String sessionId, String account, String deviceId) {
        JSONObject contentJson = new JSONObject();
        try {
            deviceId = deviceId.replace("xxxxS_","");
            String mid = String.valueOf(System.currentTimeMillis());
            String sigValue = String.format("%sid=%s&mid=%s&pk=%s&uid=%s&type=%s",
                    sessionId, deviceId, mid, pk, account, "11");
            String sig = Md5Utils.getMd5(sigValue);

            contentJson.put("uid", account);
            contentJson.put("id", deviceId);
            contentJson.put("mid", mid);
            contentJson.put("type", "11");
            contentJson.put("pk", pk);
            contentJson.put("sig", sig);

            send(hostname, port, contentJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns at once; the JSON is turned into text only when the pool thread runs, so changes
     * made to contentJson before then are sent too.
     */
    public void send(final String hostname, final int port, final JSONObject contentJson) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UdpSender udpSender = null;
                try {
                    ClSdkLog.logInfo(TAG, "send:" + contentJson.toString());
                    byte data[] = contentJson.toString().getBytes();
                    udpSender = new UdpSender(data, data.length, hostname, port, MAX_SEND_COUNT);
                    udpSender.send();
                } catch (Exception e) {
                    ClSdkLog.logDebug(TAG, "Exception " + e.toString());
                } finally {
                    // Stopped in finally so the sender is released even when construction
                    // succeeded but sending threw.
                    if (udpSender != null) {
                        udpSender.stop();
                    }
                }
            }
        });
    }
}
