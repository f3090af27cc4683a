/*
 * Callback that a popup list gives the tapped item and its index in the list.
 */
package com.arcsoft.closeli.widget.popup;

/**
 * Click on an item of a popup list: the item and its position.
 */
public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);
}
