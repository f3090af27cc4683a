/*
 * Talks to a device on the local subnet over UDP broadcast to list nearby Wi-Fi networks and to
 * pass it network credentials. initBroadcastIP must run first, because every request is sent to
 * the static BROADCAST_IP on DES_PORT. addToWifi first sends request 1 to get an AES key and IV.
 * It then encrypts ssid, password, user and token and sends request 3. One UdpSender field is
 * shared by all requests: each request stops whatever sender is left there before creating its
 * own, and stops its own again in finally.
 */
package com.v2.clsdk.ap;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.v2.clsdk.apdevice.ResultCallback;
import com.v2.clsdk.udp.UdpSender;
import com.v2.clsdk.util.AesCipher;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class APManager {
    /**
     * Null until initBroadcastIP runs and again after clear(); static, so every instance sends to
     * the same address.
     */
    public static String BROADCAST_IP = null;

    public static final int DES_PORT = 20188;
    public static String TAG = "APManager";

    /**
     * One network as reported in the "wifilist" array of request 5; mode is sent back unchanged in
     * request 3.
     */
    public static class WiFiInfo{
        public String ssid;
        public String bssid;
        public int    mode;
        public String signal; // 信号强度
    }

    /**
     * Parsed reply to request 1; key and iv are filled only when mode is 1, as Base64-decoded
     * bytes read as UTF-8 text up to the first zero byte.
     */
    public static class EncryptKey {
        public String iv;
        public String key;
        public String reply;
        public int    mode;
    }

    private UdpSender mUdpSender;
    private static final int MAX_SEND_COUNT = 5;

    private static volatile APManager ourInstance;

    /**
     * 单例
     */
    public static APManager getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the lock makes sure only one is built.
        if (ourInstance == null) {
            synchronized (APManager.class) {
                if (ourInstance == null) {
                    ourInstance = new APManager();
                }
            }
        }
        return ourInstance;
    }

    private APManager() {
    }

    /**
     * After this, getInstance builds a new object and initBroadcastIP has to run again before any
     * request.
     */
    public static void clear(){
        ourInstance = null;
        BROADCAST_IP = null;
    }

    public boolean initBroadcastIP(){
        BROADCAST_IP = getLocalIpAddress();
        if(!TextUtils.isEmpty(BROADCAST_IP)){
            // getIPAddress only returns four dot-separated parts, so indexes 0 to 2 exist whenever
            // the string is non-empty.
            String array[] = BROADCAST_IP.split("\\.");
            BROADCAST_IP = array[0] + "." + array[1] + "." + array[2] + ".255";
        }
        return !TextUtils.isEmpty(BROADCAST_IP);
    }

    /**
     * Returns -1 when no key is obtained, when the reply is empty or when anything throws;
     * otherwise returns the reply's "result" integer (0 if that field is absent).
     */
    public int addToWifi(WiFiInfo wiFiInfo, String pwd, String user, String token, String language, String validCode, int phoneType, ResultCallback<String> callback){
        try {
            // The key exchange must come first because the credential fields below are encrypted
            // with its key and iv.
            EncryptKey encryptKey = getEncryptKey();
            if(encryptKey == null){
                Log.e(TAG, "encryptKey is null");
                return -1;
            }
            if (mUdpSender != null) {
                mUdpSender.stop();
                mUdpSender = null;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("request", 3);
            // getEncryptData returns null for empty input, and putOpt skips null values, so an
            // empty ssid, password, user or token is left out of the request.
            jsonObject.putOpt("ssid", getEncryptData(encryptKey, wiFiInfo.ssid));
            jsonObject.putOpt("password", getEncryptData(encryptKey, pwd));
            jsonObject.putOpt("mode", wiFiInfo.mode);
            jsonObject.putOpt("user", getEncryptData(encryptKey, user));
            jsonObject.putOpt("token", getEncryptData(encryptKey, token));
            jsonObject.putOpt("locale", language);
            jsonObject.putOpt("qkey", validCode);
            jsonObject.putOpt("regtype", String.valueOf(phoneType));
            Log.d(TAG, "addToWifi input string built");
            // The callback gets the exact request text before it is sent, with the four credential
            // fields already encrypted.
            if(callback != null){
                callback.onResult(jsonObject.toString());
            }
            byte data[] = jsonObject.toString().getBytes();
            mUdpSender = new UdpSender(data, data.length, BROADCAST_IP, DES_PORT, MAX_SEND_COUNT);
            String result = mUdpSender.sendForString();
            if(!TextUtils.isEmpty(result)){
                JSONObject json = new JSONObject(result);
                return json.optInt("result");
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception "+e.toString());
        } finally {
            if (mUdpSender != null) {
                mUdpSender.stop();
                mUdpSender = null;
            }
        }
        return -1;
    }

    /**
     * Sends request 1 and returns a key only when the reply's mode is 1; any other mode, an empty
     * or unparsable reply, or a decode error gives null.
     */
    private EncryptKey getEncryptKey(){
        try {
            if (mUdpSender != null) {
                mUdpSender.stop();
                mUdpSender = null;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("request", 1);
            jsonObject.putOpt("public", "slonmarfg");
            byte data[] = jsonObject.toString().getBytes();
            mUdpSender = new UdpSender(data, data.length, BROADCAST_IP, DES_PORT, MAX_SEND_COUNT);
            String result = mUdpSender.sendForString();
            JSONObject json = new JSONObject(result);
            EncryptKey encryptKey = new EncryptKey();
            encryptKey.reply = json.optString("reply");
            encryptKey.mode = json.optInt("mode");
            // only mode 1 yields a usable key
            if(encryptKey.mode == 1){
                // NO_WRAP decoding expects Base64 without line breaks; byteArrayToString cuts each
                // value at its first zero byte.
                byte keys[] = Base64.decode(json.optString("key"), Base64.NO_WRAP);
                encryptKey.key = byteArrayToString(keys, 0, keys.length, "utf-8");
                byte iv[] = Base64.decode(json.optString("iv"), Base64.NO_WRAP);
                encryptKey.iv = byteArrayToString(iv, 0, iv.length, "utf-8");
                return encryptKey;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception "+e.toString());
        } finally {
            if (mUdpSender != null) {
                mUdpSender.stop();
                mUdpSender = null;
            }
        }
        return null;
    }

    /**
     * Sends the same request 5 as getWiFiList but returns the parsed reply as is, or null when the
     * reply is empty or anything throws.
     */
    public JSONObject getWiFiListJson(){
        try {
            if (mUdpSender != null) {
                mUdpSender.stop();
                mUdpSender = null;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("request", 5);
            byte data[] = jsonObject.toString().getBytes();
            mUdpSender = new UdpSender(data, data.length, BROADCAST_IP, DES_PORT, MAX_SEND_COUNT);
            String json = mUdpSender.sendForString();
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception "+e.toString());
        } finally {
            if (mUdpSender != null) {
                mUdpSender.stop();
                mUdpSender = null;
            }
        }
        return null;
    }

    /**
     * Returns null when the reply is empty or anything throws, and an empty list when the reply
     * has no non-empty "wifilist" array.
     */
    public ArrayList<WiFiInfo> getWiFiList() {
        try {
            if (mUdpSender != null) {
                mUdpSender.stop();
                mUdpSender = null;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("request", 5);
            byte data[] = jsonObject.toString().getBytes();
            mUdpSender = new UdpSender(data, data.length, BROADCAST_IP, DES_PORT, MAX_SEND_COUNT);
            String json = mUdpSender.sendForString();
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                ArrayList<WiFiInfo> wiFiInfoArrayList = new ArrayList<>();
                JSONArray array = object.optJSONArray("wifilist");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        WiFiInfo wiFiInfo = new WiFiInfo();
                        // An entry that is not a JSON object makes optJSONObject return null; the
                        // resulting exception ends the whole call, which then returns null.
                        wiFiInfo.bssid = array.optJSONObject(i).optString("bssid");
                        wiFiInfo.ssid = array.optJSONObject(i).optString("ssid");
                        wiFiInfo.mode = array.optJSONObject(i).optInt("mode");
                        wiFiInfo.signal = array.optJSONObject(i).optString("signal");
                        wiFiInfoArrayList.add(wiFiInfo);
                    }
                }
                return wiFiInfoArrayList;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception "+e.toString());
        } finally {
            if (mUdpSender != null) {
                mUdpSender.stop();
                mUdpSender = null;
            }
        }
        return null;
    }

    /**
     * A negative length means the whole buffer. Example with start 0: bytes 61 62 00 63 give max
     * 4, the scan stops at offset 2 and the result is "ab". An empty buffer or a leading zero byte
     * gives null, and so does a decoding error.
     */
    private static String byteArrayToString(byte[] buffer, int start, int length, String encoding) {
        int offset = start;
        if (offset < 0) {
            offset = 0;
        }
        String jstr = null;
        try{
            int bufferLength = buffer.length;
            int max = (length < 0) ? bufferLength : Math.min(start + length, bufferLength);
            // stop at the first zero byte
            while (offset < max && buffer[offset] != 0) {
                offset++;
            }
            if (offset > 0) {
                jstr = new String(buffer, start, offset - start, encoding);
            }
        }catch (Exception e){
            Log.e(TAG, "ByteUtils byteArrayToString error");
        }
        return jstr;
    }

    /**
     * Returns the first non-loopback address of the interface that matches four groups of digits
     * with every group from 0 to 255, or "" if none does. IPv6 text such as fe80::1 fails the
     * pattern.
     */
    private static String getIPAddress(NetworkInterface mNetworkInf) {
        String ip = "";
        Enumeration<InetAddress> ipAddrs = mNetworkInf.getInetAddresses();
        while (ipAddrs.hasMoreElements()) {
            InetAddress mInetAddress = ipAddrs.nextElement();
            if (!mInetAddress.isLoopbackAddress()) {
                ip = mInetAddress.getHostAddress().toString();
                // 验证ip的正确性
                Pattern ipPattern = Pattern .compile("[0-9]{1,3}+.[0-9]{1,3}+.[0-9]{1,3}+.[0-9]{1,3}");
                Matcher mMatcher = ipPattern.matcher(ip);
                if (mMatcher.matches()) {
                    //检查ip每段是否在0到255之间
                    boolean whetherToJump = false;
                    String[] ipArray = ip.split("\\.");
                    if (ipArray.length == 4) {
                        for (int i = 0; i < 4; i++) {
                            if (Integer.parseInt(ipArray[i]) >= 0 && Integer.parseInt(ipArray[i]) < 256) {
                                if (i == 3) {
                                    whetherToJump = true;;
                                }
                            } else {
                                break;
                            }
                        }
                        if (whetherToJump) {
                            return ip;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Interface names are compared in lower case. An address on wlan0 is returned at once, while
     * an eth0 address is only kept as the result so far; if enumeration throws, whatever was found
     * before is returned.
     */
    private static String getLocalIpAddress() {
        String localip = "";
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                if (netI.getName().toLowerCase().equals("wlan0")) {
                    localip = getIPAddress(netI);
                    if (localip != "") {
                        return localip;
                    }
                }
                else if (netI.getName().toLowerCase().equals("eth0")) {
                    localip = getIPAddress(netI);
                }
            }
        } catch (Exception e) {
            System.out.println(String.format("Exception, [%s]", e.toString()));
        }
        return localip;
    }

    /**
     * AES-encrypts the text with AesCipher using the given key and iv, then turns the Base64 bytes
     * into a string.
     */
    private static String aesEncrypt(String sSrc, String sKey, String siv) throws Exception {
        byte[] encryptData = AesCipher.encrypt(sSrc, sKey, siv);
        byte[] base64encrypt = AesCipher.base64Encode(encryptData);
        String strbase64Encode = byteArrayToString(base64encrypt, 0, base64encrypt.length, "utf-8");
        return strbase64Encode;
    }

    /**
     * Empty input returns null without calling AesCipher.
     */
    private static String aesDecrypt(String encrypted, String sKey, String siv) throws Exception {
        String data = null;
        if (encrypted.isEmpty())
            return data;
        byte[] base64Decode = AesCipher.base64Decode(encrypted);
        data = AesCipher.decrypt(base64Decode, sKey, siv);
        return data;
    }

    /**
     * Null on a missing key, empty input or an encryption failure; callers rely on putOpt dropping
     * that null.
     */
    private String getEncryptData(EncryptKey encryptKey, String input){
        if(encryptKey == null || TextUtils.isEmpty(input)){
            return null;
        }
        try {
            return aesEncrypt(input, encryptKey.key, encryptKey.iv);
        } catch (Exception e) {
            Log.e(TAG, "Exception"+e.toString());
        }
        return null;
    }
}
