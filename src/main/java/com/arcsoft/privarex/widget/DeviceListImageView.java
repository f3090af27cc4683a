/*
 * Fixes an image's size at 16:9, with the width taken from the screen width minus the horizontal
 * margin and the frame stroke on both sides. The size is computed once at construction and then
 * reported by onMeasure no matter what the parent asks for.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.arcsoft.privarex.utils.SystemUtils;

import tosee.tocoding.com.en.R;

/**
 * Image view of the device list, sized to the screen width minus the item margins
 * with a 16:9 aspect ratio
 */
public class DeviceListImageView extends ImageView {
    private int itemWidth;
    private int itemHeight;

    public DeviceListImageView(Context context) {
        super(context);
        initSize(context);
    }

    public DeviceListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize(context);
    }

    public DeviceListImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize(context);
    }

    public DeviceListImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSize(context);
    }

    private void initSize(Context context) {
        int marginH = context.getResources().getDimensionPixelSize(R.dimen.camera_item_large_margin_horizontal);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.camera_item_large_frame_stroke_width);

        // Worked example: a 1080 px screen with a 24 px margin and a 4 px stroke gives 1080 - 56 =
        // 1024 px wide.
        itemWidth = SystemUtils.getScreenWidth(context) - (marginH + padding) * 2;
        if (itemWidth > 0) {
            // Continuing the example, 1024 * 9 / 16 = 576 px tall. When the width is 0 or
            // negative, itemHeight keeps its default of 0.
            itemHeight = itemWidth * 9 / 16;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored entirely, and the size does not change after
        // construction.
        setMeasuredDimension(itemWidth, itemHeight);
    }
}
