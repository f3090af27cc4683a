/*
 * Shows a list of IPopupDeviceItem rows in a full-width, focusable popup and keeps one selected
 * row. The list, the adapter and the click handler share the copied items and selectedPosition. A
 * tap on an allowed item first marks it selected and redraws, then passes the item and its
 * position to the OnItemClickListener. updateItems and setSelectedPosition change the state from
 * outside and refresh the list.
 */
package com.arcsoft.closeli.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privarex.devicecomponents.model.IPopupDeviceItem;

import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

/**
 * Drop-down list of popup items (devices, event types). Items of SUB_ITEM_VIEW_TYPE use the sub
 * row layout, the others the item layout; the item's popup name goes into R.id.tv_popup_item. The
 * selected row is marked selected, and items that forbid clicks are shown disabled and ignore taps.
 */
public class DevicePopupAdapter<T extends IPopupDeviceItem> extends PopupWindow {
    /**
     * The caller's list is copied here, so later changes to that list are not seen until
     * updateItems.
     */
    private final List<T> items = new ArrayList<>();
    private final int itemLayoutId;
    private final int subItemLayoutId;
    /**
     * Index of the row drawn as selected. The three-argument constructor starts it at 0, and it is
     * not range-checked, so an index outside the list marks no row.
     */
    private int selectedPosition;
    private final BaseAdapter listAdapter;
    private OnItemClickListener<T> onItemClickListener;

    public DevicePopupAdapter(Context context, List<T> items, int itemLayoutId) {
        // Without a separate layout, sub items reuse the item layout and row 0 starts selected.
        this(context, items, itemLayoutId, itemLayoutId, 0);
    }

    public DevicePopupAdapter(Context context, List<T> items, int itemLayoutId, int subItemLayoutId, int selectedPosition) {
        super(context);
        this.itemLayoutId = itemLayoutId;
        this.subItemLayoutId = subItemLayoutId;
        this.selectedPosition = selectedPosition;
        if (items != null) {
            this.items.addAll(items);
        }

        listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return DevicePopupAdapter.this.items.size();
            }

            @Override
            public Object getItem(int position) {
                return DevicePopupAdapter.this.items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // Two view types make ListView hand getView a recycled row only of the same type,
                // so a reused convertView already has the right layout.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return isSubItem(DevicePopupAdapter.this.items.get(position)) ? 1 : 0;
            }

            @Override
            public boolean isEnabled(int position) {
                // ListView does not report taps on rows whose isEnabled is false. The click
                // listener below checks the same flag again.
                return !DevicePopupAdapter.this.items.get(position).forbiddenPopupItemClick();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                T item = DevicePopupAdapter.this.items.get(position);
                View row = convertView;
                // Rows are inflated only when none is recycled. Text, selection and enabled state
                // are set on every call, because a recycled row still holds another item's values.
                if (row == null) {
                    int layoutId = isSubItem(item) ? DevicePopupAdapter.this.subItemLayoutId : DevicePopupAdapter.this.itemLayoutId;
                    row = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                }
                TextView nameView = row.findViewById(R.id.tv_popup_item);
                nameView.setText(item.getPopupName());
                boolean selected = position == DevicePopupAdapter.this.selectedPosition;
                row.setSelected(selected);
                nameView.setSelected(selected);
                nameView.setEnabled(!item.forbiddenPopupItemClick());
                return row;
            }
        };

        ListView listView = new ListView(context);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T item = DevicePopupAdapter.this.items.get(position);
                // A forbidden item neither moves the selection nor reaches the listener.
                if (item.forbiddenPopupItemClick()) {
                    return;
                }
                // The selection is stored and redrawn before the listener runs, so a listener that
                // dismisses the popup still leaves the new selection in place for the next show.
                setSelectedPosition(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item, position);
                }
            }
        });

        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for touches outside the list to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private boolean isSubItem(T item) {
        return item.getPopupViewType() == IPopupDeviceItem.SUB_ITEM_VIEW_TYPE;
    }

    public void updateItems(List<T> newItems) {
        // Replaces the items in place. selectedPosition is kept, so it now indexes the new list.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        listAdapter.notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        listAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }
}
