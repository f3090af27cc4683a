/*
 * Wraps a CameraDevice as a row of the device list. It adds a selection flag, a label, a drag
 * position and a defense state to the device. The view type comes from the wrapped device: relay,
 * low-power or plain. getSrcId hands on the device's id, or null when there is no device.
 */
package com.arcsoft.closeli.dhmain2.devicelist.item;

import com.arcsoft.privarex.AppLog;
import com.privarex.devicecomponents.CameraDevice;

/**
 * 类DragDeviceItem
 * 该类为listview的ITEM
 *
 */
public class DragDeviceItem implements SelectableDeviceItem {
    public CameraDevice device;
    /**
     * Starts at -1 until a position is assigned.
     */
    public int dragPosition = -1;
    /**
     * The arming state of a gateway row, as its gateway reports it.
     */
    public int defenseState;
    private boolean selected = false;
    private String label = null;

    public DragDeviceItem(CameraDevice device) {
        this.device = device;
    }

    @Override
    public int getViewType() {
        // Every call logs, so the log grows each time the list asks for a view type.
        AppLog.info("DragItemTouchHelperCallback", "getItemViewType");
        //普通型 低功耗型 桥接型
        if (device != null) {
            // Relay is tested first, so a device that is both relay and low power gets 4. With no
            // device, the result is 0.
            if (device.isRelayDevice()) {
                return 4;
            } else if (device.isLowPowerCam()) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public String getSrcId() {
        // A row without a device has no source id and returns null.
        return device == null ? null : device.getSrcId();
    }


    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
