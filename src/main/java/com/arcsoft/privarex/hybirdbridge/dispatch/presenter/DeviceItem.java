package com.arcsoft.privarex.hybirdbridge.dispatch.presenter;

/**
 * One device of a wired scan result (WiredDeviceBindModule keeps the list of the last scan).
 */
public class DeviceItem {
}
