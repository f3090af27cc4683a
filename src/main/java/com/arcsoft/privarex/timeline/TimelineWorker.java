/*
 * Schedules timeline loading for one camera on its own HandlerThread and merges the results into
 * the TimelineDataManager singleton. start() builds the list of TimeSlot query windows and posts a
 * self-repeating refresh with a 15-second delay. Each refresh runs queryHistory on the worker
 * thread, which chooses SD-card fetching, cloud fetching or a no-fetch completion from the
 * camera's state. DataListener results only post messages, so merging, notification and slot
 * marking happen in handleMessage on the worker thread under lock. fetchHistory and
 * fetchHistoryAround request the slots around a shown time, moving their state from 0 to 1, and a
 * completed non-event range moves covered slots to 2.
 */
package com.arcsoft.privarex.timeline;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.data.ObjectsRoster;
import com.arcsoft.privarex.request.TimelineDataManager;
import com.arcsoft.privarex.utils.TimeFormatUtils;
import com.privarex.devicecomponents.CameraDevice;
import com.e.a.tcpsession.HolePunchManager;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.timeline.request.ClipService;

import java.util.ArrayList;
import java.util.List;

public class TimelineWorker implements Handler.Callback, TimelineDataWorker.DataListener {

    /**
     * Carries one onTimeRange call across to the worker thread as the MSG_EVENT_DONE payload.
     */
    class EventDataResult {
        long startTime;
        long endTime;
        boolean event;
        EventDataResult(long startTime, long endTime, boolean event) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.event = event;
        }
    }


    private final int MSG_REFRESH = 102;
    private final int MSG_DATA = 103;
    private final int MSG_EVENT_DONE = 104;

    /**
     * Delay between automatic refreshes. It is also the initial delay after start(), so the first
     * automatic queryHistory runs 15 s after start() unless refresh is called sooner.
     */
    private final long REFRESH_INTERVAL_MS = 15000L;
    /**
     * Number of days the cloud slot list reaches back; see initRequestTime2 for the resulting
     * slots.
     */
    private int historyDays = 0;

    private TimelineDataWorker dataWorker;

    private CameraDevice cameraInfo;

    private HandlerThread workerThread;
    private Handler worker;
    /**
     * 12 hours in ms (43,200,000). It is the width of each cloud time slot and the fallback
     * look-back when the data manager has no newest or oldest end.
     */
    private final long HALF_DAY_MILLIS = 3600*1000*12l;

    /**
     * A shown time within this distance of a slot edge also queues the neighbouring slot.
     */
    private final long ONE_HOUR_MILLIS = 3600*1000l;

    /**
     * 把需要查询的时间段集合起来
     */
    private ArrayList<TimeSlot> timeSlots;

    /**
     * Calls refresh(true), which reposts this same task, so posting it once keeps the 15-second
     * cycle going until it is removed or the camera goes offline.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            TimelineWorker.this.refresh(true);
        }
    };
    /**
     * Held around data-manager merges, range notifications and slot marking in handleMessage.
     */
    private Object lock;

    /**
     * Registers this object as the data worker's listener; nothing is fetched until start().
     */
    public TimelineWorker(ClipService apiClient, CameraInfoAdapter sdkClient, CameraDevice cameraInfo, int historyDays) {
        this.cameraInfo = cameraInfo;
        dataWorker = new TimelineDataWorker(apiClient, sdkClient, cameraInfo, this);
        lock = new Object();
        this.historyDays = historyDays;
    }

    /**
     * A second call while running returns early. After stop(), a later start() appends a fresh set
     * of slots to the existing list, because timeSlots is only created when null and nothing
     * clears it.
     */
    public void start() {
        if (worker != null) {
            return;
        }
        workerThread = new HandlerThread("CLTimelineWorker");
        workerThread.start();
        worker = new Handler(workerThread.getLooper(), this);
        initRequestTime2();
        worker.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
    }

    /**
     * Clears the handler reference first, so late DataListener callbacks find worker null and drop
     * their results. release() then clears the client token and detaches this listener. The thread
     * is quit only if it is still alive; otherwise workerThread stays set.
     */
    public void stop() {
        try {
            if (worker != null) {
                worker.removeCallbacksAndMessages(null);
                worker = null;
            }
            if (dataWorker != null) {
                dataWorker.release();
            }
            if (workerThread != null && workerThread.getLooper() != null) {
                if (workerThread.isAlive()) {
                    workerThread.quit();
                    workerThread = null;
                }
            }
        } catch (Exception e) {
            Log.d("CLTimelineWorker", "Exception: " + e.toString());
        }
    }

    /**
     * For an offline camera this returns before reposting, so the automatic cycle stops until
     * refresh or onResume3 is called again. Removing the pending task before queuing MSG_REFRESH
     * keeps the old timer from firing a second refresh right after a manual one.
     */
    public void refresh(boolean repeat) {
        if (cameraInfo != null ) {
            if (!cameraInfo.isOnline()) {
                return;
            }
        }
        try {
            if (worker != null) {
                worker.removeCallbacks(refreshTask);
                worker.sendEmptyMessage(MSG_REFRESH);
            }

            if (repeat && worker != null && worker.getLooper() != null) {
                if (worker.getLooper().getThread().isAlive()) {
                    worker.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
                }
            }
        } catch (Exception e) {
            Log.d("CLTimelineWorker", "Exception: " + e.toString());
        }
    }

    /**
     * Stops only the automatic cycle; a MSG_REFRESH already queued still runs.
     */
    public void onPause2() {
        Logger.debug("CLTimelineWorker", "onPause(): " + worker);
        if (worker != null) {
            worker.removeCallbacks(refreshTask);
        }
    }

    /**
     * Restarts the cycle with a full 15-second delay rather than refreshing at once. Does nothing
     * before start() or after stop().
     */
    public void onResume3() {
        Logger.debug("CLTimelineWorker", "onResume(): " + worker);
        if (worker != null) {
            worker.removeCallbacks(refreshTask);
            worker.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
        }
    }

    public void cancelPendingDownloads() {
        // Only acts for doorbells that play recordings from the SD card; for every other camera it
        // does nothing. With new P2P support, it passes the result of openLive(false, false,
        // false) on a new CameraInfoAdapter to HolePunchManager.postCallback. Otherwise it asks
        // HolePunchManager to punch a hole to the camera's source id.
        if (cameraInfo.isPlayRecordWithSDCard()) {
            if (cameraInfo.isDoorbell()) {
                if (cameraInfo.isSupportNewP2P()) {
                    HolePunchManager.getInstance().postCallback(new CameraInfoAdapter(cameraInfo).openLive(false, false, false), "");
                } else {
                    HolePunchManager.getInstance().punchHole(cameraInfo.getSrcId());
                }
            }
        }
    }

    /**
     * 根据当前时间点，取前后半天数据
     * @param currentShowTime
     */
    public void fetchHistoryAround(long currentShowTime) {
        // Differs from fetchHistory only for the slot containing the time: that slot is queued
        // whenever its state is not 2, so a slot still at 1 is requested again. Neighbours are
        // added only while still at 0.
        ArrayList<TimeSlot> prepareRequestList = new ArrayList<>();

        for(int i=0;timeSlots!=null&&i<timeSlots.size();i++){
            long start = timeSlots.get(i).startTime;
            long end = timeSlots.get(i).endTime;
            int state = timeSlots.get(i).state;
            // Both bounds are inclusive, so a time exactly on a shared edge matches the newer slot
            // and the older one in turn.
            if (currentShowTime >= start && currentShowTime <= end ){
                if(state!=2){
                    timeSlots.get(i).state=1;//查询中
                    prepareRequestList.add(timeSlots.get(i));
                }
                //时间点距时间段边界不足一小时时，顺带查询相邻时间段
                if(currentShowTime >= start && currentShowTime < start + ONE_HOUR_MILLIS){

                    // Slots are stored newest first, so i+1 is the older neighbour. A time less
                    // than an hour after this slot's start also queues the slot just before it in
                    // time.
                    if((i+1)<timeSlots.size()) {
                        int stateCache = timeSlots.get(i + 1).state;
                        if (stateCache == 0) {
                            timeSlots.get(i + 1).state = 1;//查询中
                            prepareRequestList.add(timeSlots.get(i + 1));
                        }
                    }
                }
                // Near the end edge, the newer neighbour at i-1 is queued and the scan stops. When
                // i is 0 there is no newer slot, so no break happens and the scan continues.
                if (currentShowTime <= end && currentShowTime > end - ONE_HOUR_MILLIS){
                    if((i-1)>=0) {
                        int stateCache = timeSlots.get(i - 1).state;
                        if (stateCache == 0) {
                            timeSlots.get(i - 1).state = 1;//查询中
                            prepareRequestList.add(timeSlots.get(i - 1));
                        }
                        break;
                    }
                }
            }
        }



        // Each queued slot becomes its own fetchRange call. Their state stays 1 until markFetched
        // sees a non-event range that contains them whole.
        if (prepareRequestList.size() > 0) {
            for (int i = 0; i < prepareRequestList.size(); i++) {
                Logger.debug("CLTimelineWorker", "fetchHistory prepareRequestList size is " + prepareRequestList.size());

                fetchRange(prepareRequestList.get(i).startTime, prepareRequestList.get(i).endTime);
            }

        }else{
            Logger.debug("CLTimelineWorker", "fetchHistory size is 0, return " );
        }
    }

    /**
     * 根据当前时间点，取前后半天数据
     * @param currentShowTime
     */
    public void fetchHistory(long currentShowTime) {

        Logger.debug("CLTimelineWorker", String.format("fetchHistory, request list size:%s, startTime:%s", timeSlots!=null?timeSlots.size():-1, currentShowTime));

        // Only unqueried slots (state 0) are requested, so repeated calls for the same time send
        // nothing while a slot is at 1 or 2.
        ArrayList<TimeSlot> prepareRequestList = new ArrayList<>();

        for(int i=0;timeSlots!=null&&i<timeSlots.size();i++){
            long start = timeSlots.get(i).startTime;
            long end = timeSlots.get(i).endTime;
            int state = timeSlots.get(i).state;
            // Example with slot i covering T-12h to T: a time of T-30min matches it and also
            // passes the end-edge test (T-30min > T-1h), so slot i-1, covering T to T+12h, is
            // queued too if still 0.
            if (currentShowTime >= start && currentShowTime <= end ){
                if(state==0){
                    timeSlots.get(i).state=1;//查询中
                    prepareRequestList.add(timeSlots.get(i));
                }
                //时间点距时间段边界不足一小时时，顺带查询相邻时间段
                if(currentShowTime >= start && currentShowTime < start + ONE_HOUR_MILLIS){

                    if((i+1)<timeSlots.size()) {
                        int stateCache = timeSlots.get(i + 1).state;
                        if (stateCache == 0) {
                            timeSlots.get(i + 1).state = 1;//查询中
                            prepareRequestList.add(timeSlots.get(i + 1));
                        }
                    }
                }
                if (currentShowTime <= end && currentShowTime > end - ONE_HOUR_MILLIS){
                    if((i-1)>=0) {
                        int stateCache = timeSlots.get(i - 1).state;
                        if (stateCache == 0) {
                            timeSlots.get(i - 1).state = 1;//查询中
                            prepareRequestList.add(timeSlots.get(i - 1));
                        }
                        break;
                    }
                }
            }
        }


        if (prepareRequestList.size() > 0) {
            for (int i = 0; i < prepareRequestList.size(); i++) {
                Logger.debug("CLTimelineWorker", "fetchHistory prepareRequestList size is " + prepareRequestList.size());

                fetchRange(prepareRequestList.get(i).startTime, prepareRequestList.get(i).endTime);
            }

        }else{
            Logger.debug("CLTimelineWorker", "fetchHistory size is 0, return " );
        }
    }


    @Override
    public <T> void onDataReceived(List<T> data, boolean isEvent, boolean isSdCard) {
        // Called from the data worker's callbacks. It only packages the batch into a MSG_DATA
        // message, with the flags in arg1 and arg2, so merging happens on the worker thread. After
        // stop() worker is null and the batch is dropped.
        Message message = new Message();
        message.what = MSG_DATA;
        message.obj = data;
        message.arg1 = isEvent ? 1 : 0;
        message.arg2 = isSdCard ? 1 : 0;
        if (worker != null) {
            worker.sendMessage(message);
        }
    }

    /**
     * SD-card batches are merged and announced even when null or empty, using isEvent as passed.
     * Cloud batches are skipped when null or empty. The ObjectsRoster flags differ per source:
     * (false, true) for SD card, (true, false) for cloud events and (false, false) for cloud
     * sections.
     */
    private <T> void saveData(List<T> data, boolean isEvent, boolean isSdCard) {
        synchronized (lock) {
            if (isSdCard) {
                TimelineDataManager.getInstance().mergeData(new ObjectsRoster(data, false, true), isEvent);
                TimelineDataManager.getInstance().notifyListeners(data, isEvent);
            } else {
                if (isEvent && data != null && data.size() > 0) {
                    TimelineDataManager.getInstance().mergeData(new ObjectsRoster(data, true, false), true);
                    TimelineDataManager.getInstance().notifyListeners(data, true);
                } else {
                    if (data != null && data.size() > 0) {
                        TimelineDataManager.getInstance().mergeData(new ObjectsRoster(data, false, false), false);
                        TimelineDataManager.getInstance().notifyListeners(data, false);
                    }
                }
            }
        }
    }

    @Override
    public void onTimeRange(long startTime, long endTime, boolean event) {

        // Posts the reported span to the worker thread; it is dropped once stop() has cleared the
        // handler.
        if (worker != null) {
            worker.obtainMessage(MSG_EVENT_DONE, new EventDataResult(startTime, endTime, event)).sendToTarget();
        }
    }

    /**
     * 标记已经查过的时间段。
     * @param startTime
     * @param endTime
     */
    public void markFetched (long startTime, long endTime) {
        // Marks only slots lying wholly inside the range; a slot that overlaps only part of it
        // keeps its state. For example, a range of 08:00–20:00 marks slots of 08:00–20:00 or
        // 10:00–20:00 but not one of 06:00–18:00.
        if(timeSlots != null && timeSlots.size() > 0) {
            for(int i = 0; i < timeSlots.size(); i++) {
                if( timeSlots.get(i).startTime >= startTime && timeSlots.get(i).endTime <= endTime) {
                    timeSlots.get(i).state = 2;
                }
            }
        }
    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH: {
                queryHistory();
                break;
            }
            case MSG_DATA: {
                // isSdCard takes precedence over isEvent, and an SD-card batch is saved with
                // isEvent false.
                boolean isEvent = msg.arg1 == 1 ? true : false;
                boolean isSdCard = msg.arg2 == 1 ? true : false;
                if(isSdCard){
                    saveData((List) msg.obj, false, true);
                }else if(isEvent){
                    saveData((List) msg.obj, true, false);
                }else{
                    saveData((List) msg.obj, false, false);
                }
                break;
            }
            // Every completed range goes to the data manager, but only non-event ranges (cloud
            // sections and SD card) mark slots, so event results alone do not move a slot to state
            // 2.
            case MSG_EVENT_DONE: {
                synchronized (lock) {
                    EventDataResult result = (EventDataResult)msg.obj;
                    if (result != null) {
                        TimelineDataManager.getInstance().notifyRange(result.startTime, result.endTime, result.event);
                        if (!result.event) {
                            markFetched(result.startTime, result.endTime);
                        }
                    }
                    Logger.debug("CLTimelineWorker", "TimelineEventData TimelineEventDataCompleted" );
                    Logger.debug("CLTimelineWorker", "TimelineEventData TimelineEventDataCompleted time is " + System.currentTimeMillis() );
                }
                break;
            }
            default: {
                break;
            }
        }
        // Returning false lets Handler go on to its own handleMessage, which by default does
        // nothing.
        return false;
    }

    /**
     * SD-card cameras that are not private shares get a single slot. All other cameras get 12-hour
     * slots walking back from now + 10 s, the last one cut short at the historyDays boundary.
     */
    private void initRequestTime2() {
        Logger.debug("CLTimelineWorker", "initRequestTime()");

        // SD卡回放取最近60天，作为一个时间段
        if (cameraInfo != null && cameraInfo.isPlayRecordWithSDCard() && !cameraInfo.isPrivateShare()) {
            // 3600000L * 24 * 60 is 60 days in ms; the extra 3600 is 3.6 seconds.
            long init = System.currentTimeMillis() - 3600000L * 24 * 60 - 3600;
            long current = System.currentTimeMillis() + 10*1000;

            if(timeSlots == null){
                timeSlots = new ArrayList<>();
            }


            TimeSlot today = new TimeSlot();
            today.endTime = current;
            today.startTime = init;
            today.state = 0;//未查询
            timeSlots.add(today);

        } else {

            // Example with historyDays = 1: the window is now - 24h - 3.6s to now + 10s. This
            // gives two 12-hour slots and a final slot of 13.6 s. With historyDays = 0 there is
            // just one slot of 13.6 s.
            long startTime = System.currentTimeMillis() - ((long) historyDays) * 24L * 3600*1000L - 3600;
            long current = System.currentTimeMillis() + 10 * 1000;

                if(timeSlots == null){
                    timeSlots = new ArrayList<>();
                }

            while (current > startTime) {
                TimeSlot item = new TimeSlot();
                item.state = 0;//未查询
                long prevCur = current - HALF_DAY_MILLIS;
                if(prevCur > startTime) {
                 item.startTime = prevCur;
                } else
                    item.startTime = startTime;
                item.endTime = current;
                current = item.startTime;
                timeSlots.add(item);
            }

        }
    }

    private void queryHistory() {
        // -1 from the data manager means no data yet, and each end then falls back to 12 hours
        // ago.
        long init = TimelineDataManager.getInstance().getNewestEnd() == -1L ? System.currentTimeMillis() - HALF_DAY_MILLIS : TimelineDataManager.getInstance().getNewestEnd();

        long initOld = TimelineDataManager.getInstance().getOldestEnd() == -1L ? System.currentTimeMillis() - HALF_DAY_MILLIS : TimelineDataManager.getInstance().getOldestEnd();
        // Branches are checked in order: private share with privView ≤ 1, then offline SD-card
        // camera, then SD-card camera, then playable or private share, then the rest. The no-fetch
        // branches report both a non-event and an event range from initOld to its end of day
        // straight to the data manager, which leaves the time slots untouched.
        if (cameraInfo.isPrivateShare() && cameraInfo.getPrivView() <= 1) {
            TimelineDataManager.getInstance().notifyRange(initOld, TimeFormatUtils.getEndOfDayMillis(initOld), false);
            TimelineDataManager.getInstance().notifyRange(initOld, TimeFormatUtils.getEndOfDayMillis(initOld), true);
        } else if (!cameraInfo.isOnline() && cameraInfo.isPlayRecordWithSDCard()) {
            TimelineDataManager.getInstance().notifyRange(initOld, TimeFormatUtils.getEndOfDayMillis(initOld), false);
            TimelineDataManager.getInstance().notifyRange(initOld, TimeFormatUtils.getEndOfDayMillis(initOld), true);
        } else if (cameraInfo.isPlayRecordWithSDCard() && !cameraInfo.isPrivateShare()) {
            // With no data yet, the SD-card query reaches back the same 60 days as its slot;
            // otherwise it runs from the oldest end up to now.
            if (TimelineDataManager.getInstance().getOldestEnd() == -1L) {
                initOld = System.currentTimeMillis() - 3600000L * 24 * 60 - 3600;
            }
            dataWorker.requestSdCardData(initOld, System.currentTimeMillis());
        } else if (canPlayback() || cameraInfo.isPrivateShare()) {
            // The newest end and oldest end go in as startTime and endTime. requestTimelineRange
            // then fetches events from the newest end onward and sections for the last 20 seconds,
            // reporting the section span as the oldest end to the end of today.
            dataWorker.requestTimeline(init, initOld, cameraInfo.getRegion(), false);
        } else {
            TimelineDataManager.getInstance().notifyRange(initOld, TimeFormatUtils.getEndOfDayMillis(initOld), false);
            TimelineDataManager.getInstance().notifyRange(initOld, TimeFormatUtils.getEndOfDayMillis(initOld), true);
        }
    }

    private boolean canPlayback() {
        if(cameraInfo == null) {
            return false;
        }
        // True when the camera has not expired, when it has expired but playback after expiry is
        // allowed, or when isExpireRecordingWhiteList holds; false for a null camera.
        return !cameraInfo.isExpired() || (cameraInfo.isExpired() && cameraInfo.isExpireAllowPlayback()) || cameraInfo.isExpireRecordingWhiteList();
    }


    /**
     * 主动请求
     * @param startTime
     * @param endTime
     */
    public void fetchRange(long startTime, long endTime) {
        // Same branch order as queryHistory, but over the given span. No-fetch cases report it
        // stretched to the end of endTime's day, and SD-card cameras load exactly the span. Cloud
        // cameras request events and sections with bInc false, so the real region is used and the
        // section completion echoes startTime and endTime for markFetched.
        if (cameraInfo.isPrivateShare() && cameraInfo.getPrivView() <= 1) {
            TimelineDataManager.getInstance().notifyRange(startTime, TimeFormatUtils.getEndOfDayMillis(endTime), false);
            TimelineDataManager.getInstance().notifyRange(startTime, TimeFormatUtils.getEndOfDayMillis(endTime), true);
        } else if (!cameraInfo.isOnline() && cameraInfo.isPlayRecordWithSDCard()) {
            TimelineDataManager.getInstance().notifyRange(startTime, TimeFormatUtils.getEndOfDayMillis(endTime), false);
            TimelineDataManager.getInstance().notifyRange(startTime, TimeFormatUtils.getEndOfDayMillis(endTime), true);
        } else if (cameraInfo.isPlayRecordWithSDCard() && !cameraInfo.isPrivateShare()) {
            dataWorker.requestSdCardData(startTime, endTime);
        } else if (canPlayback() || cameraInfo.isPrivateShare()) {
            dataWorker.requestEventData(startTime, endTime, cameraInfo.getRegion(), false);
            dataWorker.requestSectionData(startTime, endTime, cameraInfo.getRegion(), false);
        } else {
            TimelineDataManager.getInstance().notifyRange(startTime, TimeFormatUtils.getEndOfDayMillis(endTime), false);
            TimelineDataManager.getInstance().notifyRange(startTime, TimeFormatUtils.getEndOfDayMillis(endTime), true);
        }
    }

    public void setSessionId(String sessionId) {
        dataWorker.setSessionId(sessionId);
    }

    /**
     * One query window in timeSlots. Its state is set to 1 by fetchHistory or fetchHistoryAround
     * and to 2 by markFetched, and nothing resets it to 0.
     */
    public class TimeSlot{
        public long startTime;
        public long endTime;
        public int state;//0未查/1查询中/2已查
    }

}
