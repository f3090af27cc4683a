/*
 * Provides the interface list for the add-device proxy, together with an implementation in which
 * every method does nothing.
 */
package com.arcsoft.privarex.hybirdbridge.dispatch;

import android.content.Context;

import com.arcsoft.privarex.hybirdbridge.protocol.BridgeProtocols;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;

import dalrenor.BridgeCallback;

public class NoOpBridgeListener implements BridgeProtocols.AddDeviceProtocol {
	/**
	 * Returns a proxy, not an instance of this class. createProxy uses only this class's declared
	 * interfaces, so each call on the result is dispatched by signature to a module built from c
	 * and ctrl.
	 */
	public static BridgeProtocols.AddDeviceProtocol create(Context c, HybridController ctrl)
	{
		BridgeProtocols.AddDeviceProtocol ret = (BridgeProtocols.AddDeviceProtocol) BridgeInvocationHandler.createProxy(c, ctrl, NoOpBridgeListener.class);
		
		return ret;
	}
	
	/**
	 * Every body in this class is empty, so calling an instance directly ignores the callback and
	 * never answers it. These operations only gain behavior through the proxy from create.
	 */
	@Override
	public void stopAll() {
		
	}
	
	@Override
	public void addDevicesById(Context context, HybridController hybridController, BridgeCallback callback) {
	}
	
	@Override
	public void addDeviceStart(BridgeCallback callback) {
	}
	
	@Override
	public void addDeviceWays(BridgeCallback callback) {
	}
	
	@Override
	public void currentWIFI(BridgeCallback callback) {
	}
	
	@Override
	public void openPageToApLink(BridgeCallback callback) {
	}
	
	@Override
	public void addDeviceByScan(BridgeCallback callback) {
	}
	
	@Override
	public void addDeviceByRadio(BridgeCallback callback) {
	}
	
	@Override
	public void addDeviceByWire(BridgeCallback callback) {
	}
	
	@Override
	public void getQrcodeStr(BridgeCallback callback) {
	}
	
	@Override
	public void addDeviceByApLink(BridgeCallback callback) {
	}
	
	@Override
	public void qrcodeScanResult(BridgeCallback callback) {
	}
	
	@Override
	public void qrcodeScan(BridgeCallback callback) {
	}
	
	@Override
	public void getNvrList(BridgeCallback callback) {
	}
	
	@Override
	public void addIot2Nvr(BridgeCallback callback) {
	}
	
	@Override
	public void goDeviceUnbind(BridgeCallback callback) {
	}
	
	@Override
	public void addIot(BridgeCallback callback) {
	}
	
	@Override
	public void addIotCancel(BridgeCallback callback) {
	}
	
	@Override
	public void addDeviceCancelConfirm(BridgeCallback callback) {
	}
	
	@Override
	public void getWIFIList(BridgeCallback callback) {
	}
	
	@Override
	public void fishEyeSetting(BridgeCallback callback) {
	}
	
	@Override
	public void setDeviceName(BridgeCallback callback) {
	}
	
	@Override
	@Deprecated
	public void bibiButtonClick(BridgeCallback callback) {
	}

	@Override
	public void stopCheckNetworkStatus(BridgeCallback callback) {
	}

	@Override
	public void checkNetworkStatus(BridgeCallback callback) {
	}
}
