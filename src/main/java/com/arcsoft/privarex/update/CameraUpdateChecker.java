package com.arcsoft.privarex.update;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.AccountManager;
import com.v2.clhttpclient.api.model.CheckDeviceUpdateResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class CameraUpdateChecker {
    private List<String> cameraIds;
    private boolean disabled = true;

    CameraUpdateChecker(List<String> cameraIds, boolean disabled) {
        this.cameraIds = cameraIds;
        this.disabled = disabled;
    }

    /**
     * Asks the account service for updates of device types 1, 2 and 3 for the stored camera ids.
     */
    public void checkUpdates(final UpdateCallback callback, final boolean tip, final boolean fromPush) {
        AppLog.info("CheckCameraUpdateTask", String.format("CheckCameraUpdateTask start, disabled=[%s]", disabled));
        final List<Integer> deviceTypeList = new ArrayList<Integer>();
        deviceTypeList.add(1);
        deviceTypeList.add(2);
        deviceTypeList.add(3);
        AccountManager.getInstance().checkDeviceUpdate(cameraIds, deviceTypeList, new ResultCallback<CheckDeviceUpdateResult>() {
            @Override
            public void onResult(CheckDeviceUpdateResult checkDeviceUpdateResult) {
                // A null result is dropped silently and the callback is never called.
                if (checkDeviceUpdateResult != null) {
                    // Logs null as the size when the result has no update list.
                    AppLog.info("CheckCameraUpdateTask", String.format("CheckCameraUpdateTask end, size=[%s]", checkDeviceUpdateResult.getDeviceUpdateInfos() != null ? checkDeviceUpdateResult.getDeviceUpdateInfos().size() : null));
                    if (callback != null) {
                        // tip and fromPush are passed in the slots the interface names disabled
                        // and forceUpdate; the disabled field itself only reaches the log.
                        callback.onUpdateResult(cameraIds, checkDeviceUpdateResult.getDeviceUpdateInfos(), tip, fromPush);
                    }
                }
            }
        });
    }

    public interface UpdateCallback {
        void onUpdateResult(List<String> cameraIds, List<DeviceUpdateInfo> cameraUpdateInfos, boolean disabled, boolean forceUpdate);
    }
}
