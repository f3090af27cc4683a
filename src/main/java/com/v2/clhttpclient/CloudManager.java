/*
 * Holds the process-wide login state in one lazily created CloudManager: the current AccountInfo,
 * a login result and a map of region lists. The account getters read through to whichever
 * AccountInfo is current at the moment of the call. Logout swaps in a fresh AccountInfo and
 * empties the region map.
 */
package com.v2.clhttpclient;

import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.RegionInfo;
import com.v2.clsdk.core.ClSdkLog;

import java.util.List;
import java.util.Map;

public final class CloudManager {

    private AccountInfo accountInfo = new AccountInfo();
    public CloudLoginResult loginResult = new CloudLoginResult();
    private Map<String, List<RegionInfo>> regionMap;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance; the
     * second null check inside the lock stops two threads from each creating one.
     */
    private volatile static CloudManager instance;

    public static CloudManager getInstance(){

        if (instance == null){
            synchronized (CloudManager.class){
                if (instance == null){

                    instance = new CloudManager();
                }
            }
        }
        return instance;
    }

    public String getAccount() {
        return accountInfo.getAccount();
    }

    public String getPhoneNumber() {
        return accountInfo.getPhoneNumber();
    }

    public String getUnifiedId() {
        return accountInfo.getUnifiedId();
    }

    public String getPassword(){
        return accountInfo.getPassword();
    }

    public String getToken() {
        return accountInfo.getToken();
    }

    public String getShortToken() {
        return accountInfo.getShortToken();
    }

    /**
     * Returns the live object, so a reference kept across logout still points at the old account.
     */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public List<RegionInfo> getRegions(String key) {
        // Null both before setRegions has been called and for a key with no entry.
        return regionMap != null ? regionMap.get(key) : null;
    }

    public void setRegions(Map<String, List<RegionInfo>> regions) {
        // Keeps the caller's map itself, so the clear in logout empties that same map.
        this.regionMap = regions;
    }

    public void logout() {
        ClSdkLog.logInfo("CloudManager", ">>>>logoutCloud");
        // Only the account and the regions are reset; loginResult keeps its value.
        accountInfo = new AccountInfo();

        if (regionMap != null) {
            regionMap.clear();
        }
    }
}
