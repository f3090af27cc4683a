/*
 * One static reset, clear(), empties the per-user state held in memory by AppConfig, IOTManager
 * and AlbumCache.
 */
package com.arcsoft.closeli.data;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.cloudalbum.AlbumCache;
import com.arcsoft.privarex.iot.IOTManager;
import com.v2.clsdk.iot.model.IOTGateWayInfo;

import java.util.ArrayList;

/**
 * The signed-in user's data that the app keeps in memory beside the account (AccountUtils) and the
 * device list (DeviceManager); cleared when the user leaves, so the next user starts without it.
 */
public class UserDataStore {

    /**
     * Forgets the device last opened, the user's IoT gateways and the user's cloud album items.
     * The "GeneralInfo" preferences are left to AccountUtils.
     */
    public static void clear() {
        // A stale current device would keep suppressing notifications for that id.
        AppConfig.currentSrcId = null;
        // Cleared together with currentSrcId, so no parent MAC from the last device stays behind.
        AppConfig.currentParentMac = null;
        // Only a non-null list replaces the gateways, so an empty one is passed.
        IOTManager.getInstance().setmGatewayList(new ArrayList<IOTGateWayInfo>());
        // Cloud album items cached for the previous user are dropped here.
        AlbumCache.getInstance().clearCloudItems();
    }
}
