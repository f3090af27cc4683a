/*
 * Observes every activity lifecycle callback in the app, keeping each live activity with the name
 * of its latest callback and counting started activities to detect foreground and background
 * changes. A started count rising to 1 fires onForeground and falling to 0 fires onBackground,
 * while destroying the last tracked activity marks the application manager suspended. Creation of
 * the splash activity hands its launch intent to the launch listener, and resuming a player screen
 * makes the tracked main activity refresh its device fragment. State is read and written without
 * locking, relying on the framework delivering these callbacks on the main thread.
 */
package com.arcsoft.closeli.callalert;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.SplashActivity;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Activity生命周期跟踪器
 * <p>
 * 负责监听 Application 级别的 Activity 生命周期，
 * 追踪前后台切换状态和启动意图处理。
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static String TAG = "LifecycleCallbacks";
    /**
     * Counts activities between onActivityStarted and onActivityStopped. During a switch from A to
     * B the order is B started (2), then A stopped (1), so no background event fires in between.
     */
    private int startedCount = 0;
    /**
     * Insertion order is creation order: a later put for the same activity only replaces its state
     * string and keeps its position, which AppLifecycleManager relies on to find the activity
     * created just before another.
     */
    private LinkedHashMap<Activity, String> activities = new LinkedHashMap<>();
    private LaunchIntentListener launchListener;
    private ForegroundListener foregroundListener;
    
    /**
     * Activity 及其最近的生命周期状态
     */
    public LinkedHashMap<Activity, String> getActivities() {
        // Returns the live map, not a copy.
        return activities;
    }
    
    /**
     * 设置启动意图监听器
     */
    public void setLaunchListener(LaunchIntentListener listener) {
        this.launchListener = listener;
    }
    
    /**
     * 设置前后台切换监听器
     */
    public void setForegroundListener(ForegroundListener listener) {
        this.foregroundListener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.put(activity, "onActivityCreated");
        logState();
        // The intent passed on is the activity's own, so extras the listener adds stay on it.
        handleLaunchIntent(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        activities.put(activity, "onActivityStarted");
        logState();

        // Only the step from 0 to 1 means entering the foreground; without a listener the count
        // still changes.
        if (startedCount == 1 && foregroundListener != null) {
            foregroundListener.onForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activities.put(activity, "onActivityResumed");
        logState();
        handleActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activities.put(activity, "onActivityPaused");
        logState();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        activities.put(activity, "onActivityStopped");
        logState();

        if (startedCount == 0 && foregroundListener != null) {
            foregroundListener.onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // 不需要处理
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Entries are removed, not updated, so the map holds only activities not yet destroyed;
        // isAppActive in AppLifecycleManager reads both this map and the suspended flag set here.
        activities.remove(activity);
        logState();
        if (activities.isEmpty()) {
            ApplicationManager.getInstance().markSuspended();
        }
    }
    
    /**
     * 处理应用启动意图
     */
    private void handleLaunchIntent(Activity activity) {
        if (activity instanceof SplashActivity && 
            launchListener != null && 
            activity.getIntent() != null) {
            launchListener.onLaunchIntent(activity.getIntent());
        }
    }
    
    /**
     * 处理Activity恢复事件
     */
    private void handleActivityResumed(Activity activity) {
        if (activity instanceof DHRefactorPlayerActivity) {
            bringMainToFront();
        } else if (activity instanceof ContentActivity) {
            if (((ContentActivity) activity).isPlayerFragment()) {
                bringMainToFront();
            }
        }
    }
    
    /**
     * 将主界面提到前台
     */
    private void bringMainToFront() {
        // Walks in creation order and refreshes only the first NewMainActivity found; nothing
        // happens if none is tracked.
        Set<Activity> keys = activities.keySet();
        for (Activity activity : keys) {
            if (activity instanceof NewMainActivity) {
                ((NewMainActivity) activity).refreshDeviceFragment();
                break;
            }
        }
    }

    private void logState() {
    }
    
    /**
     * 启动意图监听器接口
     */
    public interface LaunchIntentListener {
        void onLaunchIntent(Intent intent);
    }
    
    /**
     * 前后台切换监听器接口
     */
    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }
}
