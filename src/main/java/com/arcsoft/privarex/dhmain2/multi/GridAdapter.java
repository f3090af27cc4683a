/*
 * Lays out a list of items as one page of a fixed grid of rows and columns. Each holder comes from
 * the given creator and is sized to one cell of the parent. Each position is bound through the
 * holder's bindData. Calling setItems swaps the list and redraws every cell.
 */
package com.arcsoft.privarex.dhmain2.multi;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.arcsoft.privarex.adapter.RecyclerItemHolder;
import com.arcsoft.privarex.adapter.ViewHolderCreator;

import java.util.List;

public class GridAdapter<T> extends RecyclerView.Adapter {

    private int rowCount;
    private int columnCount;
    private List<T> items;
    private ViewHolderCreator holderFactory;

    public GridAdapter(int row, int column, List<T> datas, ViewHolderCreator factory) {
        items = datas;
        rowCount = row;
        columnCount = column;
        holderFactory = factory;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so nothing is created or bound.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public RecyclerItemHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerItemHolder holder = holderFactory.createViewHolder(parent, getItemViewType(viewType));
        // Integer division sizes each cell, for example a 1080-pixel-wide parent with 3 columns
        // gives 360-pixel cells, and a zero row or column count throws ArithmeticException.
        holder.itemView.getLayoutParams().width = parent.getWidth() / columnCount;
        holder.itemView.getLayoutParams().height = parent.getHeight() / rowCount;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        bindHolder((RecyclerItemHolder) recyclerHolder, position);
    }

    public void bindHolder(RecyclerItemHolder holder, int position) {
        // This assumes items is not null, which getItemCount guarantees because it reports zero
        // items for a null list.
        holder.bindData(position, items.get(position));
    }
}
