/*
 * Specialises the camera row for doorbells. The base binds everything first; this class then hides
 * the favourite, setting and switch buttons and shows an online-status tag with its own icon. It
 * also decides whether the event-page shortcut and the bell icon appear. Because shouldShowStatus
 * returns false, the base skips its update-related branches and tells the status helper not to
 * show status.
 */
package com.arcsoft.closeli.dhmain2.devicelist.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.Logger;
import com.privarex.devicecomponents.CameraDevice;
import com.arcsoft.closeli.dhmain2.devicelist.item.DragDeviceItem;
import com.arcsoft.closeli.dhmain2.devicelist.item.SelectableDeviceItem;

import tosee.tocoding.com.en.R;

public class DoorbellViewHolder extends BaseCameraViewHolder {
    private final String tag = DoorbellViewHolder.class.getSimpleName();

    private ImageView bellIcon;
    private ImageView eventPageIcon;

    private TextView onlineStatusText;

    private View topTipBackground;

    public DoorbellViewHolder(View itemView) {
        super(itemView);
        bellIcon = (ImageView) itemView.findViewById(R.id.iv_bell_icon);
        eventPageIcon = (ImageView) itemView.findViewById(R.id.iv_goto_event_page);
        onlineStatusText = (TextView) itemView.findViewById(R.id.txtOnlineStatus);
        topTipBackground = itemView.findViewById(R.id.layTopTipBg);
        // The event-page icon reuses the base click listener, which maps this view id to the
        // EventPage action.
        eventPageIcon.setOnClickListener(clickListener);
    }

    @Override
    public void bindData(int position, SelectableDeviceItem rawItem) {
        // Base binding runs first, so the hides below override the buttons it made visible.
        super.bindData(position, rawItem);

        favouriteButton.setVisibility(View.GONE);
        settingButton.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);
        topTipBackground.setVisibility(View.VISIBLE);

        camera = (DragDeviceItem) rawItem;

        CameraDevice cam = camera.device;

        // Sleep, online and offline each get text plus a left drawable, and a pending update
        // counts as online. Any other status hides the tag and leaves the drawable null.
        onlineStatusText.setVisibility(View.VISIBLE);
        Drawable statusTipBg = null;
        if (cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusSleep) {
            statusTipBg = context.getResources().getDrawable(R.drawable.shape_doorbell_sleep_status);
            onlineStatusText.setText(context.getResources().getString(R.string.status_sleep));
        } else if (cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusOnline || cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusHasUpdate) {
            statusTipBg = context.getResources().getDrawable(R.drawable.shape_doorbell_online_status);
            onlineStatusText.setText(context.getResources().getString(R.string.live_online));
        } else if (cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusOffline) {
            statusTipBg = context.getResources().getDrawable(R.drawable.shape_doorbell_offline_status);
            onlineStatusText.setText(context.getResources().getString(R.string.homepage_device_offline));
        } else {
            onlineStatusText.setVisibility(View.GONE);
        }

        // A device counts as the user's own when it has no relay source id and is not privately
        // shared. The event-page shortcut appears only in that case, and only when
        // AppConfig.isTargetPackage is set.
        boolean isMyCamera = (TextUtils.isEmpty(cam.getRelaySrcId()) && !cam.isPrivateShare());
        eventPageIcon.setVisibility(isMyCamera && AppConfig.isTargetPackage ? View.VISIBLE : View.GONE);

        // Runs for every status, so a recycled row drops its previous drawable when the tag is
        // hidden.
        onlineStatusText.setCompoundDrawablesWithIntrinsicBounds(statusTipBg, null, null, null);

        Logger.debug(tag, String.format("camera name=[%s],share=[%s],shareCount=[%s],status=[%s] ", cam.getName(), cam.isPrivateShare(), cam.getSharePersonCount(), cam.getDisplayStatus()));

        // The bell icon follows the same relay rule. Devices for which isLpcCamera() is true get
        // the camera icon instead of the doorbell one.
        bellIcon.setVisibility(TextUtils.isEmpty(cam.getRelaySrcId()) ? View.VISIBLE : View.GONE);
        bellIcon.setImageResource(cam.isLpcCamera() ? R.drawable.list_camera_n : R.drawable.list_doorbell_n);
    }

    @Override
    protected int getDefaultImageRes() {
        return R.drawable.equipment_defaultimg_n;
    }

    @Override
    protected boolean shouldShowStatus() {
        return false;
    }

}
