/*
 * An abstract ListView adapter over SelectableDeviceItem rows that reuses recycled views only for
 * the same view type. Subclasses supply createViewHolder. getView either reads the holder stored
 * on a recycled view or creates a new holder and view and tags the view with both, then binds the
 * item. Each item's getItemType picks its type, which must lie from 0 to viewTypeCount minus 1, as
 * ListView requires.
 */
package com.arcsoft.privarex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.arcsoft.closeli.dhmain2.devicelist.item.SelectableDeviceItem;
import com.v2.clsdk.core.ClSdkLog;

import java.util.List;

import tosee.tocoding.com.en.R;

public abstract class DeviceListAdapter extends BaseAdapter {
    private final String TAG = "DeviceListAdapter";
    private List<SelectableDeviceItem> items;
    private int viewTypeCount;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so item IDs cannot tell rows apart.
        return 0;
    }

    public DeviceListAdapter(List<SelectableDeviceItem> items, int viewTypeCount) {
        this.items = items;
        this.viewTypeCount = viewTypeCount;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items == null ? super.getItemViewType(position) : items.get(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return items == null ? super.getViewTypeCount() : viewTypeCount;
    }

    public SelectableDeviceItem getItemAt(int position) {
        // Returns null when there is no list or the position is at or past the end; a negative
        // position still reaches List.get.
        return items != null && position < getCount() ? items.get(position) : null;
    }

    public abstract ItemViewHolder createViewHolder(SelectableDeviceItem item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        final int ItemType = getItemViewType(position);
        View convertedView;
        // Both tags are set together in the else branch, so any view built there carries the
        // holder that this reuse path reads back.
        if (convertView != null && (int) convertView.getTag(R.id.tag_key_device_item_type) == ItemType) {

            viewHolder = (ItemViewHolder) convertView.getTag(R.id.tag_key_device_item_view);

            convertedView = convertView;

            ClSdkLog.logInfo(TAG, String.format("getViewHolder=[%s]", position, convertView.getTag(R.id.tag_key_device_item_view)));
        } else {
            viewHolder = createViewHolder(getItemAt(position));
            convertedView = viewHolder.createView(parent, getItemViewType(position));
            convertedView.setTag(R.id.tag_key_device_item_view, viewHolder);
            ClSdkLog.logInfo(TAG, "createViewHolder");
            // remember the view type so that a recycled view is only reused for the same type
            convertedView.setTag(R.id.tag_key_device_item_type, ItemType);
        }
        ClSdkLog.logInfo(TAG, String.format("getView:position=[%s], viewHolder=[%s],viewType=[%s],ItemType=[%s]", position, viewHolder, ItemType, getItemAt(position)));
        viewHolder.bindData(position, getItemAt(position));

        return convertedView;
    }


}
