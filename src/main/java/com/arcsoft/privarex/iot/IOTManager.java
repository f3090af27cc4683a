/*
 * Keeps process-wide caches of IoT devices, gateways and door locks behind a lazily created
 * singleton. getAllDeviceList fetches the full list from the SDK's IOTDeviceManager, replaces the
 * cached device list and rebuilds the door-lock subset from it. setmGatewayList replaces the
 * gateway cache. The lists and map are static and are created only by the first getInstance call,
 * so getDoorLockList returns null before that call. Getters hand out the live collections.
 */
package com.arcsoft.privarex.iot;

import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTDeviceInfo;
import com.v2.clsdk.iot.model.IOTGateWayInfo;
import com.v2.clsdk.iot.result.IOTGetDeviceListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IOTManager {
    private static List<IOTDeviceInfo> mDeviceList;
    private static List<IOTGateWayInfo> mGatewayList;
    private static IOTManager mDeviceManager = null;
    private static List<IOTDeviceInfo> mDoorLockList;

    private IOTManager() {
    }

    public List<IOTGateWayInfo> getLocalGateWayList() {
        return mGatewayList;
    }

    public HashMap<String, Integer> getHashMap() {
        return hashMap;
    }

    private static HashMap<String, Integer> hashMap;

    public static List<IOTDeviceInfo> getDoorLockList() {
        return mDoorLockList;
    }

    /**
     * The four collections are created together with the first instance and never replaced
     * afterwards.
     */
    public static IOTManager getInstance() {
        if (mDeviceManager == null) {
            mDeviceManager = new IOTManager();
            mDeviceList = new ArrayList<>();
            mGatewayList = new ArrayList<>();
            mDoorLockList = new ArrayList<>();
            hashMap = new HashMap<>();
        }
        return mDeviceManager;
    }

    public IOTGetDeviceListResult getAllDeviceList() {
        IOTGetDeviceListResult tempList = IOTDeviceManager.getInstance().getAllDeviceList();
        // A null result or a null list leaves every cache as it was and passes the SDK result
        // straight back.
        if (tempList == null || tempList.getDeviceInfoList() == null) {
            return tempList;
        }

        mDeviceList.clear();
        mDeviceList.addAll(tempList.getDeviceInfoList());

        mDoorLockList.clear();
        // The door-lock list is rebuilt from scratch on each fetch and keeps only devices whose
        // type code is "12", compared ignoring case.
        for (IOTDeviceInfo i : tempList.getDeviceInfoList()) {
            if (i.getDeviceTypeCode().equalsIgnoreCase("12")) {
                mDoorLockList.add(i);
            }
        }
        return tempList;
    }

    /**
     * A null list leaves the gateway cache unchanged; a non-null list replaces its whole contents.
     */
    public void setmGatewayList(List<IOTGateWayInfo> list) {
        if (list != null) {
            mGatewayList.clear();
            mGatewayList.addAll(list);
        }
    }
}
