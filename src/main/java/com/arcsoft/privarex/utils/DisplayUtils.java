/*
 * Window helpers for screens drawn edge to edge. setTransparentStatusBar lets content lay out
 * under a see-through status bar, getStatusBarHeight gives the padding that keeps content clear of
 * it, and the style methods switch the status bar icons between dark and light.
 */
package com.arcsoft.privarex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: screens that draw under a transparent status bar pad their top by
 * getStatusBarHeight.
 */
public class DisplayUtils {

    public static int getStatusBarHeight(Context context) {
        // Reads the system dimension by name; a missing resource gives id 0, and the height then
        // falls back to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setTransparentStatusBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window does not draw the status bar background, and
        // setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This replaces every system UI flag, the light status bar flag included, which is why
        // applyStatusBar sets the style after it.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void initWindow(Activity activity) {
        setTransparentStatusBar(activity.getWindow());
    }

    /** Transparent status bar with dark icons, for light screens. */
    public static void applyStatusBar(Activity activity) {
        setTransparentStatusBar(activity.getWindow());
        setStatusBarStyle(activity);
    }

    public static void setStatusBarStyle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The flag is ORed in, so the layout flags set earlier stay.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void resetStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // colorRes is a color resource id, resolved here, not a color value.
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
