/*
 * ViewPager page listener that also receives the new banner position.
 */
package com.arcsoft.flybanner.pager;

import android.support.v4.view.ViewPager;

public interface BannerPageListener extends ViewPager.OnPageChangeListener {
    void onBannerPageChanged(int position);
}
