/*
 * Merges four bridge protocol interfaces into the single type that BridgeHandler.createProxy
 * returns.
 */
package com.arcsoft.privarex.hybirdbridge.protocol;

public interface BridgeService extends BridgeProtocols.AddDeviceProtocol, BridgeProtocols.PageProtocol, BridgeProtocols.MenuPurchaseProtocol, BridgeProtocols.DeviceProtocol {
    // unified bridge interface
}
