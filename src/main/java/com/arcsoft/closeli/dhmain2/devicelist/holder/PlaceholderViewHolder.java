/*
 * Empty row holder that binds nothing beyond the base list holder.
 */
package com.arcsoft.closeli.dhmain2.devicelist.holder;

import android.view.View;

public class PlaceholderViewHolder extends BaseListViewHolder {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

}
