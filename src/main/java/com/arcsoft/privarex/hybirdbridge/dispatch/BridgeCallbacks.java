/*
 * Groups the bridge's add-device operations into small nested interfaces that carry no behavior of
 * their own. Each operation takes a BridgeCallback and returns nothing, so any answer has to go
 * back through that callback. The 25 methods across these interfaces are the same ones
 * NoOpBridgeListener overrides.
 */
package com.arcsoft.privarex.hybirdbridge.dispatch;

import android.content.Context;

import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;

import dalrenor.BridgeCallback;

public interface BridgeCallbacks {
    interface FullLifecycleCallback {
	    /**
	     * The only operation here that takes no callback.
	     */
	    void stopAll();

	    void addDeviceStart(BridgeCallback arg0);

	    void addDeviceWays(BridgeCallback arg0);

	    void currentWIFI(BridgeCallback callback);

	    void openPageToApLink(BridgeCallback callback);

	    void getNvrList(BridgeCallback callback);

	    void goDeviceUnbind(BridgeCallback arg0);

	    void fishEyeSetting(BridgeCallback callback);

	    void setDeviceName(BridgeCallback callback);

	    void bibiButtonClick(BridgeCallback callback);

	    void stopCheckNetworkStatus(BridgeCallback callback);

	    void checkNetworkStatus(BridgeCallback callback);
    }
	interface ModuleInitializer {
	    /**
	     * The only operation that receives a Context and a HybridController as well as the
	     * callback.
	     */
	    void addDevicesById(Context arg0, HybridController arg1, BridgeCallback arg2);
	}

	interface StateCallback {
		void addDeviceByScan(BridgeCallback callback);

		void getQrcodeStr(BridgeCallback callback);

		void addDeviceCancelConfirm(BridgeCallback callback);
	}

	interface ScanCallback {
		void addDeviceByApLink(BridgeCallback callback);

		void getWIFIList(BridgeCallback callback);
	}

	interface ConnectionCallback {
		void addDeviceByWire(BridgeCallback callback);

		void qrcodeScanResult(BridgeCallback callback);

		void qrcodeScan(BridgeCallback callback);
	}
	
	interface DestroyCallback {
		void addDeviceByRadio(BridgeCallback callback);
	}
	
	interface PageLifecycleCallback {
		void addIot2Nvr(BridgeCallback callback);
		void addIot(BridgeCallback callback);
		void addIotCancel(BridgeCallback callback);	
	}
}
