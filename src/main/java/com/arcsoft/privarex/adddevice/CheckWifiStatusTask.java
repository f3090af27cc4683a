/*
 * Measures network quality on a background task. It sends 10 GET requests to the UTC-time
 * endpoint, then derives the average delay, download speed and a stability grade from the number
 * of failed requests, and adds the Wi-Fi band, signal quality and network type. It posts analytics
 * event "70009" with these values and hands a JSON string, with each value as a string, to the
 * StatusCallback on the main thread. checkStatus starts a run and cancelCheck stops it. code is -1
 * only when all 10 requests fail.
 */
package com.arcsoft.privarex.adddevice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPWifiMessage;
import com.arcsoft.closeli.h5.JsMessage;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.utils.PermissionUtils;
import com.v2.clsdk.dns.DnsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckWifiStatusTask {

    /**
     * Built once, when the object is created, from the current purchase-server address.
     */
    private final String utcTimeUrl = DnsManager.getPurchaseServer() + "/lecam/service/support/getUtcTime";
    /**
     * 网络检测的次数
     */
    private final int requestCount = 10;


    /**
     * Used for the Wi-Fi service, permission checks, network type and the analytics event.
     */
    private Context context;

    public CheckWifiStatusTask(Context context) {
        this.context = context;
    }

    /**
     * 当前wifi网络检测结果实体
     */
    public class WifiStatus {
        // 0:成功 -1:失败
        public int code;
        // 0:无 1:wifi 2:移动网络
        public int networkType;
        // 5G wifi 频率
        public String wifiFrequency;
        // 3:高 2: 中 1低
        public int wifiQuality;
        // 0:未连接  1:已连接
        public int connectServerStatus;
        // 延迟 单位ms
        public long delay;
        // 下载速度 单位 Mbps
        public float speed;
        // 网络稳定性  3：高 2：次高 1：一般
        public int stability;
    }

    public interface StatusCallback {
        void onResult(String status);
    }

    /**
     * Only the latest task is kept; calling checkStatus twice replaces the reference without
     * cancelling the first run.
     */
    private AsyncTask<Void, Void, WifiStatus> checkTask;

    /**
     * 网络检测
     */
    public void checkStatus(StatusCallback callback) {
        startCheck(callback);
    }

    /**
     * 取消网络检测
     */
    public void cancelCheck() {
        if (checkTask != null) {
            // cancel(true) interrupts the worker; a cancelled AsyncTask does not call
            // onPostExecute, so no result reaches the callback.
            checkTask.cancel(true);
            checkTask = null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void startCheck(StatusCallback callback) {
        // measureNetwork runs on a worker thread; reportStatus runs on the main thread, where the
        // callback is called.
        checkTask = new AsyncTask<Void, Void, WifiStatus>() {

            @Override
            protected WifiStatus doInBackground(Void... voids) {
                return runMeasure(voids);
            }

            @Override
            protected void onPostExecute(WifiStatus status) {
                reportStatus(status);
            }

            protected WifiStatus runMeasure(Void... voids) {
                return measureNetwork();
            }

            protected void reportStatus(WifiStatus status) {
                JsMessage msg = null;
                try {
                    msg = JsMessage.create("checkNetworkStatus");
                    try {
                        msg.getData().putOpt("code", status.code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The string given to the callback holds only these seven fields, each turned
                    // into a string; a wifiFrequency that was never set becomes "null".
                    JSONObject object = new JSONObject();
                    object.putOpt("networkType", String.valueOf(status.networkType));
                    object.putOpt("wifiFrequency", String.valueOf(status.wifiFrequency));
                    object.putOpt("wifiQuality", String.valueOf(status.wifiQuality));
                    object.putOpt("connectServerStatus", String.valueOf(status.connectServerStatus));
                    object.putOpt("delay", String.valueOf(status.delay));
                    object.putOpt("speed", String.valueOf(status.speed));
                    object.putOpt("stability", String.valueOf(status.stability));
                    String data = object.toString();
                    AppLog.debug("CheckWifiStatusTask", "callbackData is " + data);
                    callback.onResult(data);
                } catch (JSONException e) {
                    AppLog.debug("CheckWifiStatusTask", "JSONException " + e.toString());
                }
            }
        };
        checkTask.execute();
    }

    /**
     * 检测网络连接情况
     */
    private WifiStatus measureNetwork() {
        URL url;
        int requestFailed = 0;

        long requestDataSize = 0;
        long downloadTime = 0;
        long delayTime = 0;
        String urlStr = utcTimeUrl;
        WifiStatus status = new WifiStatus();
        try {
            // Each round opens a fresh connection. The time until the response code arrives counts
            // as delay, and the time spent reading the body counts as download time. An
            // IOException in any round leaves the loop and skips everything after it, so the
            // default fields (code 0, connectServerStatus 0) are returned.
            for (int i = 0; i < requestCount; i++) {
                long startDelayTime = System.currentTimeMillis();
                url = new URL(urlStr);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // getResponseCode sends the request and waits for the status line; any status
                // other than 200 counts as one failure.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    long responseTime = System.currentTimeMillis();
                    InputStream input = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(input);
                    BufferedReader br = new BufferedReader(isr);
                    String s = "";
                    String text = "";
                    while ((s = br.readLine()) != null) {
                        text += s + "\n";
                    }
                    long responseFinishTime = System.currentTimeMillis();
                    // The size counts one added newline per line read and is measured in the
                    // default charset.
                    requestDataSize += text.getBytes().length;
                    downloadTime += (responseFinishTime - responseTime);
                    delayTime += (responseTime - startDelayTime);
                } else {
                    requestFailed++;
                }
            }

            AppLog.debug("CheckWifiStatusTask", "failedTime is " + requestFailed);

            // Only 10 failures out of 10 mark the check as failed; even a single success gives
            // code 0.
            if (requestFailed == requestCount) {
                // 请求失败
                status.code = -1;
                status.connectServerStatus = 0;
            } else {
                status.code = 0;
                status.connectServerStatus = 1;
            }
            // 全部失败时避免除以0
            int requestSuccessCount = Math.max(requestCount - requestFailed, 1);
            // Totals are averaged over the successful requests. For example, 8 successes with 800
            // bytes read in 40 ms in total give 100 bytes and 5 ms each, so the speed is
            // 100×8/5/1000 = 0.16 Mbps (bits per ms divided by 1000).
            requestDataSize = requestDataSize / requestSuccessCount;
            downloadTime = downloadTime / requestSuccessCount;

            // 延迟时间
            status.delay = delayTime / requestSuccessCount;
            // 网速单位为Mbps =  Mb/s
            status.speed = requestDataSize * 8.0F / Math.max(downloadTime, 1) / 1000;

            AppLog.debug("CheckWifiStatusTask", "delayTime is " + delayTime + "ms, requestDataSize is "
                    + requestDataSize + "b, downloadTime is " + downloadTime + "ms, speed is " + status.speed + "Mb/s");

            // Wi-Fi details are read even when the traffic went over mobile data.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // 是否是5G
            boolean is5G = isOn5GHz(wifiManager, info);
            AppLog.debug("CheckWifiStatusTask", "is 5G " + is5G);
            status.wifiFrequency = is5G ? "5G" : "2.4G";

            int quality = getSignalQuality(info.getRssi());
            AppLog.debug("CheckWifiStatusTask", "quality is " + quality);

            // Stability then follows the failure count: 0–2 give 3, 3–4 give 2 and 5–10 give 1;
            // for example, 3 failures give 2.
            status.wifiQuality = quality;

            // 网络稳定性
            if (requestFailed >= 0 && requestFailed <= 2) {
                // 0 ~ 2 稳定
                status.stability = 3;
            } else if (requestFailed > 2 && requestFailed <= 4) {
                // 2-4 一般
                status.stability = 2;
            } else {
                // 4-10 不稳定
                status.stability = 1;
            }

            // Mobile is checked first, so 2 is reported whenever mobile data is connected, even if
            // Wi-Fi is connected too.
            status.networkType = getNetworkType();

            // The analytics event repeats the measured values together with the raw SSID and
            // BSSID, stamped with the current time.
            CLGPWifiMessage event = CLGPManager.getInstance().getEventMsg("70009", CLGPWifiMessage.class);
            event.setNetworkType(getNetworkType());
            event.setBssid(info.getBSSID());
            event.setSsid(info.getSSID());
            event.setRequestID(CLGPManager.REQUEST_ID);
            event.setDelay(status.delay);
            event.setNetworkSpeed(status.speed);
            event.setStrength(status.wifiQuality);
            event.setClackTime(System.currentTimeMillis());
            CLGPManager.getInstance().onEvent(context, "70009", event);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return status;
    }


    /**
     * Finds the first scan result whose SSID equals the connected SSID without its quotes and
     * treats a frequency strictly between 4900 and 5900 MHz as 5 GHz: 5180 gives true, 2437 gives
     * false. It returns false on null inputs, missing permission, no match or any exception.
     */
    public boolean isOn5GHz(WifiManager wifiManager, WifiInfo wifiInfo) {
        if (context == null || wifiInfo == null || wifiManager == null) {
            return false;
        }
        try {
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (!PermissionUtils.checkPermissions(context, permissions)) {
                return false;
            }
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (ScanResult scResult : scanResults) {
                AppLog.debug("CheckWifiStatusTask", "scResult.SSID is " + scResult.SSID + ", wifiInfo.getSSID() is " + wifiInfo.getSSID());
                String sSID = scResult.SSID;
                String Id = wifiInfo.getSSID();
                // Removes the outer quotes only when the string is longer than two characters,
                // e.g. "\"home\"" becomes home.
                if (!TextUtils.isEmpty(Id) && Id.contains("\"") && Id.length() > 2) {
                    Id = Id.substring(1, Id.length() - 1);
                }
                if (!TextUtils.isEmpty(sSID) && sSID.equals(Id)) {
                    return (scResult.frequency > 4900 && scResult.frequency < 5900);
                }
            }
        } catch (Exception e) {
            AppLog.debug("CheckWifiStatusTask", e.toString());
        }
        return false;
    }


    /**
     * Returns 2 for mobile, 1 for Wi-Fi and 0 for no connection.
     */
    private int getNetworkType() {
        if (NetworkUtil.isMobileConnected(context)) {
            return 2;
        } else if (NetworkUtil.isWifiConnected(context)) {
            return 1;
        }
        return 0;
    }

    /**
     * 获取wifi信号强度
     *
     * @param rssi
     * @return 1-3
     */
    public int getSignalQuality(int rssi) {
        // For example, -40 gives 3, -70 gives 2, and -101 or any positive value gives 1.
        if (rssi <= 0 && rssi >= -50) {
            return 3;
        } else if (rssi < -50 && rssi >= -100) {
            return 2;
        } else {
            return 1;
        }
    }
}
