package com.arcsoft.privarex.hybirdbridge.dispatch;

import android.content.Context;

import com.arcsoft.privarex.hybirdbridge.protocol.BridgeProtocols;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;

import dalrenor.BridgeCallback;

/**
 * Used only as a class token: its getInterfaces() decides which interfaces the proxy implements,
 * and the empty bodies below are never run by the proxy.
 */
public class NoOpBridgeListener implements BridgeProtocols.AddDeviceProtocol {
	/**
	 * Returns a proxy that forwards each protocol call to whichever bound module has a method with
	 * the same signature key.
	 */
	public static BridgeProtocols.AddDeviceProtocol create(Context c, HybridController ctrl)
	{
		BridgeProtocols.AddDeviceProtocol ret = (BridgeProtocols.AddDeviceProtocol) BridgeInvocationHandler.createProxy(c, ctrl, NoOpBridgeListener.class);
		
		return ret;
	}
	
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onInit(Context context, HybridController hybridController, BridgeCallback callback) {
	}
	
	@Override
	public void onAttach(BridgeCallback callback) {
	}
	
	@Override
	public void onPause(BridgeCallback callback) {
	}
	
	@Override
	public void requestWifiInfo(BridgeCallback callback) {
	}
	
	@Override
	public void stopWifiInfo(BridgeCallback callback) {
	}
	
	@Override
	public void loadGateways(BridgeCallback callback) {
	}
	
	@Override
	public void startSmartLink(BridgeCallback callback) {
	}
	
	@Override
	public void addDevice(BridgeCallback callback) {
	}
	
	@Override
	public void generateWifiQrcode(BridgeCallback callback) {
	}
	
	@Override
	public void startAddByAp(BridgeCallback callback) {
	}
	
	@Override
	public void handleScanResult(BridgeCallback callback) {
	}
	
	@Override
	public void setScanOffset(BridgeCallback callback) {
	}
	
	@Override
	public void queryGateways(BridgeCallback callback) {
	}
	
	@Override
	public void setDeviceInfo(BridgeCallback callback) {
	}
	
	@Override
	public void onResume(BridgeCallback callback) {
	}
	
	@Override
	public void startIotAdd(BridgeCallback callback) {
	}
	
	@Override
	public void onDetach(BridgeCallback callback) {
	}
	
	@Override
	public void stopQrcode(BridgeCallback callback) {
	}
	
	@Override
	public void getWifiList(BridgeCallback callback) {
	}
	
	@Override
	public void setFisheyeInstallPos(BridgeCallback callback) {
	}
	
	@Override
	public void renameDevice(BridgeCallback callback) {
	}
	
	/**
	 * Kept for the interface; the proxy routes it like any other method.
	 */
	@Override
	@Deprecated
	public void onStop(BridgeCallback callback) {
	}

	@Override
	public void stopNetworkCheck(BridgeCallback callback) {
	}

	@Override
	public void checkNetwork(BridgeCallback callback) {
	}
}
