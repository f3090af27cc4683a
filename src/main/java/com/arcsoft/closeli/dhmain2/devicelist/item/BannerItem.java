/*
 * A device list row with no data behind it. It reports view type and item type 5 alike and keeps
 * no selection state, so list code can handle it like a device row.
 */
package com.arcsoft.closeli.dhmain2.devicelist.item;

import com.arcsoft.privarex.adapter.ViewTypeItem;

/**
 * Fixed placeholder row with view type 5; it is never selectable and has an empty source id, so it
 * cannot match a device.
 */
public class BannerItem implements ViewTypeItem, SelectableDeviceItem {
    @Override
    public int getViewType() {
        return 5;
    }

    @Override
    public int getItemType() {
        return 5;
    }

    /**
     * The flag is dropped, so isSelected stays false whatever a caller passes.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public String getSrcId() {
        return "";
    }
}
