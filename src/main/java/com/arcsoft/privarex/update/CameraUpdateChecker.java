/*
 * Checks cloud firmware updates for cameras and shows the outcome of an update. The static entry
 * points build a checker that carries the current silent-mode flag. That checker asks
 * CloudApiManager about the given camera ids for device types 1, 2 and 3. A non-null reply is
 * forwarded to the callback with the update infos and the caller's tip and fromPush flags.
 */
package com.arcsoft.privarex.update;

import android.app.Activity;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.utils.MessageUtils;
import com.v2.clhttpclient.api.model.CheckDeviceUpdateResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

public class CameraUpdateChecker {
    private List<String> cameraIds;
    /**
     * The constructor always overwrites this default.
     */
    private boolean disabled = true;
    /**
     * Handed to each check as its disabled flag (it only reaches the log).
     */
    private static boolean silentMode;

    public static void setSilentMode(boolean silent) {
        silentMode = silent;
    }

    /**
     * Checks the given cameras; tip and fromPush come back in the callback.
     */
    public static void checkUpdates(List<String> cameraIds, UpdateCallback callback, boolean tip, boolean fromPush) {
        // silentMode is read at call time, so setSilentMode affects only checks started after it.
        new CameraUpdateChecker(cameraIds, silentMode).checkUpdates(callback, tip, fromPush);
    }

    /**
     * Convenience for one camera, with tip and fromPush both false.
     */
    public static void checkUpdate(String srcId, UpdateCallback callback) {
        List<String> cameraIds = new ArrayList<String>();
        cameraIds.add(srcId);
        checkUpdates(cameraIds, callback, false, false);
    }

    /**
     * Tells how a camera's firmware update ended: -1073741564 is a finished update, any other
     * result (-1073741566) a failed one.
     */
    public static void showResultDialog(Activity activity, String cameraName, int result) {
        // Shows nothing when there is no activity or it is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // On failure the camera name serves as the title and also fills the failure message.
        boolean success = result == -1073741564;
        MessageUtils.builder(activity)
                .setTitle5(success ? activity.getString(R.string.homepage_dialog_update_success_title) : cameraName)
                .setMessage(success ? activity.getString(R.string.homepage_dialog_update_success_content)
                        : activity.getString(R.string.homepage_normal_update_failed_ed, cameraName))
                .setPositiveButton(R.string.common_btn_ok, null)
                .create()
                .show();
    }

    CameraUpdateChecker(List<String> cameraIds, boolean disabled) {
        this.cameraIds = cameraIds;
        this.disabled = disabled;
    }

    public void checkUpdates(final UpdateCallback callback, final boolean tip, final boolean fromPush) {
        AppLog.info("CheckCameraUpdateTask", String.format("CheckCameraUpdateTask start, disabled=[%s]", disabled));
        // A new device-type list is built on every check.
        final List<Integer> deviceTypeList = new ArrayList<Integer>();
        deviceTypeList.add(1);
        deviceTypeList.add(2);
        deviceTypeList.add(3);
        CloudApiManager.getInstance().checkDeviceUpdate(cameraIds, deviceTypeList, new ResultCallback<CheckDeviceUpdateResult>() {
            @Override
            public void onResult(CheckDeviceUpdateResult checkDeviceUpdateResult) {
                // A null reply is dropped, so the callback is never called for that check; a null
                // callback is skipped too.
                if (checkDeviceUpdateResult != null) {
                    AppLog.info("CheckCameraUpdateTask", String.format("CheckCameraUpdateTask end, size=[%s]", checkDeviceUpdateResult.getDeviceUpdateInfos() != null ? checkDeviceUpdateResult.getDeviceUpdateInfos().size() : null));
                    if (callback != null) {
                        // Passes this checker's own cameraIds list and the reply's update infos,
                        // which may be null.
                        callback.onUpdateResult(cameraIds, checkDeviceUpdateResult.getDeviceUpdateInfos(), tip, fromPush);
                    }
                }
            }
        });
    }

    public interface UpdateCallback {
        /**
         * The third and fourth arguments receive the tip and fromPush values passed to
         * checkUpdates.
         */
        void onUpdateResult(List<String> cameraIds, List<DeviceUpdateInfo> cameraUpdateInfos, boolean disabled, boolean forceUpdate);
    }
}
