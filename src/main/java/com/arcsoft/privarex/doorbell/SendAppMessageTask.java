/*
 * Background task that, when device is non-null, builds a JSON object mapping tuo_kuo_wakeup to
 * the device's source id and logs it together with ret and the device; with device null it logs an
 * empty message.
 */
package com.arcsoft.privarex.doorbell;

import com.arcsoft.privarex.Logger;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.task.BackgroundTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAppMessageTask extends BackgroundTask<Void, Void, Void> {
    private CameraDevice device;
    @Override
    protected Void doInBackground(Void... params) {
        int ret = -1;
        String msg = "";
        Logger.debug("DoorbellWakeupTcpbuffer", String.format("sendAppMessage start"));
        if (device != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("tuo_kuo_wakeup", device.getSrcId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg = data.toString();
        }
        Logger.debug("DoorbellWakeupTcpbuffer", String.format("sendAppMessage end,ret=[%s],msg=[%s],cameraInfo=[%s]", ret, msg, device));
        return null;
    }

}
