/*
 * Decodes an image from a file path at a power-of-two scale chosen from the screen width. It reads
 * the dimensions first, then decodes the pixels once.
 */
package com.arcsoft.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.arcsoft.privarex.utils.SystemUtils;

public class BitmapDecoder {

    /**
     * Decodes an image file, halving its size while it stays at least as wide as the screen.
     * Returns null when the file is missing or not an image.
     */
    public static Bitmap decodeFile(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth/outHeight are filled and no pixels are loaded. A
        // file that cannot be read leaves them at or below 0.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int screenWidth = SystemUtils.getScreenWidth(context);
        int sampleSize = 1;
        // The sample size doubles while the next halving would still be at least the screen width.
        // Example: width 4000, screen 1080: 2000 ≥ 1080 gives 2, then 1000 < 1080 stops, so about
        // 2000 px wide. A screen width of 0 keeps 1.
        while (screenWidth > 0 && options.outWidth / (sampleSize * 2) >= screenWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
