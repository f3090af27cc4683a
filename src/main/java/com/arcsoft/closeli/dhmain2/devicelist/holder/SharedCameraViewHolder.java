/*
 * Camera row for shared devices, built on the base camera holder. It hides the switch and shows a
 * relay count. It also offers a delete-share button for privately shared devices and skips cached
 * thumbnails, so its own default image stays.
 */
package com.arcsoft.closeli.dhmain2.devicelist.holder;

import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.dhmain2.devicelist.item.SelectableDeviceItem;
import com.privarex.devicecomponents.CameraDevice;

import tosee.tocoding.com.en.R;

public class SharedCameraViewHolder extends BaseCameraViewHolder {

    private View deleteShareButton;

    private TextView relayCountText;

    public SharedCameraViewHolder(View itemView) {
        super(itemView);

        deleteShareButton = itemView.findViewById(R.id.camera_item_iv_del_share);
        relayCountText = (TextView) itemView.findViewById(R.id.camera_item_tv_is_bs_count);

        // Clicks go through the base listener, which reports DelShare for this view.
        deleteShareButton.setOnClickListener(clickListener);
    }

    @Override
    public void bindData(int position, SelectableDeviceItem rawItem) {
        super.bindData(position, rawItem);

        relayCountText.setVisibility(View.VISIBLE);

        // 不显示开关按钮
        switchButton.setVisibility(View.GONE);

        deleteShareButton.setVisibility(camera.device.isPrivateShare() ? View.VISIBLE : View.GONE);

        CameraDevice cam = camera.device;
        relayCountText.setText(cam.getHadAddSubRelays());
    }

    @Override
    protected int getDefaultImageRes() {
        return R.drawable.facility_basedefault_n;
    }

    @Override
    protected boolean shouldLoadThumbnail() {
        return false;
    }
}
