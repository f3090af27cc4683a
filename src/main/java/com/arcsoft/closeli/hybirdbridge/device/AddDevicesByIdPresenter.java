/*
 * Binds several devices in one bridge request: it parses the callback's JSON body, reads its
 * "devices" array, and starts one WiredDeviceBindModule per entry, passing that entry's "mac".
 * Every module reports to the same callback, and the modules are kept in devicePresenters.
 */
package com.arcsoft.closeli.hybirdbridge.device;

import android.content.Context;

import com.arcsoft.privarex.hybirdbridge.dispatch.BridgeCallbacks.ModuleInitializer;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.privarex.hybirdbridge.util.BridgeJsonUtils;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;
import dalrenor.BridgeCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDevicesByIdPresenter extends BaseDevicePresenter implements ModuleInitializer {

    /**
     * Holds the modules started by the latest request; each call clears it first, so it only ever
     * refers to the current batch.
     */
    ArrayList devicePresenters = new ArrayList();

    public AddDevicesByIdPresenter(Context context, HybridController player) {
        super(context, player);
    }

    @Override
    public void addDevicesById(Context context, HybridController playerActivity, BridgeCallback callback) {
        BridgeLog.log("----------addDevicesById");

        if (devicePresenters != null) {
            devicePresenters.clear();
        }
        JSONObject inputJsonObject = BridgeJsonUtils.parseBody(callback);
        // A missing body or a missing "devices" array ends the call without starting any module or
        // replying.
        if (inputJsonObject == null) {
            return;
        }
        JSONArray devices = inputJsonObject.optJSONArray("devices");
        if (devices == null) {
            return;
        }
        int devicesSize = devices.length();

        for (int i = 0; i < devicesSize; i++) {
            String deviceMac = devices.optJSONObject(i).optString("mac");
            // Each device gets its own module, so several binds can be in progress at once and
            // each one answers on the shared callback.
            WiredDeviceBindModule apPresenter = new WiredDeviceBindModule(context, playerActivity);
            devicePresenters.add(apPresenter);
            apPresenter.addDeviceByMac(deviceMac, callback);
        }
    }
}
