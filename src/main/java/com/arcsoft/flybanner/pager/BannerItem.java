/*
 * Contract for one banner entry: its view, type, position and title.
 */
package com.arcsoft.flybanner.pager;

import android.view.View;

public interface BannerItem {
    public View getView();
    public int getType();
    public int getPosition();
    public String getTitle();
}
