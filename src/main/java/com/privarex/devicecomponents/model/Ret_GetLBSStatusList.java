/*
 * Plain record of one client device's status entry for a device, with the types stored as a single
 * String and an enable flag.
 */
package com.privarex.devicecomponents.model;

public class Ret_GetLBSStatusList {
    public String clientDevId;
    public String LBSTypes;
    public String deviceId;
    public String clientDevName;
    public int status;
    public boolean enable;

}
