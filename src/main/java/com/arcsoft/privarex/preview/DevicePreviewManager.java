/*
 * Keeps at most one thumbnail-refresh task per device source id and runs these tasks on a bounded
 * thread pool. Each request is recorded in pendingRequests, and each started task in runningTasks,
 * both keyed by srcId. The status field decides whether a new request starts at once or waits for
 * resume. pause releases and forgets the running tasks but keeps the requests, so resume can
 * restart each one over P2P or relay as it was recorded; stop also drops the requests.
 * updateDevices reconciles the tasks against a device-to-URL map by removing stale devices and
 * then adding every entry.
 */
package com.arcsoft.privarex.preview;

import android.content.Context;

import com.arcsoft.privarex.ControllableTask;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.request.DevicePreviewTask;
import com.privarex.devicecomponents.CameraDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备缩略图刷新管理类
 */
public class DevicePreviewManager {

    private final String logTag = "GetDevicePreviewManager";

    /**
     * These are the only codes that setStatus accepts.
     */
    private final int STATUS_RUNNING = 1;
    private final int STATUS_PAUSED = 2;
    private final int STATUS_STOPPED = 3;
    private final int CORE_POOL_SIZE = 10;
    private final int MAX_POOL_SIZE = 20;
    private final int INITIAL_STATUS = STATUS_RUNNING;

    /**
     * Queue holds 15 tasks. Threads beyond the 10 core ones are only created once it is full, and
     * a submission past 20 threads plus 15 queued is rejected; executeTask catches that rejection,
     * logs it and drops the task from runningTasks.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(15);
    /**
     * Gives pool threads numbered names from 1 upward, such as "Get Device Preview Task #1" and
     * then "#2".
     */
    private final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Get Device Preview Task #" + threadCounter.getAndIncrement());
        }
    };
    /**
     * Threads above the core count of 10 exit after being idle for 1 second.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, taskQueue, threadFactory);

    /**
     * Starts as RUNNING, so requests added right after construction start immediately.
     */
    private int status = INITIAL_STATUS; // 当前状态
    /**
     * Holds one task per srcId. It is also the monitor that addTask, addRelayTask, pause, resume,
     * stop and removeDevice lock on.
     */
    private ConcurrentHashMap<String, ControllableTask> runningTasks = new ConcurrentHashMap<>(); // 正在执行的任务
    /**
     * Holds the latest request per srcId, because a later put overwrites an earlier one. It
     * outlives pause so that resume can rebuild tasks, and it is emptied only by stop.
     */
    private Map<String, PreviewRequest> pendingRequests = new HashMap<>(); // 任务请求

    private Context context;

    public DevicePreviewManager(Context context) {
        this.context = context;
    }

    /**
     * 添加一个预览
     *
     * @param device 设备
     */
    public void addTask(CameraDevice device) {
        String deviceSerial = device.getSrcId();
        synchronized (runningTasks) {
            // Duplicates are checked only against running tasks. While paused, runningTasks is
            // empty, so adding a device again replaces its pending request and starts nothing.
            if (runningTasks.containsKey(deviceSerial)) {
                Logger.info(logTag, String.format("GetDevicePreviewManager already run, srcId=%s", deviceSerial));
            } else {
                // A P2P request carries an empty relay id because only relay tasks read it.
                PreviewRequest request = new PreviewRequest(false, device, "");
                pendingRequests.put(deviceSerial, request);
                // When paused or stopped, the request is only recorded, and resume starts it
                // later.
                if (status == STATUS_RUNNING) {
                    startP2PTask(request);
                } else {
                    Logger.info(logTag, String.format("GetDevicePreviewManager add task: %s, %s", deviceSerial, status));
                }
            }
        }
    }

    /**
     * 暂停所有预览
     */
    public void pause() {
        synchronized (runningTasks) {
            Logger.info(logTag, "GetDevicePreviewManager pause all task");
            setStatus(STATUS_PAUSED);
            for (ControllableTask task : runningTasks.values()) {
                // 释放任务
                task.release();
            }
            // Clearing lets addTask and addRelayTask accept the same devices again after resume.
            runningTasks.clear();
        }
    }

    /**
     * 恢复所有预览
     */
    public void resume() {
        // A call while already running does nothing, so tasks are never started twice this way.
        if (status != STATUS_RUNNING) {
            synchronized (runningTasks) {
                Logger.info(logTag, "GetDevicePreviewManager restart all task");
                setStatus(STATUS_RUNNING);
                // Each request restarts on its recorded transport. A relay request passes its
                // stored relayId, which is the thumbnail URL it was added with.
                for (PreviewRequest request : pendingRequests.values()) {
                    if (request.useRelay) {
                        startRelayTask(request);
                    } else {
                        startP2PTask(request);
                    }
                    Logger.info(logTag, "GetDevicePreviewManager restart task: " + request.device.getSrcId());
                }
            }
        }
    }

    /**
     * 停止全部任务
     */
    public void stop() {
        synchronized (runningTasks) {
            Logger.info(logTag, "GetDevicePreviewManager stop all task");
            setStatus(STATUS_STOPPED);
            for (ControllableTask task : runningTasks.values()) {
                // 释放任务
                task.release();
            }
            runningTasks.clear();
            // Unlike pause, stop also empties pendingRequests, so a later resume restarts nothing.
            pendingRequests.clear();
        }
    }

    /**
     * 停止指定的预览
     */
    public void removeDevice(String deviceSerial) {
        synchronized (runningTasks) {
            // Only devices with a running task are removed. While paused, this logs and leaves the
            // device's pending request in place.
            if (runningTasks.containsKey(deviceSerial)) {
                ControllableTask task = runningTasks.get(deviceSerial);
                task.release();
                runningTasks.remove(deviceSerial);
                pendingRequests.remove(deviceSerial);
            } else {
                Logger.info(logTag, String.format("GetDevicePreviewManager no task, srcId=%s", deviceSerial));
            }
        }
    }

    /**
     * 同步所有正在预览的任务到该管理类中
     *
     * @param tasks 所有正在预览
     */
    public void updateDevices(Map<CameraDevice, String> tasks) {
        List<String> currentTasks = new ArrayList<>(tasks.size());
        // 保存当前所有需要刷新的设备列表
        for (CameraDevice device : tasks.keySet()) {
            currentTasks.add(device.getSrcId());
        }
        // ConcurrentHashMap iterators are weakly consistent, so removeDevice can delete entries
        // during this loop without a ConcurrentModificationException.
        for (String srcId : runningTasks.keySet()) {
            // 如果设备已不在列表中 那么停止该设备的刷新
            if (!currentTasks.contains(srcId)) {
                removeDevice(srcId);
            }
        }
        for (ControllableTask task : runningTasks.values()) {
            // 当设备的缩略图地址发送变化时 停止当前设备的刷新
            if (!tasks.containsValue(task.getTag())) {
                removeDevice(task.getName());
            }
        }
        // Devices that still have a running task are skipped by addTask or addRelayTask, so only
        // new or just-removed devices start.
        for (Map.Entry<CameraDevice, String> entry : tasks.entrySet()) {
            addDevice(entry.getKey(), entry.getValue());
        }
        // Empties the caller's map after use.
        tasks.clear();
    }

    private void startP2PTask(PreviewRequest request) {
        GetDevicePreviewP2PTask task = new GetDevicePreviewP2PTask(context, request.device);
        // The task is stored before submission; executeTask drops it again if submitting fails,
        // so a later addTask retries the device.
        runningTasks.put(request.device.getSrcId(), task);
        executeTask(task);
        Logger.info(logTag, "GetDevicePreviewManager start task: " + task.getName());
    }

    private void startRelayTask(PreviewRequest request) {
        DevicePreviewTask task = new DevicePreviewTask(context, request.device, request.relayId);
        // put returns any task already stored for this srcId. That task is released so only one
        // task runs per device.
        ControllableTask oldTask = runningTasks.put(request.device.getSrcId(), task);
        if (oldTask != null) {
            oldTask.release();
            Logger.info(logTag, "why in here, oldTask is not null : " + task.getName());
        }
        executeTask(task);
        Logger.info(logTag, "GetDevicePreviewManager start task: " + task.getName());
    }

    /**
     * Any other value is logged and ignored, leaving the status unchanged.
     */
    private void setStatus(int newStatus) {
        switch (newStatus) {
            case STATUS_RUNNING:
            case STATUS_PAUSED:
            case STATUS_STOPPED:
                status = newStatus;
                Logger.info(logTag, "GetDevicePreviewManager set new status: " + newStatus);
                break;
            default:
                Logger.info(logTag, "GetDevicePreviewManager invalid new status: " + newStatus);
                break;
        }
    }

    /**
     * prepare resets the task before it is handed to the pool. The catch covers a rejection from
     * the full pool and a failing prepare, and it removes the stored entry so the device can be
     * added again.
     */
    private void executeTask(ControllableTask task) {
        try {
            task.prepare();
            synchronized (executor) {
                executor.execute(task);
            }
        } catch (Exception e) {
            Logger.info(logTag, "Occur error when executeNewTask: " + e.getMessage());
            runningTasks.values().remove(task);
            e.printStackTrace();
        }

    }

    /**
     * Adds a device's preview: over P2P where the camera gives its thumbnail that way, else
     * through the relay from its thumbnail URL.
     */
    public void addDevice(CameraDevice device, String url) {
        // The transport is chosen by the device's capability; url is used only on the relay path.
        if (device.isSupportP2PThumbnail()) {
            addTask(device);
        } else {
            addRelayTask(device, url);
        }
    }

    /**
     * Fetches the device's thumbnail through the relay, as after a failed P2P attempt.
     */
    public void requestRelayThumbnail(CameraDevice device) {
        // The device's own thumbnail URL serves as the relay id.
        addRelayTask(device, device.getThumbnailURL());
    }

    private void addRelayTask(CameraDevice device, String url) {
        synchronized (runningTasks) {
            // Returns silently if any task already runs for the device, including a P2P task.
            if (runningTasks.containsKey(device.getSrcId())) {
                return;
            }
            PreviewRequest request = new PreviewRequest(true, device, url);
            pendingRequests.put(device.getSrcId(), request);
            // As in addTask, while paused or stopped the request waits for resume.
            if (status == STATUS_RUNNING) {
                startRelayTask(request);
            }
        }
    }

    /**
     * useRelay picks the task type when resume rebuilds the task. relayId holds the thumbnail URL
     * for relay requests and is empty for P2P requests.
     */
    private static class PreviewRequest {
        boolean useRelay;
        CameraDevice device;
        String relayId;

        PreviewRequest(boolean useRelay, CameraDevice device, String relayId) {
            this.useRelay = useRelay;
            this.device = device;
            this.relayId = relayId;
        }
    }
}
