/*
 * Fills a camera row's status overlay from a CameraDevice. bind must run first to find the child
 * views and attach the click handler to both buttons; after that, bindDevice or applyStatus can be
 * called again on each status change. applyStatus hides the progress bar and both buttons, then
 * either hides the whole overlay or shows an icon and text for one status, turning on only the
 * parts that status needs. Presses on the two buttons reach the ActionListener as
 * ItemAction.Update or ItemAction.UpdateNextTime.
 */
package com.arcsoft.closeli.dhmain2.devicelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.closeli.dhmain2.devicelist.holder.BaseListViewHolder;
import com.privarex.devicecomponents.CameraDevice;

import tosee.tocoding.com.en.R;

/**
 * The status overlay of a camera row (the layStatus view over its thumbnail): an icon and a line
 * telling why the camera cannot be watched right now (new firmware, updating, offline, turned off,
 * asleep), the download progress of a firmware update, and the update now / next time buttons,
 * whose presses go to the ActionListener.
 */
public class DeviceItemHolder {

    public interface ActionListener {
        /**
         * The boolean result is ignored by the click handler below.
         */
        boolean onAction(View view, BaseListViewHolder.ItemAction action);
    }

    private View statusLayout;
    private ImageView statusIcon;
    private TextView statusText;
    private ProgressBar progressBar;
    private View updateButton;
    private View nextTimeButton;
    /**
     * May be null, in which case button presses are dropped.
     */
    private ActionListener listener;

    /**
     * Must run before bindDevice or applyStatus, which otherwise throw a NullPointerException on
     * the still-null view fields. Calling it again replaces the views and the listener.
     */
    public void bind(View statusLayout, ActionListener listener) {
        this.statusLayout = statusLayout;
        this.listener = listener;
        statusIcon = (ImageView) statusLayout.findViewById(R.id.camera_item_iv_status);
        statusText = (TextView) statusLayout.findViewById(R.id.camera_item_tv_status);
        progressBar = (ProgressBar) statusLayout.findViewById(R.id.camera_item_pb_update_progress);
        updateButton = statusLayout.findViewById(R.id.camera_item_btn_update);
        nextTimeButton = statusLayout.findViewById(R.id.camera_item_btn_update_next_time);
        // Both buttons share one handler, which tells them apart by reference.
        updateButton.setOnClickListener(clickListener);
        nextTimeButton.setOnClickListener(clickListener);
    }

    /**
     * Shows the overlay for the device's current status. updateDeferred is true when the user
     * chose "next time" for this device's update; show false keeps the overlay hidden.
     */
    public void bindDevice(CameraDevice device, boolean updateDeferred, boolean show) {
        // The progress is set even when the bar stays hidden, so it is already current if the
        // status is downloading.
        progressBar.setProgress(device.getUpdateProgress());
        applyStatus(device.getDisplayStatus(), device.isForceUpdate(), updateDeferred, device.isPrivateShare(), show);
    }

    /**
     * A deferred update that is not forced shows nothing, so the camera reads as online. A shared
     * camera is told of a new firmware but cannot start or defer the update; a forced update cannot
     * be deferred. A busy camera shows no overlay, only its thumbnail.
     */
    public void applyStatus(CameraDevice.DeviceStatus status, boolean forceUpdate, boolean updateDeferred,
                            boolean privateShare, boolean show) {
        // Everything optional is hidden first, because an earlier call may have shown a button or
        // the bar for another status.
        progressBar.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        nextTimeButton.setVisibility(View.GONE);
        if (!show || status == null) {
            statusLayout.setVisibility(View.GONE);
            return;
        }
        switch (status) {
            case CLDeviceInfoStatusHasUpdate:
                // For example, deferred true and forced false hides the overlay; deferred true and
                // forced true shows it with only the update button.
                if (updateDeferred && !forceUpdate) {
                    statusLayout.setVisibility(View.GONE);
                    return;
                }
                showStatus(R.drawable.list_status_update, R.string.homepage_device_newversion);
                // A shared camera gets the icon and text but neither button.
                if (!privateShare) {
                    updateButton.setVisibility(View.VISIBLE);
                    nextTimeButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
                }
                break;
            case CLDeviceInfoStatusUpdateIsDowning:
                showStatus(R.drawable.list_status_update, R.string.homepage_update_downloading);
                progressBar.setVisibility(View.VISIBLE);
                break;
            // Installing and off-by-update share one icon and message.
            case CLDeviceInfoStatusUpdateInstalling:
            case CLDeviceInfoStatusOffByUpdate:
                showStatus(R.drawable.list_status_update, R.string.homepage_updating_tips);
                break;
            case CLDeviceInfoStatusOffline:
                showStatus(R.drawable.list_offline_n, R.string.homepage_camera_list_disconnect);
                break;
            case CLDeviceInfoStatusTurnOff:
                showStatus(R.drawable.list_staus_turnoff, R.string.homepage_device_close);
                break;
            case CLDeviceInfoStatusSleep:
                showStatus(R.drawable.list_dormant_n, R.string.tip_sleep);
                break;
            // Every status not listed above hides the overlay.
            default:
                statusLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void showStatus(int iconRes, int textRes) {
        statusIcon.setImageResource(iconRes);
        statusText.setText(textRes);
        statusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Field initializers run when the object is constructed, so this handler already exists when
     * bind attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener == null) {
                return;
            }
            // Compared with the current fields, so after a rebind, clicks from earlier views match
            // neither button and are ignored.
            if (view == updateButton) {
                listener.onAction(view, BaseListViewHolder.ItemAction.Update);
            } else if (view == nextTimeButton) {
                listener.onAction(view, BaseListViewHolder.ItemAction.UpdateNextTime);
            }
        }
    };
}
