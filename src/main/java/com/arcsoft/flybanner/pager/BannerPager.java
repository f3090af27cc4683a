/*
 * Gets or sets the current banner page and its show time.
 */
package com.arcsoft.flybanner.pager;

public interface BannerPager {
    public void setCurrentPage(int position);
    public int getCurrentPage();

    public int getCurrentPageShowTime();
}
