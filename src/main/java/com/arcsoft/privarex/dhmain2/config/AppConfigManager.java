/*
 * Holds two server-supplied configs, the bottom tab and the "mine" page, in a process-wide
 * singleton backed by an encrypted preference store. On first use, getInstance restores both
 * configs from their stored JSON. requestConfig fetches a config for a version and key list,
 * stamps it with the caller's time window, the version and the current locale, then persists it
 * and broadcasts an update. refreshBottomTabLocale only rewrites the messages of the cached bottom
 * tab clusters for the current locale. The getters return a cached config only inside its
 * start/end window, and isVersionMatch and isLocaleChanged compare a cached config with a version
 * and the device locale.
 */
package com.arcsoft.privarex.dhmain2.config;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.google.gson.Gson;
import com.v2.clhttpclient.api.model.ListByLocaleInfo;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.core.util.LocaleUtils;

import java.util.List;

public class AppConfigManager {
    /**
     * Shared by every caller of the singleton; the keys "BottomTabInfo" and "MinePageInfo" hold
     * the Gson JSON of each config, with its stamped window, version and locale.
     */
    private static final EncryptedPreference appConfig = EncryptedPreference.open(IPCamApplication.getAppContext(), "AppConfigManager");
    private static AppConfigManager instance;
    private ListByLocaleInfo bottomTabInfo; //bottom tab本地缓存
    private ListByLocaleInfo minePageInfo;  //我的页本地缓存
    /**
     * Time the mine page config was last set, or -1 when no mine page is in effect;
     * getMinePageInfo resets it when the config falls outside its window, and clearCache resets it
     * when it drops the config.
     */
    private long minePageTime = -1;

    public static AppConfigManager getInstance() {
        // Restoring happens only on the first call; an empty stored string or a null parse result
        // leaves that field null.
        if(instance == null) {
            instance = new AppConfigManager();
            String bottomTab = appConfig.getString("BottomTabInfo", "");
            if(!TextUtils.isEmpty(bottomTab)) {
                ListByLocaleInfo listByLocaleInfo = JsonUtils.fromJson(bottomTab, ListByLocaleInfo.class);
                if(listByLocaleInfo != null)
                    instance.setBottomTabInfo(listByLocaleInfo);
            }
            String mine = appConfig.getString("MinePageInfo", "");
            if(!TextUtils.isEmpty(mine)) {
                ListByLocaleInfo listByLocaleInfo = JsonUtils.fromJson(mine, ListByLocaleInfo.class);
                // Restoring through the setter also sets minePageTime to the load time, not to the
                // original fetch time.
                if(listByLocaleInfo != null)
                    instance.setMinePageInfo(listByLocaleInfo);
            }
        }
        return instance;
    }

    public ListByLocaleInfo getBottomTabInfo() {
        // Valid only when startTime < now < endTime, with -1 on either bound meaning open on that
        // side; for example, start -1 and end now+60000 returns the config for the next minute and
        // null after that. Both comparisons are strict, so a config is not returned at exactly its
        // start or end time.
        if(bottomTabInfo != null && (bottomTabInfo.getStartTime() < System.currentTimeMillis() || bottomTabInfo.getStartTime() == -1) &&
                (System.currentTimeMillis() < bottomTabInfo.getEndTime() || bottomTabInfo.getEndTime() == -1)){
            return bottomTabInfo;
        }
        return null;
    }

    public void setBottomTabInfo(ListByLocaleInfo bottomTabInfo) {
        this.bottomTabInfo = bottomTabInfo;
    }

    public ListByLocaleInfo getMinePageInfo() {
        if(minePageInfo != null && (minePageInfo.getStartTime() < System.currentTimeMillis() || minePageInfo.getStartTime() == -1) &&
                (System.currentTimeMillis() < minePageInfo.getEndTime() || minePageInfo.getEndTime() == -1)){
            return minePageInfo;
        }
        else{
            // An expired config stays in the field; only minePageTime goes back to -1, so
            // getMinePageTime then reports no active page.
            if(minePageInfo != null) {
                minePageTime = -1;
            }
            return null;
        }
    }

    public void setMinePageInfo(ListByLocaleInfo minePageInfo) {
        // The time is stamped even when null is passed, as the null-response branch of
        // requestConfig does.
        minePageTime = System.currentTimeMillis();
        this.minePageInfo = minePageInfo;
    }

    public long getMinePageTime() {
        return minePageTime;
    }

    /**
     * Requests whose keys contain "BottomTab" update the bottom tab; any other key list is treated
     * as the mine page. The callback writes through getInstance(), not through this object.
     */
    public void requestConfig(final String version,final List<String> keys, final long startTime, final long endTime){
        CloudApiManager.getInstance().listByLocale("config.vendor.example",version,keys,LocaleUtils.getLocale(),new ResultCallback<ListByLocaleInfo>(){
            @Override
            public void onResult(ListByLocaleInfo data) {
                if(data != null && data.getData() != null){
                    data.setStartTime(startTime);
                    data.setEndTime(endTime);
                    data.setCurrentVersion(version);
                    data.setLocale(LocaleUtils.getLocale());
                    // The serialized JSON includes the fields stamped above, so a restored config
                    // keeps its window, version and locale.
                    String dataJson = new Gson().toJson(data);
                    if(keys.contains("BottomTab")) {
                        appConfig.putString("BottomTabInfo", dataJson);
                        AppConfigManager.getInstance().setBottomTabInfo(data);
                        LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".UPDATE_BOTTOM_TAB_BY_VERSION"));
                    }
                    else {
                        appConfig.putString("MinePageInfo", dataJson);
                        AppConfigManager.getInstance().setMinePageInfo(data);
                        LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".UPDATE_MY_PERSON"));
                    }
                    // Runs once after whichever branch stored its JSON.
                    appConfig.commitChanges();
                }else if(data == null && (!keys.contains("BottomTab"))){
                    AppConfigManager.getInstance().setMinePageInfo(data);
                    LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".UPDATE_MY_PERSON"));
                }
            }
        });
    }

    public void refreshBottomTabLocale(final String clusterVersion,final List<String> keys){
        if(!keys.contains("BottomTab"))
            return;
        CloudApiManager.getInstance().listByLocale("config.vendor.example",clusterVersion,keys,LocaleUtils.getLocale(),new ResultCallback<ListByLocaleInfo>(){
            @Override
            public void onResult(ListByLocaleInfo data) {
                if(data != null && data.getData() != null){
                    List<ListByLocaleInfo.Cluster> newclusterList = data.getData() == null ? null : data.getData().get("BottomTab");
                    if(newclusterList == null)
                        return;
                    // Messages are merged only into a cached bottom tab that is still inside its
                    // window; if none is cached, or the cached one has expired, nothing is changed
                    // or saved.
                    List<ListByLocaleInfo.Cluster> oldclusterList = (getBottomTabInfo() == null || getBottomTabInfo().getData() == null) ? null : getBottomTabInfo().getData().get("BottomTab");
                    if(oldclusterList == null)
                        return;
                    // Clusters are matched by service key, ignoring case, and the first match
                    // wins; an old cluster with no match keeps its message, and new clusters are
                    // never added.
                    for(ListByLocaleInfo.Cluster oldcluster: oldclusterList){
                        for(ListByLocaleInfo.Cluster newcluster: newclusterList){
                            if(oldcluster.getServiceKey().equalsIgnoreCase(newcluster.getServiceKey())) {
                                oldcluster.setMessage(newcluster.getMessage());
                                break;
                            }
                        }
                    }
                    // Only the locale and the messages change; the version and time window are
                    // kept, so isLocaleChanged then sees the current locale.
                    getBottomTabInfo().setLocale(LocaleUtils.getLocale());
                    ListByLocaleInfo tabInfo = getBottomTabInfo();
                    String dateJson = new Gson().toJson(tabInfo);
                    appConfig.putString("BottomTabInfo", dateJson);
                    LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".UPDATE_BOTTOM_TAB_LOCALE"));
                    appConfig.commitChanges();
                }
            }
        });
    }

    /**
     * A null clusterVersion is logged and counts as a match. Otherwise the config needs non-null
     * data and a version equal to clusterVersion ignoring case, so "2.1" against a cached "2.1"
     * gives true, and a cached null version gives false.
     */
    public boolean isVersionMatch(String clusterVersion,ListByLocaleInfo serverConfig){
        if(clusterVersion == null) {
            Logger.error("AppConfigManager", "clusterVersion is null");
            return true;
        }
        if(serverConfig == null)
            return false;
        if(serverConfig.getData() == null)
            return false;
        if(serverConfig.getCurrentVersion() == null || !serverConfig.getCurrentVersion().equalsIgnoreCase(clusterVersion))
            return false;
        return true;
    }

    /**
     * For "BottomTab" only the stored JSON is erased and the in-memory tab stays usable until the
     * process restarts. For any other name the mine page also ends its window now, so
     * getMinePageInfo returns null from then on. cluster must be non-null.
     */
    public void clearCache(String cluster){
        if(cluster.equalsIgnoreCase("BottomTab"))
            appConfig.putString("BottomTabInfo", "");
        else {
            appConfig.putString("MinePageInfo", "");
            if(getMinePageInfo() != null) {
                getMinePageInfo().setEndTime(System.currentTimeMillis());
                minePageTime = -1;
            }
            LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".UPDATE_MY_PERSON"));
        }
        appConfig.commitChanges();
    }

    /**
     * True when the config is null or the version does not match; otherwise it compares the stored
     * locale with the current one, ignoring case. When clusterVersion is null, only the locale
     * comparison decides.
     */
    public boolean isLocaleChanged(String clusterVersion, ListByLocaleInfo serverConfig){
        if(serverConfig == null || !isVersionMatch(clusterVersion, serverConfig))
            return true;
        if(!serverConfig.getLocale().equalsIgnoreCase(LocaleUtils.getLocale()))
            return true;
        return false;
    }
}
