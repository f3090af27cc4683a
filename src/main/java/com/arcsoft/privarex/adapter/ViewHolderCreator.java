/*
 * A factory that BaseRecyclerAdapter calls to build a RecyclerItemHolder for a parent and a view
 * type.
 */
package com.arcsoft.privarex.adapter;

import android.view.ViewGroup;

public interface ViewHolderCreator {
    RecyclerItemHolder createViewHolder(ViewGroup parent, int viewType);
}
