/*
 * Gives ViewPager.OnPageChangeListener a type name in this package without adding any members.
 */
package com.arcsoft.privarex.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface ViewPagerPageChangeListener extends ViewPager.OnPageChangeListener {
}
