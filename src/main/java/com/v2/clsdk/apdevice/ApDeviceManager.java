/*
 * Talks to an AP-mode device over encrypted UDP. Each operation builds a JSON request with
 * buildRequest, AES-encrypts it, sends it with a UdpSender, then decrypts the reply and maps it
 * with Gson into a model class, which it hands to a ResultCallback on a background thread.
 * Discovery broadcasts under the fixed class key and IV and records the replying host in its
 * result. Verify, change-password and set-password then address that ip and port under the
 * per-device key2 and iv2. Battery pushes arrive on a separate listening socket, kept in shared
 * fields from subscribeBattery until unsubscribeBattery stops it.
 */
package com.v2.clsdk.apdevice;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.v2.clsdk.apdevice.model.CLXApDeviceBattery;
import com.v2.clsdk.apdevice.model.CLXApDeviceInfo;
import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;
import com.v2.clsdk.apdevice.model.CLXApSetPassword;
import com.v2.clsdk.apdevice.model.CLXApVerifyResult;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.ThreadPoolManager;
import com.v2.clsdk.udp.UdpSender;
import com.v2.clsdk.util.AesCipher;
import com.v2.clsdk.util.NetUtils;

import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApDeviceManager {
    /**
     * Values that buildRequest writes into the "request" field, one per operation below.
     */
    private static final int ACTION_GET_DEV_INFO = 1;
    private static final int ACTION_VERIFY_USER_ID = 6;
    private static final int ACTION_CHANGE_PASSWORD = 7;
    private static final int ACTION_SET_PASSWORD = 8;
    /*获取设备信息请求的加密key与iv*/
    private static final String KEY_GET_DEV_INFO = "PLACEHOLDER_KEY_";
    private static final String IV_GET_DEV_INFO = "PLACEHOLDER_IV__";
    /**
     * Discovery datagrams go to this port on the subnet broadcast address. Battery pushes are
     * received locally on BROADCAST_LISTENER_PORT instead.
     */
    private static final int BROADCAST_PORT = 9999;
    private static final int BROADCAST_LISTENER_PORT = 8085;

    /**
     * Created lazily by getInstance with double-checked locking. Being volatile lets threads that
     * skip the lock see a fully constructed object.
     */
    public static volatile ApDeviceManager instance = null;
    /**
     * Listening socket wrapper for battery pushes. subscribeBattery sets it and unsubscribeBattery
     * stops it.
     */
    private UdpSender udpClient;
    /**
     * Decoder passed to udpClient's receive loop. It captures the key, iv and caller callback
     * given at subscribe time.
     */
    private ResultCallback<byte[]> batteryCallback;

    public static ApDeviceManager getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ApDeviceManager.class) {
                if (instance == null) {
                    instance = new ApDeviceManager();
                }
            }
        }
        return instance;

    }

    private ApDeviceManager() {
    }

    /**
     * 校验用户密码
     *
     * @param userId   用户名
     * @param password 密码
     * @param iv2      加密设备端iv
     * @param key2     加密设备端key
     * @param ip       设备ip
     * @param port     设备port
     * @param callback 校验结果
     */

    public void verifyUser(final String userId, final String password, final String iv2, final String key2, final String ip, final int port, final ResultCallback<CLXApVerifyResult> callback) {
        // Each call starts a fresh thread, so callback runs on that thread and not on the
        // caller's, and the network round trip never blocks the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClSdkLog.logDebug("CLXApDeviceManager", "verifyUserId "
                        + "userId : " + userId
                        + " deviceIp : " + ip
                        + " devicePort : " + port);
                try {
                    // If the key, iv or ip is empty or the port is 0, nothing is sent and the
                    // callback gets null. The log message points callers to run discovery first.
                    if (TextUtils.isEmpty(key2)
                            || TextUtils.isEmpty(iv2)
                            || TextUtils.isEmpty(ip)
                            || port == 0) {
                        ClSdkLog.logError("CLXApDeviceManager", "error: DeviceInfo is invalid, getDeviceInfo first");
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }
                    // Before encryption the request holds the common fields from buildRequest with
                    // request 6, plus username and password.
                    JSONObject obj = buildRequest(ACTION_VERIFY_USER_ID);
                    obj.put("username", userId);
                    obj.put("password", password);
                    // The reply is decrypted with the same key2 and iv2 that encrypted the
                    // request.
                    byte[] buf = AesCipher.encrypt(obj.toString(), key2, iv2);
                    byte[] receive = new UdpSender(buf, buf.length, ip, port, 5).sendForBytes();
                    String verifyUserResult = AesCipher.decrypt(receive, key2, iv2);
                    if (!TextUtils.isEmpty(verifyUserResult)) {
                        // fromJson returns null on malformed JSON, so callback can receive null
                        // even when a reply arrived.
                        CLXApVerifyResult rest = fromJson(verifyUserResult, CLXApVerifyResult.class);
                        callback.onResult(rest);
                    } else {
                        callback.onResult(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null);
                } catch (SocketException e) {
                    e.printStackTrace();
                    callback.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(null);
                }
            }
        }).start();
    }


    /**
     * 修改AP设备密码
     * @param oldPassword 旧密码
     * @param newPassword 新密码（用户密码）
     * @param iv2      加密设备端iv
     * @param key2     加密设备端key
     * @param callback 是否修改成功
     */
    public void changePassword(final String oldPassword, final String newPassword, final String iv2, final String key2, final String ip, final int port, final ResultCallback<CLXApVerifyResult> callback) {
        // Same validation, transport and error handling as verifyUser. Only action code 7 and the
        // password and oldpassword fields differ.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(key2)
                            || TextUtils.isEmpty(iv2)
                            || TextUtils.isEmpty(ip)
                            || port == 0) {
                        ClSdkLog.logError("CLXApDeviceManager", "error: DeviceInfo is invalid, getDeviceInfo first");
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }
                    JSONObject obj = buildRequest(ACTION_CHANGE_PASSWORD);
                    obj.put("password", newPassword);
                    obj.put("oldpassword", oldPassword);
                    byte[] buf = AesCipher.encrypt(obj.toString(), key2, iv2);
                    byte[] receive = new UdpSender(buf, buf.length, ip, port, 5).sendForBytes();
                    String requestResult = AesCipher.decrypt(receive, key2, iv2);
                    if (!TextUtils.isEmpty(requestResult)) {
                        CLXApVerifyResult rest = fromJson(requestResult, CLXApVerifyResult.class);
                        callback.onResult(rest);
                    } else {
                        callback.onResult(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null);
                } catch (SocketException e) {
                    e.printStackTrace();
                    callback.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(null);
                }
            }
        }).start();
    }

    /**
     * 获取AP设备信息
     * ps:该接口是广播模式
     *
     * @param callback 设备信息
     */
    public void getDeviceInfo(final ResultCallback<CLXApGetDeviceInfoResult> callback) {
        // Delegates with an empty offset, which is still sent in the "offset" field.
        getDeviceInfoByOffset("", callback);
    }

    /**
     * 获取AP设备信息
     * ps:该接口是广播模式
     *
     * @param offset   查询偏移量
     * @param callback 设备信息
     */
    public void getDeviceInfoByOffset(final String offset, final ResultCallback<CLXApGetDeviceInfoResult> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClSdkLog.logDebug("CLXApDeviceManager", "getDeviceInfo start");
                    JSONObject obj = buildRequest(ACTION_GET_DEV_INFO);
                    obj.put("offset", offset);
                    // Discovery runs before any device key is known, so it encrypts and decrypts
                    // with the fixed class key and iv rather than a per-device pair.
                    byte[] buf = AesCipher.encrypt(obj.toString(), KEY_GET_DEV_INFO, IV_GET_DEV_INFO);
                    // Sending to the subnet broadcast address lets a device answer without its IP
                    // being known in advance.
                    String srcIP = NetUtils.getBroadcastAddress();
                    ClSdkLog.logDebug("CLXApDeviceManager", "getDeviceInfo broadCastIP : " + srcIP);
                    UdpSender udpSender = new UdpSender(buf, buf.length, srcIP, BROADCAST_PORT, 5);
                    byte[] receive = udpSender.sendForBytes();
                    String deviceInfo = AesCipher.decrypt(receive, KEY_GET_DEV_INFO, IV_GET_DEV_INFO);
                    ClSdkLog.logDebug("CLXApDeviceManager", "getDeviceInfo deviceInfo : " + deviceInfo + " recv data length : " + receive.length);
                    if (callback != null) {
                        if (!TextUtils.isEmpty(deviceInfo)) {
                            CLXApGetDeviceInfoResult rest = fromJson(deviceInfo, CLXApGetDeviceInfoResult.class);
                            if (rest != null) {
                                CLXApDeviceInfo apDeviceInfo = rest.getDeviceInfo();
                                if (apDeviceInfo != null) {
                                    // Overwrites the IP in the decrypted payload with the host
                                    // that udpSender reports as remote, so the result carries the
                                    // address the reply came from.
                                    apDeviceInfo.setIp(udpSender.getRemoteHost());
                                }
                            }
                            callback.onResult(rest);
                        } else {
                            callback.onResult(null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(null);
                }
            }
        }).start();
    }

    /**
     * 设置AP设备密码
     * 该接口需要发正确的IP地址过来
     *
     * @param password 设备密码
     * @param key2     加密设备端key
     * @param iv2      加密设备端iv
     * @param callback 设置密码结果
     */
    public void setPassword(final String password, final String key2, final String iv2, final String ip, final int port, final ResultCallback<CLXApSetPassword> callback) {
        // Runs on the shared pool rather than a new thread, and sends without first checking key2,
        // iv2, ip or port. Any exception from sending, decrypting or parsing ends in
        // onResult(null). The parameters come as key2 then iv2, the reverse of verifyUser and
        // changePassword.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ClSdkLog.logDebug("CLXApDeviceManager", "setPassword");
                    JSONObject obj = buildRequest(ACTION_SET_PASSWORD);
                    obj.put("password", password);
                    byte[] buf = AesCipher.encrypt(obj.toString(), key2, iv2);
                    byte[] receive = new UdpSender(buf, buf.length, ip, port, 5).sendForBytes();
                    String setPasswordResult = AesCipher.decrypt(receive, key2, iv2);
                    ClSdkLog.logDebug("CLXApDeviceManager", "setPassword result: " + setPasswordResult);
                    if (!TextUtils.isEmpty(setPasswordResult)) {
                        CLXApSetPassword rest = fromJson(setPasswordResult, CLXApSetPassword.class);
                        callback.onResult(rest);
                    } else {
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(null);
                }
            }
        });
    }


    /**
     * 监听AP设备电量
     *
     * @param key      加密SDK端key
     * @param iv       加密SDK端IV
     * @param callback 设备电量回调
     */
    public void subscribeBattery(final String key, final String iv, final ResultCallback<CLXApDeviceBattery> callback) {
        // No payload and no remote target: this instance only listens, bound locally to
        // BROADCAST_LISTENER_PORT.
        udpClient = new UdpSender(null, 0, null, -1, 5);
        udpClient.setLocalAddress(null, BROADCAST_LISTENER_PORT);
        // Decrypts each datagram with the SDK-side key and iv, parses it, and forwards it only
        // when its response field equals 9. Null datagrams and other responses are dropped
        // silently. Decrypt or parse failures, including a null parse result, are logged and
        // dropped without reaching callback.
        batteryCallback = new ResultCallback<byte[]>() {
            @Override
            public void onResult(byte[] bytes) {
                if (bytes == null) {
                    return;
                }
                try {
                    String batteryInfo = AesCipher.decrypt(bytes, key, iv);
                    ClSdkLog.logDebug("CLXApDeviceManager", "batteryInfo result: " + batteryInfo);
                    if (!TextUtils.isEmpty(batteryInfo)) {
                        CLXApDeviceBattery battery = fromJson(batteryInfo, CLXApDeviceBattery.class);
                        if (battery.getResponse() == 9) {
                            callback.onResult(battery);
                        }
                    }
                } catch (Exception e) {
                    ClSdkLog.logError("CLXApDeviceManager", "setBatteryLisenter callback error: " + e.getMessage());
                }
            }
        };
        // receiveLoop runs on a pool thread, so subscribeBattery returns at once and callback
        // fires on that thread for each matching packet.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    udpClient.receiveLoop(batteryCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 释放资源
     */
    public void unsubscribeBattery() {
        // Before any subscribeBattery call this does nothing. Otherwise it stops udpClient and
        // clears batteryCallback, but udpClient stays assigned.
        if (udpClient != null) {
            udpClient.stop();
            batteryCallback = null;
        }

    }

    /**
     * Builds the fields every request shares: the action code, a session id made from the current
     * time in milliseconds as a string, and a local timestamp. Callers then add their own
     * operation fields to the returned object.
     */
    private JSONObject buildRequest(int action) throws JSONException {
        JSONObject obj = new JSONObject();
        // A new formatter per call avoids sharing one SimpleDateFormat, which is not thread-safe,
        // across the concurrent request threads.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
        obj.put("request", action);
        obj.put("sessionid", String.valueOf(System.currentTimeMillis()));
        obj.put("time", timestampFormat.format(new Date()));
        return obj;
    }

    /**
     * Uses a new Gson for every call. Malformed input is printed and yields null, so every caller
     * must allow a null result.
     */
    private <T> T fromJson(String json, Class<T> classOfT) {
        T data = null;
        Gson gson = new Gson();
        if (gson != null) {
            try {
                data = gson.fromJson(json, classOfT);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

}
