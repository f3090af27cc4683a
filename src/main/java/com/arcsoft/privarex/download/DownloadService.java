/*
 * Owns a DownloadManager2 from create to destroy and feeds it tasks built from startDownload
 * intents, ignoring empty or already queued urls. stopAfterDelay arms a delayed stop, and any new
 * task cancels it. When the delay ends, stopSelf runs only if the queue is still idle. Clients in
 * the same process get that same manager through the binder.
 */
package com.arcsoft.privarex.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.arcsoft.privarex.StoragePaths;

import java.io.File;

/**
 * Runs the download queue. Downloads are started through startDownload; album screens bind to it
 * (see DownloadManager) to follow the queue. Once the queue is idle the service stops itself after
 * a delay, unless something is still bound to it.
 */
public class DownloadService extends Service {
    /**
     * Ten seconds of idleness pass before the service stops itself.
     */
    private static final long STOP_DELAY = 10 * 1000L;

    private DownloadManager2 manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-checks when it fires, since a task may have arrived during the delay. While
            // clients are bound, stopSelf does not destroy the service until they unbind.
            if (manager == null || manager.isIdle()) {
                stopSelf();
            }
        }
    };

    class LocalBinder extends Binder {
        /**
         * Returns the service's own manager object, so this works only for clients in the same
         * process.
         */
        DownloadManager2 getManager() {
            return manager;
        }
    }

    /**
     * Where the temporary files of running downloads and conversions are kept.
     */
    public static File getDownloadDir() {
        return new File(StoragePaths.getExternalFilesDir());
    }

    /**
     * Queues a download of url; type 0 is raw data that is converted to mp4 afterwards, other types
     * are stored as they are. name is the file name without extension.
     */
    public static void startDownload(Context context, int type, String name, String url, String thumbUrl,
                                     String deviceId, String serverName) {
        Intent intent = new Intent(context, DownloadService.class);
        // These extra keys must match the ones onStartCommand reads back.
        intent.putExtra(".TYPE", type);
        intent.putExtra(".NAME", name);
        intent.putExtra(".URL", url);
        intent.putExtra(".THUMB", thumbUrl);
        intent.putExtra(".DEVICE_ID", deviceId);
        intent.putExtra(".SERVER_NAME", serverName);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new DownloadManager2(this);
        manager.onStart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String url = intent.getStringExtra(".URL");
            // hasUrl keeps one task per url, so repeated requests for the same file queue it only
            // once.
            if (!TextUtils.isEmpty(url) && !manager.hasUrl(url)) {
                // A new task cancels any stop still pending from an earlier idle period.
                handler.removeCallbacks(stopRunnable);
                DownloadTask task = new DownloadTask(intent.getIntExtra(".TYPE", 0), intent.getStringExtra(".NAME"),
                        url, intent.getStringExtra(".SERVER_NAME"));
                task.serverId = intent.getStringExtra(".DEVICE_ID");
                task.thumbPath = intent.getStringExtra(".THUMB");
                manager.addTask(task);
            }
        }
        // After the process is killed, the service is not restarted unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The pending stop is cancelled before the manager is stopped.
        handler.removeCallbacks(stopRunnable);
        manager.onStop();
        super.onDestroy();
    }

    /**
     * Called when the queue has nothing left to do.
     */
    void stopAfterDelay() {
        handler.removeCallbacks(stopRunnable);
        handler.postDelayed(stopRunnable, STOP_DELAY);
    }
}
