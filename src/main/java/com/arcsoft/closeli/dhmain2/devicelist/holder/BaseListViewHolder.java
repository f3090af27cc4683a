/*
 * Common holder type for device list rows over SelectableDeviceItem. It declares the ItemAction
 * values that row buttons and status areas report to the list's action callback.
 */
package com.arcsoft.closeli.dhmain2.devicelist.holder;

import android.view.View;

import com.arcsoft.privarex.adapter.RecyclerItemHolder;
import com.arcsoft.closeli.dhmain2.devicelist.item.SelectableDeviceItem;

public class BaseListViewHolder extends RecyclerItemHolder<SelectableDeviceItem> {

    public enum ItemAction {
        Cloud,
        Share,
        Setting,
        Switch,
        Trouble,
        UpdateNextTime,
        Update,
        TurnOn,
        UnUsed,
        Favourite,
        EventPage,
        Sleep,
        DelShare,
        HideBanner,
        AddNew,
        ShapeEvents
    }

    public BaseListViewHolder(View itemView) {
        super(itemView);
    }
}
