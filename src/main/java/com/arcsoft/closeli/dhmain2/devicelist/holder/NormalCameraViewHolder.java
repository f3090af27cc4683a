/*
 * Plain camera row: it adds nothing to the base camera holder, and its bindData only calls the
 * base version.
 */
package com.arcsoft.closeli.dhmain2.devicelist.holder;

import android.view.View;

import com.arcsoft.closeli.dhmain2.devicelist.item.SelectableDeviceItem;

public class NormalCameraViewHolder extends BaseCameraViewHolder {
    public NormalCameraViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(int position, SelectableDeviceItem rawItem) {
        super.bindData(position, rawItem);
    }
}
