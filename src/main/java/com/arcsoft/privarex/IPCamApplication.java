package com.arcsoft.privarex;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.privarex.devicecomponents.database.CameraContract;

/**
 * The app's Application: holds the process context and handlers, and runs the start-up that
 * nothing else calls.
 */
public class IPCamApplication extends Application {

    public static boolean debugMode = false;

    private static Context appContext;
    private static Handler mainHandler;
    private static Handler workerHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread worker = new HandlerThread("IPCamWorker");
        worker.start();
        workerHandler = new Handler(worker.getLooper());

        StoragePaths.initPaths(this);
        Logger.setLogLevel(debugMode ? (byte) 5 : (byte) 0);
        CameraContract.initUris(getPackageName());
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

    public static void onExit() {
        workerHandler.removeCallbacksAndMessages(null);
    }
}
