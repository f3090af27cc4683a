/*
 * A RecyclerView holder base whose bindData does nothing until a subclass overrides it with item
 * binding.
 */
package com.arcsoft.privarex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerItemHolder<T> extends RecyclerView.ViewHolder {

    public RecyclerItemHolder(View view) {
        super(view);
    }

    public void bindData(int position, T data) {
    }
}
