/*
 * Resolves the SDK's server endpoints from key values held in a cloud.ini file under the app files
 * directory. setup stores that directory and the server environment in static fields. It must run
 * before ServerConfig is first used, because ServerConfig reads the file path only once, when its
 * singleton is built. updateGlobalDomains fetches domain entries from a caller-supplied source on
 * a pool thread, retrying as asked, and pushes them into ServerConfig through updateConfigFile.
 * The endpoint getters read a key from ServerConfig and pass it through buildUrl, which adds a
 * scheme and an optional path.
 */
package com.v2.clsdk.dns;

import android.text.TextUtils;

import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.ThreadPoolManager;
import com.v2.clsdk.model.DnsDomain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DnsManager {

    /**
     * Set only by setup; while it is null or empty, getCaCertPath(true) and getCloudConfigPath
     * return null.
     */
    private static String appFilesDir = null;

    /**
     * Pro until setup changes it; getPurchaseServerUrl and getDnsServerUrl choose https only for
     * Pro and ProInt.
     */
    protected static ServerEnv currentEnv = ServerEnv.Pro;

    public enum ServerEnv{
        Pro,Stg,ProInt,StgInt
    }

    public static boolean isDnsEnabled(){
        return false;
    }

    public static void setup(String filesDir, ServerEnv env){
        appFilesDir =  filesDir;
        currentEnv = env;
    }

    /**
     * With useDns false, success is reported at once with null data on the calling thread.
     * Otherwise all loading and the onResult callback run on a pool thread.
     */
    public static void updateGlobalDomains(final boolean useDns, final int retries, final DomainDataSource dataSource){
        ClSdkLog.logDebug("CLDNS", String.format("updateGlobalDomains, enable dns = %s", useDns));
        // A null source gets no callback at all.
        if (dataSource == null) {
            return;
        }

        if (!useDns){
            dataSource.onResult(true, null);
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            public void run() {
                // retries of zero or less means a single attempt. A null or empty result makes
                // updateConfigFile return false, and that value is reported.
                if (retries <= 0) {
                    List<DnsDomain> domainList = dataSource.loadDomains();
                    ClSdkLog.logError("CLDNS","updateGlobalDomains result is null ? " + (domainList == null));
                    boolean ret = updateConfigFile(domainList, false);
                    dataSource.onResult(ret, domainList);
                    return;
                }

                // There are retries + 1 attempts. With retries = 2, i runs 2, 1, 0. Each failed
                // attempt first decrements i and then sleeps (retries - i) * 500 ms, giving 500,
                // 1000 and 1500 ms. The last sleep comes after the final attempt, before failure
                // is reported.
                int i = retries;
                while (i >= 0) {
                    List<DnsDomain> domainList = dataSource.loadDomains();

                    ClSdkLog.logError("CLDNS", "updateGlobalDomains retry times is " + (retries-i) + " ,result is null ? " + (domainList == null));
                    i--;
                    // A non-empty list is accepted on the first non-null result. An empty list
                    // still goes to updateConfigFile and is reported as false without retrying.
                    if (domainList != null) {
                        boolean ret = updateConfigFile(domainList, false);
                        dataSource.onResult(ret, domainList);
                        return;
                    }
                    try {
                        // An interrupt ends the retries at once and reports failure.
                        Thread.sleep((retries-i)*500);
                    } catch (InterruptedException e) {
                        // thread中断
                        ClSdkLog.logDebug("CLDNS", "updateGlobalDomains thread interrupt, dataSource onResult false");
                        dataSource.onResult(false, null);
                        e.printStackTrace();
                        return;
                    }
                }
                ClSdkLog.logDebug("CLDNS", "updateGlobalDomains retry err , dataSource onResult false");
                dataSource.onResult(false, null);
            }
        });
    }

    public static ServerEnv getCurrentEnv(){
        return currentEnv;
    }

    private static String buildUrl(String domain, String path, boolean https){
        String url = null;
        if (!TextUtils.isEmpty(domain)) {
            url = domain;
            if (!domain.startsWith("https://") && !domain.startsWith("http://")) {
                String header = (https ? "https://" : "http://");
                url = header + url;
            }
            if (!TextUtils.isEmpty(path)) {
                url += path;
            }
        } else {
            ClSdkLog.logDebug("CLDNS", String.format("domain is empty, path = %s", path));
        }

        return url;
    }


    /**
     * The stun and return server values come back raw, with no scheme added.
     */
    public static String getStunServer(){
        return ServerConfig.getInstance().getStunServer();
    }

    public static String getReturnServer(){
        return ServerConfig.getInstance().getReturnServer();
    }

    public static String getApiServer(){
        return buildUrl(ServerConfig.getInstance().getApiServer(), null, true);
    }

    public static String getIotServer() {
        return buildUrl(ServerConfig.getInstance().getIotServer(), null, true);
    }

    public static String getIotH5Server() {
        return buildUrl(ServerConfig.getInstance().getIotH5Server(), null, true);
    }

    public static String getPurchaseServer(){
        return buildUrl(ServerConfig.getInstance().getLecamPurchaseServer(), null, true);
    }

    public static String getAutoUpdateServer(){
        return buildUrl(ServerConfig.getInstance().getAutoUpdateServer(),  null, true);
    }

    public static String getSmbServer(){
        return buildUrl(ServerConfig.getInstance().getSmbServer(), "", true);
    }

    public static String getPushServer(){
        return buildUrl(ServerConfig.getInstance().getPushServer(), "", true);
    }

    public static String getXmppServer(){
        return buildUrl(ServerConfig.getInstance().getXmppServer(), "", true);
    }

    public static String getRelayIpListUrl(){
        // The relay list endpoint is built on the purchase server's host.
        return buildUrl(ServerConfig.getInstance().getLecamPurchaseServer(), "/lecam/service/device/getRelayIPList", true);
    }

    public static String getPurchaseServerUrl(){
        String gw = ServerConfig.getInstance().getLecamPurchaseServer();
        // Non-production environments get plain http.
        if (getCurrentEnv() == ServerEnv.Pro || getCurrentEnv() == ServerEnv.ProInt) {
            return buildUrl(gw, null, true);

        } else {
            return buildUrl(gw, null, false);
        }

    }

    public static String getAdsServer(){
        return buildUrl(ServerConfig.getInstance().getAdsServer(), null, true);
    }

    public static String getOperateServer(){
        return buildUrl(ServerConfig.getInstance().getOperateServer(),null, true);
    }

    public static String getDnsServerUrl(){
        String dns = ServerConfig.getInstance().getDnsServer();
        if (currentEnv == ServerEnv.Pro || currentEnv == ServerEnv.ProInt) {
            return buildUrl(dns, null, true);
        } else {
            return buildUrl(dns, "", false);
        }
    }

    /**
     * Gateway server URL, always built with https.
     */
    public static String getGatewayServer() {

        return buildUrl(ServerConfig.getInstance().getGatewayServer(), "", true);

    }


    public static String getDefaultCaCertPath(){
        return getCaCertPath(true);
    }

    /**
     * Passing false always yields null, whether or not setup has run.
     */
    public static String getCaCertPath(boolean https) {
        if (https){
            if (TextUtils.isEmpty(appFilesDir)) {
                ClSdkLog.logError("CLDNS", "error: mAppFilesDir is null, confirm CLDNS inited");
                return null;
            }

            return new File(appFilesDir, "ca.crt").getAbsolutePath();
        } else {
            return null;
        }
    }

    public static String getCloudConfigPath() {
        if (TextUtils.isEmpty(appFilesDir)) {
            ClSdkLog.logError("CLDNS", "error: mAppFilesDir is null, confirm CLDNS inited");
            return null;
        }
        return new File(appFilesDir, "cloud.ini").getAbsolutePath();
    }

    /**
     * Reads cloud.ini directly rather than through ServerConfig.
     */
    public static List<String> readDomainList() {
        List<String> resultList = new ArrayList<>();
        File file = new File(getCloudConfigPath());
        if (file == null || !file.exists()) {
            ClSdkLog.logError("CLDNS", "getDomainList config file does not exist");
            return resultList;
        }

        BufferedReader readIni = null;
        try {
            readIni = new BufferedReader(new FileReader(file));
            String line = readIni.readLine();
            while (line != null) {
                // Only the text between the first and second '=' is kept, so "k=b=c" yields "b".
                // Values are trimmed, empty values and duplicates are dropped, and file order is
                // preserved. A read error returns whatever was gathered so far.
                if (!line.startsWith("#")) {
                    String[] parts = line.split("=");
                    String value = null;
                    if (parts != null && parts.length > 1 && parts[1] != null) {
                        value = parts[1].trim();
                    }
                    if (!TextUtils.isEmpty(value) && !resultList.contains(value)) {
                        resultList.add(value);
                    }
                }
                line = readIni.readLine();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (readIni != null) {
                try {
                    readIni.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }

    /**
     * loadDomains may be called several times on a pool thread, and a null return marks a failed
     * attempt. onResult is called once per update with the outcome.
     */
    public interface DomainDataSource {
        List<DnsDomain> loadDomains();
        void onResult(boolean success, List<DnsDomain> data);
    }



    public static String getDefaultResolution(){ return "720p";}





    /**
     * A null or empty list fails. Entries are collected into a name-to-url map, so a later entry
     * with the same name replaces an earlier one. The method returns true for any non-empty list;
     * the boolean from updateDomains is not consulted.
     */
    public static boolean updateConfigFile(List<DnsDomain> domains, boolean needForce){
        if (domains == null || domains.isEmpty()) {
            ClSdkLog.logError("CLDNS", "error: Invalid config");
            return false;
        }

        Map<String, String> configs = new HashMap<>();
        for (DnsDomain domain : domains) {
            configs.put(domain.getName(), domain.getUrl());
        }

        ClSdkLog.logDebug("CLDNS", "updateConfigFile map size is " + configs.size());
        ServerConfig.getInstance().updateDomains(configs);
        return true;
    }
}
