package com.arcsoft.closeli.dhmain2.devicelist.item;

import com.arcsoft.privarex.adapter.ViewTypeItem;

/**
 * 接口SelectableDeviceItem
 * <p/>
 * IOT listview条目的基本信息接口
 */
public interface SelectableDeviceItem extends ViewTypeItem {
    /**
     * 设置是否为当前选中的item
     *
     * @param selected 是否被选中
     */
    void setSelected(boolean selected);

    /**
     * Item category, which can differ from the view type: DragDeviceItem uses view type 0, 3 or 4
     * but always item type 0.
     */
    int getItemType();

    /**
     * IOT ListView中某条数据是否被选中
     *
     * @return true：该项被选中，否则false
     */
    boolean isSelected();

    /**
     * ListView中某条数据的source id
     *
     * @return 每条数据的全局唯一标识
     */
    String getSrcId();
}
