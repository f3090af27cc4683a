/*
 * Lets a list item report its own RecyclerView view type, which BaseRecyclerAdapter returns from
 * getItemViewType.
 */
package com.arcsoft.privarex.adapter;

public interface ViewTypeItem {

    int getViewType();
}
