/*
 * Collects client metadata for network requests. init builds a user-agent string and a flow-info
 * string of semicolon-separated key=value pairs. getFlowHeaders wraps the flow info in a header
 * map. The values come from DeviceInfo, PackageManager, ConnectivityManager and Build, while
 * language and service name are whatever the caller passed to init.
 */
package com.v2.clsdk.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.buffer.AsciiStringBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Request 请求信息
 */
public class RequestInfo {

    /**
     * Cached flow info; once it is non-empty, buildFlowInfo returns it unchanged.
     */
    public static String flowInfo;

    /**
     * UA
     */
    public static String userAgent;

    /**
     * 语言
     */
    private static String language;

    private static String serviceName;


    /**
     * Order matters: language and serviceName are stored before buildFlowInfo runs because it
     * reads them. Without that, they would still be null and appear as "null" in the string.
     */
    public static void init(Context context, String appName, String language, String serviceName) {
        userAgent = buildUserAgent(context, appName);
        RequestInfo.language = language;
        RequestInfo.serviceName = serviceName;
        flowInfo = buildFlowInfo(context);
    }

    public static String buildFlowInfo(Context context) {
        // Because of this cache, the network type and the other values are captured once, so later
        // network changes never appear in the string.
        if (!TextUtils.isEmpty(flowInfo)) {
            return flowInfo;
        }
        // Example: "tId=ANDRC_0123456789ab;nt=1;tt=1;tm=X1 28;v=2.1;la=en;bp=pkg;snn=svc;tmn=X1
        // 28". The last pair has no trailing ';', and tm and tmn carry the same value.
        String sRet = String.format("%s=%s;", "tId", DeviceInfo.getPrefixedDeviceId(context)) +
                String.format("%s=%s;", "nt", getNetworkType(context)) +
                String.format("%s=%s;", "tt", getClientType(context)) +
                String.format("%s=%s;", "tm", getDeviceModelAndSdk()) +
                String.format("%s=%s;", "v", getAppVersion(context)) +
                String.format("%s=%s;", "la", language) +
                String.format("%s=%s;", "bp", getAppPackageName(context)) +
                String.format("%s=%s;", "snn", serviceName) +
                String.format("%s=%s", "tmn", getDeviceModelAndSdk());

        ClSdkLog.logDebug("FlowUtils", String.format("Flow info: %s", sRet));
        return sRet;
    }


    public static String getAppVersion(Context c) {
        // A null context or any lookup failure gives "1.0".
        if (c == null) {
            return "1.0";
        } else {
            try {
                PackageInfo info = c.getApplicationContext().getPackageManager().getPackageInfo(c.getPackageName(), 0);
                return info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "1.0";
            } catch (Exception e) {
                e.printStackTrace();
                return "1.0";
            }
        }
    }

    public static String getAppPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String packageName = packageInfo.packageName;
            return packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package lookup fails.
        return "";
    }

    /**
     * 拼接 user-agent
     */
    private static String buildUserAgent(Context c, String appName) {
        // Example: "Android_SDK/2.1 (Abc x1;28;app)". Only the model goes through escapeAscii; the
        // version and app name are inserted as given.
        return String.format("%s/%s (%s;%s;%s)",
                new Object[]{
                        "Android_SDK",
                        getAppVersion(c),
                        escapeAscii(DeviceInfo.getDeviceModel()),
                        Integer.valueOf(Build.VERSION.SDK_INT),
                        appName
                });
    }


    // Replaces characters outside printable ASCII with '?'
    public static String escapeAscii(String s) {
        // Null or empty input yields "", never null.
        if (TextUtils.isEmpty(s)) {
            return "";
        } else {
            int length = s.length();

            for (int i = 0; i < length; ) {
                int c = s.codePointAt(i);
                // Fast path: if every code point is printable ASCII (32 to 126), the original
                // string is returned without copying.
                if (c > 31 && c < 127) {
                    i += Character.charCount(c);
                } else {
                    AsciiStringBuilder b = new AsciiStringBuilder();
                    // Copies the clean prefix, then handles the rest one code point at a time, so
                    // a surrogate pair becomes a single 63 ('?').
                    b.append(s, 0, i);

                    while (i < length) {
                        c = s.codePointAt(i);
                        b.append(c > 31 && c < 127 ? c : 63);
                        i += Character.charCount(c);
                    }

                    return b.toString();
                }
            }

            return s;
        }
    }

    public static Map<String, String> getFlowHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        // A single header, named "FlowUtils", carrying the cached or freshly built flow info.
        headers.put("FlowUtils", buildFlowInfo(context));
        return headers;
    }

    private static String getDeviceModelAndSdk() {
        // For example, model "X1" on SDK level 28 gives "X1 28".
        String str = Build.MODEL + " " + Build.VERSION.SDK_INT;
        return str;
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context c) {
        // "4" is also the result when there is no active network.
        String str = "4";
        ConnectivityManager connectMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                str = "1";

            } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                str = "9";
            } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Subtypes are TelephonyManager network-type codes. For example, 13
                // (NETWORK_TYPE_LTE) gives "4", and any code not listed also gives "4".
                switch (mNetworkInfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                    case 16:
                        str = "2";
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                    case 17:
                        str = "3";
                        break;
                    case 13:
                    case 18:
                    case 19:
                        str = "4";
                        break;
                    default:
                        str = "4";
                }
            } else {
                str = "4";
            }
        }
        return str;
    }

    private static String getClientType(Context c) {
        // Always "1", whatever the context.
        return "1";
    }

}
