/*
 * Runs once per process. onCreate first fills the static context and the two handlers, then starts
 * storage, logging, notifications, lifecycle tracking, content URIs, the cloud API and CLGPManager
 * in that order, and last listens for connectivity changes. The static getters return null until
 * onCreate has run, so every caller depends on the Application being created first.
 */
package com.arcsoft.privarex;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.arcsoft.closeli.callalert.AppLifecycleManager;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.utils.NotificationUtils;
import com.privarex.devicecomponents.database.CameraContract;

/**
 * The app's Application: holds the process context and handlers, and runs the start-up that
 * nothing else calls.
 */
public class IPCamApplication extends Application {

    /**
     * Read only once, in onCreate, to choose log level 5 or 0; changing it afterwards leaves the
     * level already set.
     */
    public static boolean debugMode = false;

    private static Context appContext;
    private static Handler mainHandler;
    private static Handler workerHandler;

    /**
     * Hands every connectivity broadcast to NetworkUtil with the receiving context. It is
     * registered as the last step of onCreate.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkUtil.notifyNetworkState(context);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // The worker thread's looper is not quit anywhere here, so work posted to workerHandler
        // runs in order on this one thread for the life of the process.
        HandlerThread worker = new HandlerThread("IPCamWorker");
        worker.start();
        workerHandler = new Handler(worker.getLooper());

        StoragePaths.initPaths(this);
        Logger.setLogLevel(debugMode ? (byte) 5 : (byte) 0);
        NotificationUtils.init(this);
        AppLifecycleManager.getInstance().init(this);
        CameraContract.initUris(getPackageName());
        CloudApiManager.init(this, AppConfig.appKey, AppConfig.appSecret, AppConfig.serverEnv);
        CLGPManager.getInstance().init(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getWorkerHandler() {
        return workerHandler;
    }

    /**
     * Drops every pending task and message of the worker handler, but the thread keeps running, so
     * later posts still run. Calling it before onCreate throws NullPointerException because
     * workerHandler is still null.
     */
    public static void onExit() {
        workerHandler.removeCallbacksAndMessages(null);
    }
}
