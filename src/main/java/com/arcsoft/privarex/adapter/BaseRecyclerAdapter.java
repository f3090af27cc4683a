/*
 * A generic RecyclerView adapter that leaves holder creation to a ViewHolderCreator and binding to
 * each RecyclerItemHolder. Adapter positions below headerCount are header rows with view type
 * 99996 and a null item; later positions map to the item at position minus headerCount. mergeItems
 * appends items and skips any already present by equals unless forced, and every change calls
 * notifyDataSetChanged. Binding also wires throttled click and long-click callbacks and adds an
 * optional bottom margin to the last row.
 */
package com.arcsoft.privarex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.privarex.Logger;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter<T, VH extends RecyclerItemHolder<T>> extends RecyclerView.Adapter {

    private String TAG = "RecyclerViewAdapter";
    public List<T> items;
    public ViewHolderCreator holderCreator;
    public ItemClickListener<T> itemClickListener;
    public Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((RecyclerItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public interface ItemClickListener<T> {
        void onItemClick(RecyclerView.ViewHolder holder, int position, T data);

        void onItemLongClick(RecyclerView.ViewHolder holder, int position, T data);
    }

    public void setItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }


    public BaseRecyclerAdapter(Context context, List<T> items, ViewHolderCreator creator) {
        this.context = context.getApplicationContext();
        this.holderCreator = creator;
        // The caller's list is kept by reference, not copied, so edits made outside change what
        // the adapter shows. A null list becomes an empty one, so later calls need no null check.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    private int bottomMargin = 0;

    private int headerCount;

    @Override
    public int getItemCount() {
        return headerCount + (items == null ? 0 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            return 99996;
        } else {
            // For example, with headerCount 2, position 5 reads items.get(3). Items that implement
            // ViewTypeItem choose their own type, and others get the default from super.
            T item = items.get(position - headerCount);
            if (item instanceof ViewTypeItem) return ((ViewTypeItem) item).getViewType();
            return super.getItemViewType(position);
        }
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items, boolean fillFirst) {
        mergeItems(items, fillFirst, false);
    }

    // force == true adds an item even if it is already present
    public void mergeItems(List<T> items, boolean fillFirst, boolean force) {
        if (fillFirst) {
            this.items.clear();
        }
        for (T item : items) {
            // contains compares by equals, so an item equal to one already present is skipped
            // unless force is true. With fillFirst the list is cleared first, which makes the
            // merge a full replace.
            if (force || !this.items.contains(item)) {
                this.items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void removeItems(List<T> items) {
        this.items.removeAll(items);
        notifyDataSetChanged();
    }

    public T getItemAt(int position) {
        // Returns null only when the list is empty; otherwise an out-of-range position throws from
        // List.get.
        return items.isEmpty() ? null : items.get(position - headerCount);
    }

    public RecyclerItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return holderCreator.createViewHolder(parent, viewType);
    }

    public void onBindItem(final RecyclerItemHolder holder, final int position) {

        if (items == null) return;

        // Captured at bind time and passed to both click callbacks, so a click after later inserts
        // or removals reports the position the row had when bound.
        final int layoutPosition = holder.getLayoutPosition();

        Logger.info(TAG, "onBindViewHolder>" + getItemViewType(position) + "," + headerCount);
        final T item = (getItemViewType(position) == 99996) ? null : items.get(position - headerCount);

        holder.bindData(position, item);

        // Only the row at the last adapter position gets the margin.
        if (bottomMargin > 0 && position == getItemCount() - 1) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.bottomMargin = bottomMargin;
            holder.itemView.setLayoutParams(lp);
        }
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    if (position < items.size()) {
                        itemClickListener.onItemClick(holder, layoutPosition, item);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemClickListener.onItemLongClick(holder, layoutPosition, item);
                    return true;
                }
            });
        }
    }


    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
        notifyDataSetChanged();
    }
}
