/*
 * Contract for ListView row holders: build a row view for a view type, then fill it for each
 * position.
 */
package com.arcsoft.privarex.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ItemViewHolder<T> {
    void bindData(int position, T data);

    View createView(ViewGroup parent, int viewType);
}
