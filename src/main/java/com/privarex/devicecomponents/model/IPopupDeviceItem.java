/*
 * Contract for popup list items, exposing a view type, a display name and a boolean click flag.
 */
package com.privarex.devicecomponents.model;

public interface IPopupDeviceItem {

    int NORMAL_VIEW_TYPE = 1;
    int SUB_ITEM_VIEW_TYPE = 2;

    int getPopupViewType();

    String getPopupName();

    boolean forbiddenPopupItemClick();
}
