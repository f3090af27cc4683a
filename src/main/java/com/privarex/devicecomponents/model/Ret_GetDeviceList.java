/*
 * Result holder pairing a return code and an ID with an array of DeviceInfo.
 */
package com.privarex.devicecomponents.model;

public class Ret_GetDeviceList {

    public int ret = 0;
    /**
     * Starts at -1, unlike ret, which starts at 0.
     */
    public int jniDataID = -1;
    public DeviceInfo[] deviceList = null;
}
