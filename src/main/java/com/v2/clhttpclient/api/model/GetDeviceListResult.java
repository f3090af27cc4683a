/*
 * Adds the device list to the common EsdRequestResult status. EsdDeviceInfo only gives the SMB
 * device type a name of its own for this reply; it adds no fields.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * Reply of the device list (/lecam/service/device/deviceListApp). DeviceShareApi has already
 * dropped the devices of other products and merged each device's settingExtends before parsing.
 */
public class GetDeviceListResult extends EsdRequestResult {

    /**
     * The field name, all lower case, is the JSON key matched, so keep its spelling. It is null
     * when the key is missing.
     */
    List<EsdDeviceInfo> devicelist;

    public List<EsdDeviceInfo> getDevicelist() {
        return devicelist;
    }

    /**
     * One device of the list; the keys are those of SMBGetDeviceListResult.SMBEsdDeviceInfo.
     */
    public static class EsdDeviceInfo extends SMBGetDeviceListResult.SMBEsdDeviceInfo {
    }
}
