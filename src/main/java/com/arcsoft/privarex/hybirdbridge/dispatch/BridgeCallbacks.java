package com.arcsoft.privarex.hybirdbridge.dispatch;

import android.content.Context;

import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;

import dalrenor.BridgeCallback;

/**
 * Groups the bridge methods into small interfaces; the names of the groups do not match the
 * methods they hold.
 */
public interface BridgeCallbacks {
    /**
     * Lifecycle and network hooks.
     */
    interface FullLifecycleCallback {
	    void onStart();

	    void onAttach(BridgeCallback arg0);

	    void onPause(BridgeCallback arg0);

	    void requestWifiInfo(BridgeCallback callback);

	    void stopWifiInfo(BridgeCallback callback);

	    void queryGateways(BridgeCallback callback);

	    void onResume(BridgeCallback arg0);

	    void setFisheyeInstallPos(BridgeCallback callback);

	    void renameDevice(BridgeCallback callback);

	    void onStop(BridgeCallback callback);

	    void stopNetworkCheck(BridgeCallback callback);

	    void checkNetwork(BridgeCallback callback);
    }
	/**
	 * Receives the context, controller and callback once, before the other calls.
	 */
	interface ModuleInitializer {
	    void onInit(Context arg0, HybridController arg1, BridgeCallback arg2);
	}

	interface StateCallback {
		void loadGateways(BridgeCallback callback);

		void generateWifiQrcode(BridgeCallback callback);

		void stopQrcode(BridgeCallback callback);
	}

	interface ScanCallback {
		void startAddByAp(BridgeCallback callback);

		void getWifiList(BridgeCallback callback);
	}

	interface ConnectionCallback {
		void addDevice(BridgeCallback callback);

		void handleScanResult(BridgeCallback callback);

		void setScanOffset(BridgeCallback callback);
	}
	
	interface DestroyCallback {
		void startSmartLink(BridgeCallback callback);
	}
	
	interface PageLifecycleCallback {
		void setDeviceInfo(BridgeCallback callback);
		void startIotAdd(BridgeCallback callback);
		void onDetach(BridgeCallback callback);	
	}
}
