/*
 * Waits for a new IoT sub-device under a gateway whose mac comes from setSrcId. In the normal
 * mode, start loads the gateway's current device list as a baseline. begin then runs
 * DeviceScanTask, which polls the list every 5 seconds and returns the first device whose sdMac is
 * not in the baseline. After setBusy(true), no baseline is loaded and DeviceTimeoutTask only waits
 * until the timeout. Every task reports through DeviceWaitTask.onPostExecute as finish(0) or
 * finish(-1), while success events arriving through onCameraMessage call finish(0) directly.
 */
package com.arcsoft.closeli.hybirdbridge.dispatch.presenter;

import android.os.SystemClock;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.hybirdbridge.dispatch.presenter.BasePresenter;
import com.arcsoft.privarex.iot.model.IOTOperateWrapper;
import com.privarex.task.BackgroundTask;
import com.e.a.camera.CameraEventListener;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTDeviceInfo;
import com.v2.clsdk.iot.result.IOTGetDeviceListResult;
import dalrenor.HybridConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckIOTPresenter extends BasePresenter {

    private static final String BridgeLogTag = "CheckIOTPresenter2";

    private String gatewayMac;

    /**
     * Baseline of devices already under the gateway; DeviceScanTask treats only sdMacs missing
     * from it as new.
     */
    private List<IOTDeviceInfo> knownDevices;
    private DeviceWaitTask task;
    /**
     * Chosen through setBusy and read by both start and begin, so it must be set before either is
     * called.
     */
    private boolean scanOnly = false;

    @Override
    public void setBusy(boolean busy) {
        this.scanOnly = busy;
    }

    @Override
    public void setSrcId(String srcId) {
        super.setSrcId(srcId);
        this.gatewayMac = srcId;
    }

    @Override
    public String getSrcId() {
        return gatewayMac;
    }

    @Override
    public void start(HybridConstants.AddDeviceType addWay, ResultCallback resultCallback) {
        super.start(addWay, resultCallback);
        // The baseline is loaded on a background task; the scan compares against whatever
        // knownDevices holds when each poll runs.
        if (!scanOnly) {
            loadDevices();
        }
    }

    @Override
    public void begin() {
        // The scan-only mode gets the timeout task, which cannot detect a device by itself; the
        // normal mode gets the scanning task.
        task = scanOnly ? new DeviceTimeoutTask() : new DeviceScanTask();
        task.execute();
    }

    @Override
    public void cancelChecks() {
        if (task != null) {
            // The flag ends the task's wait loop at its next check, and the field is cleared so a
            // second cancel does nothing.
            task.cancelled = true;
            task.cancel(true);
            task = null;
        }
    }

    private void loadDevices() {
        // A fresh empty list is made first, so the baseline stays empty if the fetch returns null
        // or a code other than "0".
        knownDevices = new ArrayList<>();
        BackgroundTask<Void, Void, IOTGetDeviceListResult> loadDevicesTask = new BackgroundTask<Void, Void, IOTGetDeviceListResult>() {
            @Override
            protected IOTGetDeviceListResult doInBackground(Void... voids) {
                return IOTDeviceManager.getInstance().getDeviceList(gatewayMac);
            }

            @Override
            protected void onPostExecute(IOTGetDeviceListResult deviceListResult) {
                if (deviceListResult == null) {
                    return;
                }
                String code = deviceListResult.getCode();

                // Only a "0" code replaces the list contents with the server's devices.
                boolean success = "0".equalsIgnoreCase(code);
                if (success) {
                    knownDevices.clear();
                    knownDevices.addAll(deviceListResult.getDeviceInfoList());
                    Logger.info(BridgeLogTag, String.format("DeviceList length = %s", knownDevices.size()));
                    for (IOTDeviceInfo info : knownDevices) {
                        Logger.info(BridgeLogTag, "info details = " + info);
                    }
                }

            }
        };
        loadDevicesTask.execute();

    }

    private class DeviceTimeoutTask extends DeviceWaitTask {

        @Override
        protected IOTDeviceInfo doInBackground(Void... voids) {
            do {
                // Clearing isNew means this task can only end in finish(-1); success in this mode
                // comes only from onCameraMessage.
                isNew = false;
                SystemClock.sleep(5000);
            } while (!cancelled && System.currentTimeMillis() < startTime + timeoutSeconds * 1000);
            Logger.info(BridgeLogTag, "--------result scan isCancel:" + cancelled
                    + ", timeout:" + (System.currentTimeMillis() < startTime + timeoutSeconds * 1000));
            return super.doInBackground(voids);
        }
    }

    /**
     * 扫描从无到有的情况
     */
    private class DeviceScanTask extends DeviceWaitTask {
        @Override
        protected IOTDeviceInfo doInBackground(Void... voids) {
            do {
                IOTGetDeviceListResult deviceListResult = IOTDeviceManager.getInstance().getDeviceList(gatewayMac);
                List<IOTDeviceInfo> deviceInfos = deviceListResult == null ? null : deviceListResult.getDeviceInfoList();
                Logger.info(BridgeLogTag, "mGatewayMac = "+gatewayMac);
                if (deviceInfos != null) {
                    Logger.info(BridgeLogTag, "server list size = " + deviceInfos.size());
                    Logger.info(BridgeLogTag, String.format("DeviceList length = %s", knownDevices.size()));
                    for (IOTDeviceInfo info : deviceInfos) {
                        Logger.info(BridgeLogTag, "serverList info = " + info);
                    }
                    // A new device is looked for only when the server reports more devices than
                    // the baseline. With a baseline of 2 and a server list of 3, each server
                    // device is checked, and the first one whose sdMac is not in the baseline is
                    // returned.
                    if (deviceInfos.size() > knownDevices.size()) {
                        for (int i = 0; i < deviceInfos.size(); i++) {
                            // the first device missing from the initial list is the new one
                            boolean newGateway = true;
                            for (int j = 0; j < knownDevices.size(); j++) {
                                IOTDeviceInfo item = deviceInfos.get(i);
                                IOTDeviceInfo oldDev = knownDevices.get(j);
                                // sdMacs are compared ignoring case, so "aa:bb" and "AA:BB" count
                                // as the same device.
                                if (item.getSdMac().equalsIgnoreCase(oldDev.getSdMac())) {
                                    newGateway = false;
                                    break;
                                }
                            }
                            if (newGateway) {
                                // Returning here ends the polling at once, and onPostExecute then
                                // reports finish(0), since isNew is still true.
                                return deviceInfos.get(i);
                            }
                        }
                    }
                }
                // The sleep follows the fetch, so the first poll runs as soon as the task starts.
                SystemClock.sleep(5000);
            } while (!cancelled && System.currentTimeMillis() < startTime + timeoutSeconds * 1000);
            Logger.info(BridgeLogTag, "--------result scan isCancel:" + cancelled
                    + ", timeout:" + (System.currentTimeMillis() < startTime + timeoutSeconds * 1000));
            // A timeout or a cancel returns null, which onPostExecute turns into finish(-1).
            return null;
        }
    }

    private class DeviceWaitTask extends BackgroundTask<Void, Void, IOTDeviceInfo> {
        /**
         * True by default, so a non-null result reports success; the timeout task clears it to
         * force failure.
         */
        protected boolean isNew = true;
        long startTime;
        boolean cancelled = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The start time is taken here, so the timeout counts from the task's start rather
            // than from its construction.
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPostExecute(IOTDeviceInfo result) {

            // Success needs both a found device and isNew; any other case finishes with -1.
            if (isNew && result != null) {
                Logger.info(BridgeLogTag, "--------result scan:" + result.toString());
                finish(0);
            } else
                finish(-1);
        }

        @Override
        protected IOTDeviceInfo doInBackground(Void... voids) {
            // The base wait returns null at once, which always leads to finish(-1).
            return null;
        }
    }

    @Override
    public void onCameraMessage(CameraEventListener.CameraEventType eventType, Object message, Map<String, String> extra) {
        super.onCameraMessage(eventType, message, extra);
        if (eventType == CameraEventListener.CameraEventType.IotDeviceOperation) {
            String result = (String) message;
            IOTOperateWrapper.IOTOperateInfo operateInfo = JsonUtils.fromJson(result, IOTOperateWrapper.class).getOperateInfo();
            Logger.info(BridgeLogTag, "receive XmppType.IotDeviceOperation:" + operateInfo.getResult() + "," + operateInfo.getOps());
            // A result of "success" with an op of addDevice or online, compared ignoring case,
            // counts as the device being added.
            if (("success".equals(operateInfo.getResult()) && "addDevice".equalsIgnoreCase(operateInfo.getOps()))
                    || ("success".equals(operateInfo.getResult()) && "online".equalsIgnoreCase(operateInfo.getOps()))) {
                Logger.info(BridgeLogTag, "--------result onCameraMessage");
                finish(0);
            } else if ("success".equals(operateInfo.getResult()) && operateInfo.getOps().equalsIgnoreCase("addDoorLacth")) {
                Logger.info(BridgeLogTag, "--------result onLock");
                finish(0);
            }

        }
    }
}
