/*
 * Keeps the app-upgrade state in static fields shared by every screen: the last compatibility
 * answer worth showing, the open dialog and the shown flag. checkCompatibility only forwards the
 * request; callers store the answer with setCompatibilityResult and show it through
 * showUpdateDialog. showUpdateDialog refuses while isUpdateDialogShowing is true. Choosing to
 * update either downloads and installs the package or opens the link. The downloading flag keeps a
 * second download from starting until the first one ends.
 */
package com.arcsoft.privarex.update;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.StoragePaths;
import com.arcsoft.privarex.upgrade.ApkDownloader;
import com.arcsoft.privarex.utils.CustomDialog;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.NotificationUtils;
import com.arcsoft.privarex.utils.UrlConfig;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.io.File;

import tosee.tocoding.com.en.R;

/**
 * The app's own upgrade: asks the update service whether this client version is still supported,
 * keeps the answer for the screens that show it (the main screen's dialog, the Mine tab's dot, the
 * About page's row) and runs the upgrade the user chooses. The live screen's camera update dialog
 * takes its text here and tells when it has shown, after which no upgrade dialog comes.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";

    /**
     * True while the new client's package is being downloaded.
     */
    public static boolean downloading = false;

    private static EsdCheckCompatibilityRet compatibilityResult;
    /**
     * The last dialog built; kept so isUpdateDialogShowing can ask whether it is still on screen.
     */
    private static Dialog updateDialog;
    /**
     * Set from outside through setDialogShown; while true, no upgrade dialog is shown, whatever
     * the state of updateDialog.
     */
    private static boolean dialogShown;

    /**
     * The callback gets null when the request fails.
     */
    public static void checkCompatibility(String version, String[] cameraIds, ResultCallback<EsdCheckCompatibilityRet> callback) {
        CloudApiManager.getInstance().checkEsdCompatibility("android", version, cameraIds, false, "", "YOUR_BUNDLE_ID", callback);
    }

    /**
     * The last answer that offered an update, or null.
     */
    public static EsdCheckCompatibilityRet getCompatibilityResult() {
        return compatibilityResult;
    }

    public static void setCompatibilityResult(EsdCheckCompatibilityRet result) {
        compatibilityResult = result;
    }

    public static boolean isUpdateDialogShowing() {
        // && binds tighter than ||, so this reads as dialogShown || (updateDialog exists and is
        // showing); a dismissed dialog counts as not showing.
        return dialogShown || updateDialog != null && updateDialog.isShowing();
    }

    public static String getUpdateMessage(Context context) {
        return context.getString(R.string.homepage_device_newversion);
    }

    public static void setDialogShown(boolean shown) {
        dialogShown = shown;
    }

    /**
     * A forced update can only be started, not put off. A package link (see
     * {@link UrlConfig#isApkUrl}) is downloaded here, checked against the checksum and installed;
     * any other link, such as a store page, is opened as it is.
     */
    public static void showUpdateDialog(final Context context, final String version, final String url, final int urlType,
                                        final String checksum, final String clientDesc, final boolean forceUpdate) {
        // Only one dialog at a time: a call made while one is showing, or after
        // setDialogShown(true), does nothing.
        if (isUpdateDialogShowing()) {
            return;
        }
        Logger.info(TAG, "showUpdateDialog, version=" + version + " urlType=" + urlType + " force=" + forceUpdate);
        CustomDialog.Builder builder = MessageUtils.builder(context)
                .setTitle5(context.getString(R.string.app_update_title, version))
                .setMessage(clientDesc == null ? "" : clientDesc)
                .setPositiveButton(R.string.app_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the work starts, so isUpdateDialogShowing turns
                        // false again unless dialogShown is set.
                        dialog.dismiss();
                        if (UrlConfig.isApkUrl(url)) {
                            // The application context is passed so the download keeps a context
                            // that does not belong to the screen that showed the dialog.
                            downloadPackage(context.getApplicationContext(), version, url, checksum);
                        } else {
                            openLink(context, url);
                        }
                    }
                });
        // A forced update gets no Later button, so the dialog offers only the update.
        if (!forceUpdate) {
            builder.setNegativeButton(R.string.common_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        updateDialog = builder.create();
        updateDialog.show();
    }

    private static void openLink(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because context may not be an activity, and starting an activity from another
            // kind of context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no app opens " + url);
        }
    }

    /**
     * Progress is shown as a notification; a finished package is handed to the installer.
     */
    private static void downloadPackage(final Context context, String version, String url, String checksum) {
        // A download already running wins; a second request is dropped, not queued.
        if (downloading) {
            return;
        }
        final String directory = StoragePaths.getCacheDir();
        // For example, version 2.3.1 is saved as client_2.3.1.apk in the cache directory.
        final String fileName = "client_" + version + ".apk";
        new File(directory).mkdirs();
        downloading = true;
        final ApkDownloader downloader = new ApkDownloader();
        downloader.startDownload(url, checksum, directory, fileName, new ApkDownloader.ProgressListener() {
            @Override
            public void onProgress(int state, int progress) {
                switch (state) {
                    case 1: // started
                    case 2: // progress
                        NotificationUtils.showDownloadProgress(context, progress, false);
                        break;
                    case 3: // downloaded and checked
                        // The flag is cleared before installing, so a new download can start
                        // whatever the install does.
                        downloading = false;
                        NotificationUtils.showDownloadProgress(context, -1, true);
                        // The path is rebuilt from the same directory and file name the downloader
                        // was given.
                        downloader.installApk(context, new File(directory, fileName).getAbsolutePath());
                        break;
                    default: // stopped or aborted
                        // Any other state ends the download without installing. The flag must be
                        // cleared here too, or no later download could start.
                        downloading = false;
                        NotificationUtils.showDownloadProgress(context, -1, false);
                        break;
                }
            }
        });
    }
}
