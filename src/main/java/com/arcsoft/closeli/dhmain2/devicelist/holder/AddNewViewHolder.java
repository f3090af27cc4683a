/*
 * Backs the "add new" row of the device list. The constructor finds the add-new button and
 * attaches a click listener to it. bindData keeps the row's item when that item is a
 * DragDeviceItem. A click passes that item and ItemAction.AddNew to the callback given to
 * setActionListener.
 */
package com.arcsoft.closeli.dhmain2.devicelist.holder;

import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.dhmain2.devicelist.DeviceListCallbacks;
import com.arcsoft.closeli.dhmain2.devicelist.item.DragDeviceItem;
import com.arcsoft.closeli.dhmain2.devicelist.item.SelectableDeviceItem;

import tosee.tocoding.com.en.R;

public class AddNewViewHolder extends BaseListViewHolder {
    protected TextView addNewButton;
    protected DragDeviceItem item;
    private DeviceListCallbacks.ItemActionCallback<ItemAction, DragDeviceItem> addNewCallback;

    public AddNewViewHolder(View itemView) {
        super(itemView);
        addNewButton = (TextView) itemView.findViewById(R.id.camera_item_iv_addnew);
        // addNewClickListener is a field initializer, so it already holds its value here:
        // initializers run after super() returns and before the rest of the constructor body.
        addNewButton.setOnClickListener(addNewClickListener);
    }

    /**
     * Takes a raw callback and stores it in the typed field. Each call replaces the previous
     * callback, and passing null makes clicks do nothing again.
     */
    public void setActionListener(DeviceListCallbacks.ItemActionCallback addNewCallback) {
        this.addNewCallback = addNewCallback;
    }

    @Override
    public void bindData(int position, SelectableDeviceItem selectableDeviceItem) {
        super.bindData(position, selectableDeviceItem);
        // Binding an item of another type returns early and leaves item as it was, so a later
        // click still sends the previously bound item, or null if none was ever bound.
        if (!(selectableDeviceItem instanceof DragDeviceItem)) {
            return;
        }
        item = (DragDeviceItem) selectableDeviceItem;
    }

    /**
     * Clicks do nothing until a callback has been set with setActionListener.
     */
    protected View.OnClickListener addNewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (addNewCallback == null) {
                return;
            }
            // Only the add-new button's id is handled, so a click from any other view that uses
            // this listener is ignored.
            switch (view.getId()) {
                case R.id.camera_item_iv_addnew:
                    addNewCallback.onItemAction(view, item, ItemAction.AddNew);
                    break;
            }
        }
    };
}
