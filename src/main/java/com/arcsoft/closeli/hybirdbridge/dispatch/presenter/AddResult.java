/*
 * Carries one device-adding outcome: add way, result code, device type, source id and message.
 */
package com.arcsoft.closeli.hybirdbridge.dispatch.presenter;

import dalrenor.HybridConstants;

public class AddResult {

    public HybridConstants.AddDeviceType addWay;

    public int resultCode;

    public String deviceType;

    public String srcId;

    public String message;
}
