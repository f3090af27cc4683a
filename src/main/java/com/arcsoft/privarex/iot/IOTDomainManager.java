/*
 * Builds IoT web page URLs by appending fixed paths to the host that DnsManager.getIotH5Server
 * returns.
 */
package com.arcsoft.privarex.iot;

import com.v2.clsdk.dns.DnsManager;

public class IOTDomainManager {
    /**
     * All three URLs are computed once when the class initializes, so later server changes are not
     * reflected in them.
     */
    public static String iotDeviceDetailUrl = getIOTH5Url() + "/iot/deviceDetail";
    public static String iotAllDeviceUrl = getIOTH5Url() + "/iot/allDevice";
    //智能门铃设置界面
    public static final String URL_DOOR_BELL_SETTING = getIOTH5Url()+"/rn/doorbellSetting/setting";

    private static String getIOTH5Url() {
        return DnsManager.getIotH5Server();
    }
}
