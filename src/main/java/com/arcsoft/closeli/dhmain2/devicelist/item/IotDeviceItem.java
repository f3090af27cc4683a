package com.arcsoft.closeli.dhmain2.devicelist.item;

import com.v2.clsdk.iot.model.IOTDeviceInfo;

/**
 * 类IotDeviceItem
 * <p/>
 * IOT ListView item，包含一个IOTDeviceInfo对象
 */
public class IotDeviceItem implements SelectableDeviceItem {
    /**
     * Public and may be null; getSrcId then returns null.
     */
    public IOTDeviceInfo iotDeviceInfo;

    /**
     * 用来标识当前条目是否被选中
     */
    private boolean selected;

    public IotDeviceItem() {
    }

    @Override
    public String getSrcId() {
        // The gateway MAC serves as the source id.
        return iotDeviceInfo == null ? null : iotDeviceInfo.getGwMac();
    }


    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Two items with the same gateway MAC are equal. If this item has no iotDeviceInfo, getSrcId
     * is null and this returns false unless o is this item. hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        if(o!=null && o instanceof IotDeviceItem){
            return this == o || (getSrcId() != null && getSrcId().equals(((IotDeviceItem) o).getSrcId()));
        }
        return super.equals(o);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
