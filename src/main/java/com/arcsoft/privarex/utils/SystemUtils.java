package com.arcsoft.privarex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.StoragePaths;
import com.v2.clsdk.core.util.LibraryLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * Small helpers shared by the screens: toasts, the progress dialog, the keyboard, screen metrics,
 * dates and the app's channel name.
 */
public class SystemUtils {

    private static ProgressDialog progressDialog;
    private static long lastClickTime;

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppChannel(Context context) {
        return AppConfig.buildVariant.getAppName(context);
    }

    public static boolean isAdEnabled(Context context) {
        return !AppConfig.hideAds;
    }

    public static void showShortToast(Context context, int resId) {
        showShortToast(context, context.getString(resId));
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void showProgress(Context context, String message) {
        showProgressDialog(context, message, false);
    }

    public static void showConnectingProgress(Context context) {
        showProgress(context, context.getString(R.string.common_connecting_msg));
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its window is already gone with its activity
                }
            }
            progressDialog = null;
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True for a second click within half a second of the last one. */
    public static boolean isDoubleClick() {
        return isClickWithin(500);
    }

    public static boolean isFastClick() {
        return isClickWithin(1000);
    }

    private static boolean isClickWithin(long millis) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < millis;
        lastClickTime = now;
        return fast;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * getDensity(context));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void getScreenSize(Context context, int[] size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        size[0] = metrics.widthPixels;
        size[1] = metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static java.text.DateFormat getDateFormat(Context context) {
        return DateFormat.getDateFormat(context);
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static void loadLibrary(String name) {
        LibraryLoader.loadLibrary(name);
    }

    /** The libraries of the core service, which signs and encrypts the account requests. */
    public static void loadNativeLibraries() {
        loadLibrary("ssl.so");
        loadLibrary("crypto.so");
        loadLibrary("coreservice");
    }

    /** The path of a file named after the key in the app's cache folder, or null without one. */
    public static String createCacheFile(String name) {
        String dir = StoragePaths.getCacheDir();
        if (dir == null || name == null) {
            return null;
        }
        new File(dir).mkdirs();
        return dir + name;
    }
}
