/*
 * Two pieces of static state are shared by every caller in the process. progressDialog holds the
 * single tracked progress dialog, so each show first dismisses the previous one. lastClickTime is
 * updated by both click throttles. Cloud album telemetry is built by newCloudAlbumMessage, which
 * stamps the common fields; the two senders then add the device or the status and send. The player
 * report is assembled from the player controller, the player view and the camera into one line or
 * several.
 */
package com.arcsoft.privarex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.StoragePaths;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumShareActivity;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPCloudAlbumMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.common.SizeFormatter;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clsdk.core.util.LibraryLoader;
import com.v2.clsdk.player.CLXPlayerContract;
import com.v2.clsdk.player.CLXPlayerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import tosee.tocoding.com.en.R;

/**
 * Small helpers shared by the screens: toasts, the progress dialog, the keyboard, screen metrics,
 * dates and the app's channel name.
 */
public class SystemUtils {

    /**
     * Receives the ad dialog from inside Picasso's fetch callback, once the image has been
     * downloaded.
     */
    public interface AdDialogListener {
        void onDialogReady(Dialog dialog);
    }

    /**
     * The only progress dialog this class tracks. Every show replaces it, and hideProgress
     * dismisses and forgets it.
     */
    private static ProgressDialog progressDialog;
    /**
     * Elapsed-realtime time of the last click checked by either throttle. Because it is shared, a
     * check with one window also moves the baseline for the other.
     */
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

    /** Shows the toast on the main thread (callers may be on a device's worker thread). */
    public static void showShortToast(Context context, String text) {
        // Posting means the toast appears after this call returns, even when the caller is already
        // on the main thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void showLongToast(Context context, String text) {
        // Unlike showShortToast, this does not post to the main looper, so it must be called on a
        // thread that has a Looper, normally the main one.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        // Dismisses any earlier dialog first, so only one is tracked. Otherwise the old dialog
        // would stay on screen with no reference left to close it.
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
            // Cleared even when the dialog was not showing, so a repeated hide does nothing and
            // the next show starts fresh.
            progressDialog = null;
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a null view or no input service, nothing happens.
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

    /**
     * Every call records the current time, even when it answers true, so a run of quick taps keeps
     * being rejected until a full gap of millis passes. With 500 ms, taps at 0, 300 and 700 give
     * false, true and true, and a tap at 1300 gives false. lastClickTime starts at 0, so the first
     * check is false unless the phone booted less than millis ago.
     */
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
        // Rounds to the nearest pixel. For example, 10 dp at density 2.625 is 26.25, which gives
        // 26.
        return Math.round(dp * getDensity(context));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width goes to size[0] and height to size[1]. The array must have at least two slots.
     */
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
        // The fixed pattern with Locale.US keeps the digits ASCII whatever the phone language. The
        // date is taken in the phone's default zone.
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
        // The name is appended without a separator, so the file lands inside the folder only when
        // the cache path ends with one.
        String dir = StoragePaths.getCacheDir();
        if (dir == null || name == null) {
            return null;
        }
        // Creates the folder when it is missing, so the caller can open the returned path for
        // writing. The file itself is not created here.
        new File(dir).mkdirs();
        return dir + name;
    }

    public static void showLoadingDialog(Context context, String message) {
        showProgress(context, message);
    }

    public static void dismissLoadingDialog() {
        hideProgress();
    }

    public static void releaseDialogs() {
        hideProgress();
    }

    public static String getShortDate() {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(new Date());
    }

    public static String getTimestampString() {
        // Millisecond precision with Locale.US digits, in the phone's zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static String formatHourMinute(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A null timeZone leaves the formatter on the phone's default zone.
     */
    public static String formatTime(long time, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(new Date(time));
    }

    public static boolean isSameDay(long time) {
        // Both times are cut to midnight in the phone's zone, so same day means the same local
        // calendar date. For example, 23:30 and 00:10 the next morning differ.
        return getStartOfDay(time) == getStartOfDay(System.currentTimeMillis());
    }

    public static long getStartOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getEndOfDay(long time) {
        // Adds 86,399,999 ms to midnight, which is 23:59:59.999 on a day of normal length.
        return getStartOfDay(time) + 24L * 60 * 60 * 1000 - 1;
    }

    /** Free space of the storage that recordings and snapshots go to, in megabytes. */
    public static long getAvailableStorageMb() {
        // Integer division drops the remainder. 1,572,864,000 available bytes give 1500, and
        // anything under 1 MiB gives 0.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    public static int measureTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        // Gives the height of the tight bounds of these very characters, not the font's line
        // height, so "a" measures shorter than "Ag".
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static WifiInfo getWifiInfo(Context context) {
        // Asks the application context for the Wi-Fi service. The answer is null when there is no
        // service.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) IPCamApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // True when either GPS or network location is on.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** The class name of the activity on top of this app's task, or "" when none is known. */
    public static String getTopActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the top task only. Each missing step (no service, no task, no top activity)
        // leads to the empty answer instead of an exception.
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /** Hides the view at once, dropping its pending hide. */
    public static void showViewImmediately(View view, HideViewRunnable hideViewRunnable) {
        // Removing the pending runnable keeps a delayed hide from firing later, and clearAnimation
        // stops an exit animation that is already running.
        view.removeCallbacks(hideViewRunnable);
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }

    /** Shows the view, then hides it with its exit animation a few seconds later. */
    public static void showViewWithAnimation(View view, HideViewRunnable hideViewRunnable) {
        // Cancelling the earlier hide first means repeated calls restart the 3000 ms countdown
        // instead of stacking runnables. setView tells the shared runnable which view to act on.
        view.removeCallbacks(hideViewRunnable);
        hideViewRunnable.setView(view);
        view.setVisibility(View.VISIBLE);
        view.postDelayed(hideViewRunnable, 3000);
    }

    /** Fills the telemetry device with the service and share state of the camera it names. */
    public static void updateDeviceStatus(CLGPDevice device, String srcId) {
        // The camera is looked up by srcId with null as the first argument. When none matches, the
        // telemetry device keeps the status it already had.
        CameraDevice camera = DeviceManager.getInstance().findDeviceBySrcId(null, srcId);
        if (camera != null) {
            device.setServiceStatus(camera.getServiceStatus());
            device.setIsShare(camera.isPrivateShare());
        }
    }

    /** Loads the ad's image, then hands the caller a dialog that shows it; nothing on failure. */
    public static void showAdDialog(final Activity activity, final GetBootStrapAdvertResult.AdsBean ad,
            final AdDialogListener listener) {
        // fetch downloads the image into Picasso's cache without any target view. The dialog is
        // built only after that succeeds.
        Picasso.get().load(ad.getImageUrl()).fetch(new Callback() {
            @Override
            public void onSuccess() {
                // The download is asynchronous, so the activity may have finished meanwhile. In
                // that case the listener is never called.
                if (!activity.isFinishing()) {
                    listener.onDialogReady(new CustomDialog.Builder(activity).setAd(ad).create());
                }
            }

            // Failures are silent: the listener is not called at all, so callers cannot wait on
            // it.
            @Override
            public void onError(Exception e) {
            }
        });
    }

    /** Reports the app version and the phone model to the statistics. */
    public static void reportAppInfo(Context context) {
        Properties properties = new Properties();
        try {
            // getPackageInfo can throw, so the catch reports an empty version rather than dropping
            // the event.
            properties.setProperty("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            properties.setProperty("version", "");
        }
        properties.setProperty("os", Build.VERSION.RELEASE);
        properties.setProperty("model", Build.MODEL);
        MtaStatisticUtils.reportEventWithProperties("AppInfo", properties);
    }

    /**
     * True when the phone is on the camera's own Wi-Fi; otherwise tells the user to join it, with
     * the listener on the dialog's button, and answers false.
     */
    public static boolean checkWifiSsid(Context context, String ssid, DialogInterface.OnClickListener listener) {
        WifiInfo info = getWifiInfo(context);
        // getSSID can wrap the name in double quotes, so all quotes are stripped before comparing.
        // For example, "MyCam" with quotes becomes MyCam. A missing connection or SSID compares as
        // "".
        String current = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        // The comparison is exact and case-sensitive. A null ssid never matches, so the dialog is
        // shown.
        if (ssid != null && ssid.equals(current)) {
            return true;
        }
        MessageUtils.builder(context).setMessage(context.getString(R.string.ap_not_on_camera_wifi, ssid))
                .setPositiveButton(R.string.common_btn_ok, listener).create().show();
        return false;
    }

    /** A content Uri other apps may write the file through (the app's file provider). */
    public static Uri getImageUriFromFile(Context context, File file) {
        // The authority is the package name plus ".provider". It must match the FileProvider
        // declared by the app, and the file must lie under one of its configured paths, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /** Offers the local photo or video to the apps that can send it. */
    public static void shareFile(Context context, String path, boolean isVideo) {
        // The MIME wildcard picks the receiving apps. The read-permission flag lets the chosen app
        // open the content Uri, and the null chooser title leaves the system's default title.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isVideo ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, getImageUriFromFile(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void openCloudAlbumShare(Activity activity, String name, String thumbnail, String fileId, String region) {
        Intent intent = new Intent(activity, CloudAlbumShareActivity.class);
        // The extra keys begin with a dot. CloudAlbumShareActivity has to read exactly these
        // strings.
        intent.putExtra(".FILE_NAME", name);
        intent.putExtra(".FILE_THUMBNAIL", thumbnail);
        intent.putExtra(".FILE_ID", fileId);
        intent.putExtra(".FILE_REGION", region);
        activity.startActivity(intent);
    }

    /** Cloud album telemetry (70018): a cloud item of this device is being shared. */
    public static void sendCloudAlbumDeviceEvent(String deviceId) {
        // The same string serves as both the telemetry device id and the srcId used to look up the
        // camera.
        CLGPCloudAlbumMessage message = newCloudAlbumMessage();
        CLGPDevice device = new CLGPDevice();
        device.setDeviceId(deviceId);
        updateDeviceStatus(device, deviceId);
        message.setDevice(device);
        message.send();
    }

    /** Cloud album telemetry (70018): how a cloud share request ended, with the cloud's code. */
    public static void sendCloudAlbumStatus(boolean share, int code) {
        // The end time is taken when this is called, after the cloud answered, so this must be
        // called once the request has ended.
        CLGPCloudAlbumMessage message = newCloudAlbumMessage();
        message.setStatusCode(code);
        message.setEndTime(System.currentTimeMillis());
        message.send();
    }

    /**
     * The player's state in one line, for the fluency report (70004) of the live screen.
     */
    public static String getPlayerInfo(CLXPlayerContract controller, CLXPlayerView playerView, CameraDevice device) {
        return getPlayerInfo(controller, playerView, device, false);
    }

    /**
     * The player's version, the way the stream reaches it, the video size, frame rate, download
     * speed and play status, and the camera. multiLine puts each on its own line, ending with a
     * line break, for the live screen's on-screen statistics.
     */
    public static String getPlayerInfo(CLXPlayerContract controller, CLXPlayerView playerView, CameraDevice device, boolean multiLine) {
        // The separator decides the layout. For example, one line reads "player: …, mode: Relay,
        // video: 1280x720, fps: 15, …, device: <srcId>".
        String separator = multiLine ? "\n" : ", ";
        StringBuilder sb = new StringBuilder();
        sb.append("player: ").append(CLXPlayerView.getPlayerVersion()).append(separator);
        sb.append("mode: ").append(getStreamMode(playerView)).append(separator);
        sb.append("video: ").append(controller.getVideoWidth()).append("x").append(controller.getVideoHeight()).append(separator);
        sb.append("fps: ").append(controller.getPlayFPS()).append(separator);
        // The download bitrate is passed through SizeFormatter, and "/s" is appended.
        sb.append("speed: ").append(SizeFormatter.formatSize(controller.getDownloadBitrate())).append("/s").append(separator);
        sb.append("status: ").append(controller.getPlayStatus()).append(separator);
        // A null device gives an empty value instead of an exception. The last field gets a
        // separator only in multi-line mode, which is what supplies the closing line break.
        sb.append("device: ").append(device != null ? device.getSrcId() : "");
        if (multiLine) {
            sb.append(separator);
        }
        return sb.toString();
    }

    /**
     * How the stream reaches the player (Relay, NewP2P, Https...), as the player view tells it.
     */
    public static String getStreamMode(CLXPlayerView playerView) {
        // Empty when there is no player view.
        return playerView != null ? playerView.getStreamChannel() : "";
    }

    private static CLGPCloudAlbumMessage newCloudAlbumMessage() {
        // Asks the manager for event 70018 as a CLGPCloudAlbumMessage. The request id, click time
        // and type are stamped here, so both senders share them.
        CLGPCloudAlbumMessage message = CLGPManager.getInstance().getEventMsg("70018", CLGPCloudAlbumMessage.class);
        message.setRequestID(CLGPManager.REQUEST_ID);
        message.setClackTime(System.currentTimeMillis());
        message.setType(3);
        return message;
    }
}
