/*
 * Finds a CameraDevice from a source id and an optional channel number, and hands it to a
 * callback. With a channel, it looks up the device by parent and channel. If that fails, it
 * fetches the parent's device list from the server and looks it up once more. Without a channel,
 * it looks up by source id alone. The callback may run at once or after the fetch, may receive
 * null, and is skipped when it is null.
 */
package com.arcsoft.privarex.dhmain2;

import android.text.TextUtils;

import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;

import java.util.List;
import java.util.Map;

public class DeviceLookup {

    public static void lookupDevice(final String srcId, Map<String, String> message, final DeviceCallback callback) {
        // The channel number is taken from the message map; an empty result leads to the
        // source-id-only lookup.
        final String channelNo = DeviceManager.getInstance().extractChannelNo(message);
        lookupDeviceById(srcId, channelNo, callback);
    }

    public static void lookupDeviceById(final String srcId, final String channelNo, final DeviceCallback callback) {
        if (!TextUtils.isEmpty(channelNo)) {
            CameraDevice device = DeviceManager.getInstance().findDeviceByParentAndChannel(srcId, channelNo);
            if (device == null) {
                // The server fetch happens only when the local lookup misses, and its result is
                // re-read through the same lookup rather than taken from devices.
                DeviceManager.getInstance().getCameraInfosFromServer(srcId, new DeviceManager.DeviceListCallback() {
                    @Override
                    public void onDevicesLoaded(List<CameraDevice> devices) {
                        if (callback != null) {
                            callback.onDevice(DeviceManager.getInstance().findDeviceByParentAndChannel(srcId, channelNo));
                        }
                    }
                });
            } else if (callback != null) {
                callback.onDevice(device);
            }

        } else if (callback != null) {
            callback.onDevice(DeviceManager.getInstance().findDeviceBySrcId(null, srcId));
        }
    }

    public interface DeviceCallback {

        void onDevice(CameraDevice device);
    }
}
