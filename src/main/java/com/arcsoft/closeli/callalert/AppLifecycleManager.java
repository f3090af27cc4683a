/*
 * Singleton that owns one ActivityLifecycleTracker, registers it with the Application and answers
 * app-level questions from the tracked activities. init creates the CallAlertManager instance,
 * registers the tracker and installs a launch listener. When the splash activity is created, that
 * listener picks the first pending call whose timeout task is running, cancels the task and its
 * notification, and copies the call's details into the launch intent. The page-type queries scan
 * tracked activities from newest to oldest and decide by which activity was created just before a
 * player content page or cloud album page.
 */
package com.arcsoft.closeli.callalert;

import com.arcsoft.privarex.callalert.CallAlertManager;
import com.arcsoft.privarex.callalert.CallTimeoutTask;
import com.arcsoft.privarex.callalert.PendingCallMessage;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.utils.NotificationUtils;
import com.privarex.task.BackgroundTask;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 应用生命周期管理器
 * <p>
 * 统一管理应用层面的生命周期回调，包括：
 * - Activity 生命周期跟踪
 * - 呼叫消息管理
 * - 启动意图处理.
 */
public class AppLifecycleManager {
    private static AppLifecycleManager instance;
    /**
     * Created once in the constructor, so it is non-null for any instance from getInstance; init
     * and release register and unregister this same object.
     */
    private ActivityLifecycleTracker tracker;

    public ActivityLifecycleTracker getTracker(){
        return  tracker;
    }

    public static AppLifecycleManager getInstance() {
        // The outer check avoids locking after creation; the inner one stops two threads that both
        // saw null from each creating an instance.
        if (instance == null) {
            synchronized (AppLifecycleManager.class) {
                if (instance == null) {
                    instance = new AppLifecycleManager();
                }
            }
        }
        return instance;
    }

    private AppLifecycleManager() {
        this.tracker = new ActivityLifecycleTracker();
    }

    public void init(Application application) {
        // Only forces the CallAlertManager singleton into existence; the returned instance is not
        // kept.
        CallAlertManager.getInstance();
        application.registerActivityLifecycleCallbacks(tracker);
        setupLaunchHandler();
    }

    public void release(Application application) {

        // Only unregisters; the tracker keeps its activity map and listeners.
        application.unregisterActivityLifecycleCallbacks(tracker);

    }
    
    /**
     * 判断应用是否处于活跃状态（前台或后台但有至少一个Activity）
     */
    public boolean isAppActive() {
        // The tracker sets the suspended flag when its last activity is destroyed, so after the
        // last activity goes both tests make this false.
        return !ApplicationManager.getInstance().isSuspended() && !tracker.getActivities().isEmpty();
    }

    /**
     * 配置应用启动时的呼叫消息处理
     */
    private void setupLaunchHandler() {
        tracker.setLaunchListener(new ActivityLifecycleTracker.LaunchIntentListener() {
            @Override
            public void onLaunchIntent(Intent intent) {
                Set<Map.Entry<PendingCallMessage, CallTimeoutTask>> entrySet = CallAlertManager.getInstance().getPendingMessages().entrySet();
                Iterator<Map.Entry<PendingCallMessage, CallTimeoutTask>> entryIterable = entrySet.iterator();
                PendingCallMessage pendingCallMessage = null;
                // Takes the first entry, in the map's iteration order, whose call is neither
                // handled nor closed and whose task exists, is not cancelled and is RUNNING; calls
                // with a pending or finished task are passed over.
                while (entryIterable.hasNext()) {
                    Map.Entry<PendingCallMessage, CallTimeoutTask> entry = entryIterable.next();
                    PendingCallMessage candidate = entry.getKey();
                    CallTimeoutTask task = entry.getValue();
                    if (!candidate.isHandled() && !candidate.isClosed()) {
                        if (task != null && !task.isCancelled()) {
                            BackgroundTask.Status state = task.getStatus();

                            if (state == BackgroundTask.Status.RUNNING) {
                                // The task is cancelled with interruption allowed before its
                                // notification is removed, and the loop stops at this first match.
                                task.cancel(true);
                                Map<String, String> extras = candidate.getExtras();
                                // 取消通知
                                String msgDateTime = extras.get("msgDateTime");
                                // An empty or missing msgDateTime gives -1, and a non-numeric one
                                // throws NumberFormatException. The cast keeps only the low 32
                                // bits, so 4294967297 becomes id 1.
                                long startTimeMsg = TextUtils.isEmpty(msgDateTime) ? -1 : Long.valueOf(msgDateTime);
                              int notificationId = (int) startTimeMsg;
                                NotificationUtils.cancel(notificationId);
                                pendingCallMessage = candidate;
                                break;
                            }
                        }
                    }
                }

                // An intent that already carries a complete call launch (source, start time,
                // .startresult 1, ring type cam_call) is left unchanged, though the matched call's
                // task and notification were already cancelled above.
                String src = intent.getStringExtra(".src");
                long eventStartTime = intent.getLongExtra(".EventStartTime", -1);
                int isFullView = intent.getIntExtra(".startresult", 0);
                String ringType = intent.getStringExtra(".EyeplusUpnsRingCallType");
                if (!TextUtils.isEmpty(src)
                        && eventStartTime != -1
                        && 1 == isFullView
                        && "cam_call".equals(ringType)
                        )
                    return;

                // No running call was found, so the intent keeps whatever extras it had.
                if(pendingCallMessage == null){
                    return;
                }

                Map<String, String> extras = pendingCallMessage.getExtras();
                String deviceId = extras.get("DeviceID");
                String msgDateTime = extras.get("msgDateTime");
                String msgType = extras.get("msgType");
                String msgUrl = extras.get("msgUrl");
                String devType = extras.get("devType");
                String devInfo = extras.get("devInfo");
                // -1 matches the default read for .EventStartTime above, so a missing time looks
                // the same either way.
                long msgTime = -1;
                if (!TextUtils.isEmpty(msgDateTime)) {
                    msgTime = Long.valueOf(msgDateTime);
                }

                // The base-station extra is written as null unless devType is "1".
                if (!"1".equals(devType)) {
                    devInfo = null;
                }
                // Writes the same keys the check above reads, with .startresult forced to 1 and
                // msgType in the ring-type slot.
                intent.putExtra(".src", deviceId);
                intent.putExtra(".BASE_STATION_MAC", devInfo);
                intent.putExtra(".EventStartTime", msgTime);
                intent.putExtra(".startresult", 1);
                intent.putExtra(".EyeplusUpnsRingCallType", msgType);
                intent.putExtra("COMMON_MSG_URL", msgUrl);
            }
        });


    }
    /**
     * 获取当前页面类型
     *
     * @return "ai"、"people" 或 "live"
     */
    public String getCurrentPageType() {
        // Defaults to "ai" when there is no tracker or nothing is tracked.
        if (tracker == null) {
            return "ai";
        }
        LinkedHashMap<Activity, String> activityMap = tracker.getActivities();
        if (activityMap.isEmpty()) {
            return "ai";
        }
        // 遍历 LinkedHashMap 的 keySet 转成数组，用索引遍历以判断前一个 Activity
        Set<Activity> keySet = activityMap.keySet();
        Activity[] activities = keySet.toArray(new Activity[keySet.size()]);
        // Scans newest to oldest; since map order is creation order, index i-1 is the activity
        // created just before i. For a ContentActivity showing its player fragment, a player
        // predecessor gives "live" and a NewMainActivity on its device tab gives "people";
        // otherwise the scan moves on to older entries. Example: [NewMainActivity on device tab,
        // ContentActivity with player] returns "people" at i = 1.
        for (int i = activities.length - 1; i >= 0; i--) {
            if (activities[i] instanceof ContentActivity
                    && ((ContentActivity) activities[i]).isPlayerFragment()) {
                // 检查前一个是否是直播Activity
                if (i - 1 >= 0 && activities[i - 1] instanceof DHRefactorPlayerActivity) {
                    return "live";
                }
                // 前一个是 NewMainActivity，判断 tab 类型
                if (i - 1 >= 0 && activities[i - 1] instanceof NewMainActivity) {
                    NewMainActivity nmain = (NewMainActivity) activities[i - 1];
                    if (nmain.isDeviceTab()) {
                        return "people";
                    } else if (nmain.isEventTab()) {
                        return "ai";
                    }
                }
            }
        }
        return "ai";
    }

    /**
     * 获取相册页面类型
     *
     * @return "live" - 从直播点击，其余情况为 "ai"
     */
    public String getAlbumPageType() {
        if (tracker == null) {
            return "ai";
        }
        LinkedHashMap<Activity, String> activityMap = tracker.getActivities();
        if (activityMap.isEmpty()) {
            return "ai";
        }
        Set<Activity> keySet = activityMap.keySet();
        Activity[] activities = keySet.toArray(new Activity[keySet.size()]);
        // Same backward scan, keyed on a CloudAlbumActivity in cloud-album mode; the result is
        // "live" only when the activity created just before it is a player, and every other path
        // ends in "ai".
        for (int i = activities.length - 1; i >= 0; i--) {
            if (activities[i] instanceof CloudAlbumActivity
                    && ((CloudAlbumActivity) activities[i]).isCloudAlbumType()) {
                if (i - 1 >= 0 && activities[i - 1] instanceof DHRefactorPlayerActivity) {
                    return "live";
                }
                if (i - 1 >= 0 && activities[i - 1] instanceof NewMainActivity) {
                    NewMainActivity nmain = (NewMainActivity) activities[i - 1];
                    if (nmain.isEventTab()) {
                        return "ai";
                    }
                }
            }
        }
        return "ai";
    }

    /**
     * 获取相册页面类型码
     *
     * @return 13 - 直播，12 - AI事件，其余情况为 4
     */
    public int getAlbumPageCode() {
        if (tracker == null) {
            return 4;
        }
        LinkedHashMap<Activity, String> activityMap = tracker.getActivities();
        if (activityMap.isEmpty()) {
            return 4;
        }
        Set<Activity> keySet = activityMap.keySet();
        Activity[] activities = keySet.toArray(new Activity[keySet.size()]);
        // Same scan as getAlbumPageType with numeric results. Example: [NewMainActivity on event
        // tab, CloudAlbumActivity in album mode] gives 12 at i = 1; with the NewMainActivity on
        // another tab the scan continues and ends at 4.
        for (int i = activities.length - 1; i >= 0; i--) {
            if (activities[i] instanceof CloudAlbumActivity
                    && ((CloudAlbumActivity) activities[i]).isCloudAlbumType()) {
                if (i - 1 >= 0 && activities[i - 1] instanceof DHRefactorPlayerActivity) {
                    return 13; // LIVE
                }
                if (i - 1 >= 0 && activities[i - 1] instanceof NewMainActivity) {
                    NewMainActivity nmain = (NewMainActivity) activities[i - 1];
                    if (nmain.isEventTab()) {
                        return 12; // AI
                    }
                }
            }
        }
        return 4;
    }
}
