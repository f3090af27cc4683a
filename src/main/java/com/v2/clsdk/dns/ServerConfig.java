/*
 * A process-wide holder that maps each server role to a fixed key in the cloud.ini data and
 * returns the stored value unchanged. updateDomains forwards replacement values to the same
 * IniReader. The singleton is created lazily with double-checked locking on a volatile field, so
 * the file is loaded once per process.
 */
package com.v2.clsdk.dns;

import android.text.TextUtils;

import com.v2.clsdk.core.ClSdkLog;

import java.util.Map;

public class ServerConfig {

    private volatile static ServerConfig instance;

    private IniReader iniReader;

    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    /**
     * If DnsManager.setup has not run, the path is null and the reader never loads data. Every
     * getter then returns "".
     */
    private ServerConfig() {
        iniReader = new IniReader(DnsManager.getCloudConfigPath());
    }

    public String getLecamPurchaseServer(){
        return getValue("lecam_purchase_server_ip"); }

    public String getSmbServer() {
        return getValue("smb_server_ip"); }

    public String getStunServer() {
        return getValue("new_stun_server");
    }

    public String getReturnServer(){
        return getValue("new_return_server");
    }

    public String getAutoUpdateServer(){
        return getValue("auto_update_server_ip");
    }

    public String getPushServer(){
        return getValue("upns_pnserver");
    }

    public String getXmppServer(){
        return getValue("upns_xmpp_ip");
    }

    public String getApiServer(){
        return getValue("api_server_ip");
    }

    public String getIotServer() {
        return getValue("iot_server_ip");
    }

    public String getIotH5Server() {
        return getValue("iot_h5_server");
    }

    public String getAdsServer() {
        return getValue("ads_server_ip");
    }

    public String getOperateServer(){
        return getValue("operate_ip");
    }

    public String getDnsServer(){
        return getValue("dns_server_ip");
    }

    public String getGatewayServer(){
        return getValue("gw_server_ip");
    }

    /**
     * Changes are made in memory only, and only keys already in the file are replaced.
     */
    public boolean updateDomains(Map<String, String> dnsMap) {
        if (iniReader == null) {
            ClSdkLog.logDebug("ServerConfigWrapper", "updateDomain IniReader is null");
            return false;
        }
        return iniReader.updateValues(dnsMap);
    }

    /**
     * An empty key gives null, and a missing reader gives "". Values come back exactly as stored;
     * DnsManager adds the scheme.
     */
    private String getValue(String key){
        if (TextUtils.isEmpty(key)) {
            ClSdkLog.logError("ServerConfigWrapper", "key is null");
            return null;
        } else {
            return iniReader == null ? "" : iniReader.getValue(key);
        }
    }
}
