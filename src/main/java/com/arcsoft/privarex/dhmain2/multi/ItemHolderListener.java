/*
 * Single-method callback that hands over a RecyclerView view holder.
 */
package com.arcsoft.privarex.dhmain2.multi;

import android.support.v7.widget.RecyclerView;

public interface ItemHolderListener{
    void onHolderSelected(RecyclerView.ViewHolder holder);
}
