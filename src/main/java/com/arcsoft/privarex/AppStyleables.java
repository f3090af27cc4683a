/*
 * Gathers the generated R.styleable arrays of five custom views under one nested class, so view
 * code can read them from AppStyleables instead of from R.
 */
package com.arcsoft.privarex;

import tosee.tocoding.com.en.R;

/**
 * The attribute sets the app's custom views read by index; each is the styleable of that view
 * in res/values/attrs.xml, whose attributes stand in the order of those indexes.
 */
public class AppStyleables {

    /**
     * All five arrays sit in the class named after GeneralEditText, whichever view they belong to.
     * Each field holds the same array reference that R holds, so indexes into it follow R's
     * generated order.
     */
    public static class GeneralEditTextStyleable {
        public static final int[] SettingItemView = R.styleable.SettingItemView;
        public static final int[] ShapedImageView = R.styleable.ShapedImageView;
        public static final int[] LiveBottomTab = R.styleable.LiveBottomTab;
        public static final int[] GeneralEditText = R.styleable.GeneralEditText;
        public static final int[] ShadowRelativeLayout = R.styleable.ShadowRelativeLayout;
    }
}
