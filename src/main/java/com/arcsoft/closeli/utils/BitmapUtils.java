/*
 * Turns the activity's current window into a bitmap, then that bitmap into JPEG bytes, so one
 * screen can pass a picture of itself to another. Both static methods keep no state and pass a
 * missing input along as null: no window or an unlaid window gives no bitmap, and no bitmap gives
 * no bytes.
 */
package com.arcsoft.closeli.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for handing a picture of the screen to another screen.
 */
public class BitmapUtils {

    /**
     * JPEG quality for bitmapToJpegBytes. The bytes travel in an Intent extra, which the binder
     * limits to about 1 MB, and serve only as a blurred background, so a low quality is enough.
     */
    private static final int JPEG_QUALITY = 50;

    /**
     * Draws the activity's window, as it is now, into a new bitmap of the window's size. Returns
     * null when there is no activity or the window has not been laid out yet.
     */
    public static Bitmap captureScreenshot(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // ARGB_8888 takes four bytes a pixel, so a 1080 by 1920 window holds 8,294,400 bytes until
        // the bitmap is released.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The decor view draws its whole hierarchy into the canvas, so the bitmap shows the window
        // as it looks at this moment.
        decorView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Compresses the bitmap to JPEG bytes, or returns null for a null bitmap. The bitmap itself is
     * left as it is.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }
}
