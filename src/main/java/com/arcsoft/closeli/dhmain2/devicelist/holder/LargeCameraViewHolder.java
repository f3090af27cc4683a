/*
 * Binds an IoT device item as a large row showing a fixed door-lock picture and the device's name.
 * The loading and clips views are hidden on each bind. The thumbnail area is resized on each bind
 * to the screen width minus margins, at a 16:9 ratio.
 */
package com.arcsoft.closeli.dhmain2.devicelist.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.closeli.dhmain2.devicelist.item.IotDeviceItem;
import com.arcsoft.closeli.dhmain2.devicelist.item.SelectableDeviceItem;

import tosee.tocoding.com.en.R;

public class LargeCameraViewHolder extends BaseListViewHolder {

    private Context context;

    private View itemView;
    private ImageView thumbnailImage;
    private TextView nameText;
    private View loadingView;
    private View clipsLayout;

    private View thumbnailArea;

    public LargeCameraViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // The fields below point into the view the holder was built with.
        this.itemView = itemView;
        loadingView = this.itemView.findViewById(R.id.camera_item_pb_loading);
        thumbnailImage = (ImageView) this.itemView.findViewById(R.id.camera_item_iv_thumbail);
        nameText = (TextView) this.itemView.findViewById(R.id.camera_item_tv_camera_name);
        thumbnailArea = this.itemView.findViewById(R.id.camera_item_rl_thumbnail_area);
        clipsLayout = this.itemView.findViewById(R.id.camera_item_ll_my_clips);
    }

    @Override
    public void bindData(int position, SelectableDeviceItem rawItem) {
        super.bindData(position, rawItem);

        // Expects an IotDeviceItem. The picture is a fixed background, not a fetched thumbnail.
        IotDeviceItem item = (IotDeviceItem) rawItem;
        thumbnailImage.setBackgroundResource(R.drawable.list_door_lock_large);
        nameText.setText(item.iotDeviceInfo.getSdName());

        loadingView.setVisibility(View.GONE);
        clipsLayout.setVisibility(View.GONE);

        // Margin plus frame stroke for one side, so it is doubled below.
        int extraPadding = context.getResources().getDimensionPixelSize(R.dimen.camera_item_large_margin_horizontal)
                + context.getResources().getDimensionPixelSize(R.dimen.camera_item_large_frame_stroke_width);
        int realWidth = SystemUtils.getScreenWidth(context) - extraPadding * 2;
        if (realWidth > 0) {
            ViewGroup.LayoutParams lp = thumbnailArea.getLayoutParams();
            lp.width = realWidth;
            // Example: a 1080 px screen with margin 32 and stroke 4 gives 1080 - 72 = 1008 wide
            // and 1008 * 9 / 16 = 567 high; integer division drops any fraction. A non-positive
            // width leaves the layout params alone.
            lp.height = (realWidth * 9) / 16;
            thumbnailArea.setLayoutParams(lp);
        }
    }
}
