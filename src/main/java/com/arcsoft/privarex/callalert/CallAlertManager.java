/*
 * Keeps one shared registry of incoming call alerts and drives the ringtone, the looping vibration
 * and the missed-call notification around it. postMessage hands content and parameters to a
 * Handler. When the app is not active, the handler wraps them in a PendingCallMessage, starts a
 * CallTimeoutTask for it and starts ringing and vibrating. A newer message supersedes pending
 * entries whose call window is still open, cancelling their notifications and running tasks. Tasks
 * later flag their entry closed (on timeout, with a missed-call notification) or handled (on
 * cancel) and call stopAlerts, which silences the device only once no entry is left open.
 */
package com.arcsoft.privarex.callalert;

import com.arcsoft.closeli.callalert.AppLifecycleManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.utils.NotificationUtils;
import com.privarex.task.BackgroundTask;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.CloudManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import tosee.tocoding.com.en.R;

/**
 * 报警管理类
 */
public class CallAlertManager {
    /**
     * Created lazily by getInstance; CallTimeoutTask reaches the manager only through getInstance.
     */
    private static CallAlertManager instance; // 单例对象
    /**
     * Non-null only while an alert is sounding; startAlerts uses null to decide whether to start,
     * and stopRingtone resets it so a later alert can start again.
     */
    private Ringtone ringtone; // 铃声
    /**
     * Same null convention as ringtone: set by startVibration, cleared by stopVibration.
     */
    private Vibrator vibrator; // 震动

    /**
     * Every new alert passes through this handler, so the map is filled only on the handler's
     * thread.
     */
    private Handler handler = null; 
    /**
     * Latest deadline in ms over all pending entries (msgDateTime plus callTimeout seconds), or -1
     * when there are none; recomputed after each addition.
     */
    private long expireTime = -1;
    /**
     * Keys compare by identity, since PendingCallMessage defines no equals or hashCode, so two
     * messages with identical extras stay separate entries. No locking is used on this map.
     */
    private HashMap<PendingCallMessage, CallTimeoutTask> pendingMessages = new HashMap<PendingCallMessage, CallTimeoutTask>();;
    
    /**
     * 设置过期时间
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
    
    /**
     * 获取过期时间
     */
    public long getExpireTime() {
        return expireTime;
    }
    
    /**
     * 获取待处理信息列表
     */
    public HashMap<PendingCallMessage, CallTimeoutTask> getPendingMessages() {
        // Returns the live map, not a copy, so changes made through it alter the alert state
        // directly.
        return pendingMessages;
    }

    /**
     * 获取单例对象
     */
    public static CallAlertManager getInstance() {
        // Creates the instance on first use; the second check inside the lock stops two threads
        // that both passed the first check from each creating one.
        if (instance == null) {
            synchronized (CallAlertManager.class) {
                if (instance == null) {
                    instance = new CallAlertManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 构造函数
     */
    @SuppressLint("HandlerLeak")
	public CallAlertManager() {
        // A Handler built with no arguments binds to the Looper of the thread running this
        // constructor, so that thread must have a Looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Calls posted while the app is active are dropped here: no entry, task, ringtone
                // or notification is created for them.
                if (msg.what == 9001
                        && (!AppLifecycleManager.getInstance().isAppActive())) {
                	String content = msg.getData().getString("messageContent", "");
                	// postMessage always sets obj to the caller's Map<String, String>; both
                	// constructors below copy it.
                	Map params = (Map) msg.obj;
                	CallTimeoutTask timeoutTask = new CallTimeoutTask(content, params);
                	PendingCallMessage pendingMessage = new PendingCallMessage(false, false, content, params);
                	// Registering before startAlerts lets hasUnhandled see the new, still-open
                	// entry and start the ringtone and vibration.
                	addPendingMessage(pendingMessage, timeoutTask);
                	timeoutTask.execute();
                	startAlerts();
                }
            }
        };
    }
    
    /**
     * 增加待处理信息
     * 
     * @param info
     * @param timeoutTask
     */
    private void addPendingMessage(PendingCallMessage info, CallTimeoutTask timeoutTask) {
    	// 无历史信息
    	if(pendingMessages.isEmpty()){
    		// With no earlier entries there is nothing to supersede, so the message is stored and
    		// the deadline is taken from it alone.
    		pendingMessages.put(info, timeoutTask);
    		expireTime = computeExpireTime();
    		return;    		
    	}
    	    	
    	// 获取新消息时间，缺省为当前系统时间
    	String msgDateTimeNow = (String) info.getExtras().get("msgDateTime");
    	// Time of the new message in ms: msgDateTime if present, otherwise now. A non-numeric
    	// value throws NumberFormatException.
    	long sysTime = TextUtils.isEmpty(msgDateTimeNow) ? System.currentTimeMillis() : Long.valueOf(msgDateTimeNow);
    	
    	// Iterating explicitly so entries can be removed with iterator.remove without a
    	// ConcurrentModificationException.
    	Iterator<Map.Entry<PendingCallMessage, CallTimeoutTask>> iterator  = pendingMessages.entrySet().iterator();
    	while (iterator.hasNext()) {
 			Map.Entry<PendingCallMessage, CallTimeoutTask> item = (Map.Entry<PendingCallMessage, CallTimeoutTask>) iterator.next();
 			
 			// 取出键值与时间任务
 			PendingCallMessage oldInfo = item.getKey();
 			CallTimeoutTask oldTask = item.getValue();
 			
 			// Entries whose task is missing, cancelled or no longer running are left in the map as
 			// they are.
 			if((oldTask == null || oldTask.isCancelled()) 
 				|| (oldTask.getStatus() != BackgroundTask.Status.RUNNING)){
 				continue;
 			}
 			
 			Map<String, String> oldExtras = oldInfo.getExtras();
 			String deviceID = oldExtras.get("DeviceID");
 			String msgDateTime = oldExtras.get("msgDateTime");
 			// -1 when the old message has no msgDateTime.
 			long oldMsgDateTime = TextUtils.isEmpty(msgDateTime) ? -1 : Long.valueOf(msgDateTime);
 			String callTimeout = oldExtras.get("callTimeout");
 			// Timeout in seconds, 30 when absent.
 			long callTimeoutValue = TextUtils.isEmpty(callTimeout) ? 30 : Long.valueOf(callTimeout);
 			
 			// 是否过期
 			Long oldExpireTime = oldMsgDateTime + callTimeoutValue * 1000;
 			// Example: an old message at 1000000 with callTimeout 20 expires at 1020000; a new
 			// message at 1030000 leaves it in place, while one at 1010000 supersedes it.
 			if (oldExpireTime < sysTime) {
 				continue;
 			}
 			
 			// 取消对应的通知
			NotificationUtils.cancel(Long.valueOf(oldMsgDateTime).intValue());
			
			// 取消仍在运行的超时任务
			if (!oldInfo.isHandled() && !oldInfo.isClosed() && oldTask != null && !oldTask.isCancelled()
					&& oldTask.getStatus() == BackgroundTask.Status.RUNNING)  {
				((CallTimeoutTask) oldTask).cancel(true);
			}

 			// 移除键值对
			iterator.remove();
    	}
    	
    	// 覆盖老的任务信息
		pendingMessages.put(info, timeoutTask);
		// The new entry is added whether or not anything was removed, then the deadline is
		// recomputed over what remains.
		expireTime = computeExpireTime();
    }

    /**
     * 计算过期时间
     */
    private long computeExpireTime() {  
    	// -1 marks "no pending call".
    	if(pendingMessages.isEmpty()){
    		return -1;
    	}
    	
    	Set<PendingCallMessage> keys = pendingMessages.keySet();	    	
    	long maxTime = -1;
    	// Example: entries (1000000, callTimeout "20") and (1005000, no callTimeout) give 1020000
    	// and 1035000, so 1035000 is returned. An entry without msgDateTime gives -1 + 30000 =
    	// 29999.
    	for(PendingCallMessage msg : keys){
    		Map extras = msg.getExtras();
    		String msgDateTime = (String) extras.get("msgDateTime");
    		long msgDateTimeVlaue = TextUtils.isEmpty(msgDateTime) ? -1 : Long.valueOf(msgDateTime);
    		String callTimeout = (String) extras.get("callTimeout");
    		long callTimeoutValue = TextUtils.isEmpty(callTimeout) ? 30 : Long.valueOf(callTimeout);
    		
    		Long expireTime = msgDateTimeVlaue + callTimeoutValue * 1000;
    		if(expireTime > maxTime){
    			maxTime = expireTime;
    		}
    	}
    	
    	return maxTime;
    }
    
    /**
     * 开始报警通知
     */
    public void startAlerts() {
        // Starts only if some entry is open. The null checks stop a second ringtone or vibration
        // from starting on top of one already running.
        if (hasUnhandled()) {
            if (ringtone == null) {
                startRingtone();
            }
            if (vibrator == null) {
                startVibration();
            }
        }
    }
    
    /**
     * 是否有未处理的通知信息
     */
    private boolean hasUnhandled() {
    	// An empty map means nothing to ring for.
    	if(pendingMessages.isEmpty()) return false;
    	
    	for(Map.Entry<PendingCallMessage, CallTimeoutTask> entry: pendingMessages.entrySet()){
    		PendingCallMessage info = entry.getKey();
    		
    		// An entry is open while it is neither handled nor closed.
    		if(!info.isHandled() && !info.isClosed()){
    			return true;
    		}
   	    }   	
    	
    	// 全是已处理的通知监听
    	return false;
    }

    /**
     * 停止报警通知
     */
    public void stopAlerts() {
    	// While another entry is still open, one task finishing leaves the ringtone and vibration
    	// on.
    	if (allHandled()) {
    		stopRingtone();
    		stopVibration();
    	}
    }
    
    /**
     * 所有的信息都是最终状态
     */
    private boolean allHandled() {
    	// An empty map counts as all handled, so stopAlerts silences the device.
    	if(pendingMessages.isEmpty()) return true;
    	
    	for(Map.Entry<PendingCallMessage, CallTimeoutTask> entry: pendingMessages.entrySet()){
    		PendingCallMessage info = entry.getKey();
			if(!info.isHandled() && !info.isClosed()){
    			return false;
    		}
   	    }
    	
    	// 全是已处理的通知监听
    	return true;
	}
    
    /**
     * 标记为关闭状态
     * 
     * @param extras
     */
    public void markClosed(Map<String, String> extras){
    	// Goes through the singleton's map, which is the same map as this instance's when reached
    	// through getInstance.
    	HashMap<PendingCallMessage, CallTimeoutTask> pendingMsgs = CallAlertManager.getInstance().getPendingMessages();
    	
    	// 标记第一条匹配的信息为已关闭
    	if(pendingMsgs != null && pendingMsgs.size() > 0){
    		Iterator<Map.Entry<PendingCallMessage, CallTimeoutTask>> iterator  = pendingMsgs.entrySet().iterator();
        	while (iterator.hasNext()) {
     			Map.Entry<PendingCallMessage, CallTimeoutTask> item = (Map.Entry<PendingCallMessage, CallTimeoutTask>) iterator.next();
     			
     			PendingCallMessage oldInfo = item.getKey();
     			Map<String, String> oldExtras = oldInfo.getExtras();
     			String deviceID = oldExtras.get("DeviceID");
     			String msgDateTime = oldExtras.get("msgDateTime");
     			
     			String newDeviceID = extras.get("DeviceID");
     			String newMsgDateTime = extras.get("msgDateTime");
     			
     			// Matches on DeviceID and msgDateTime. HashMap order is unspecified, so if several
     			// entries match, which one gets flagged is arbitrary.
     			if(deviceID.equals(newDeviceID) && msgDateTime.equals(newMsgDateTime))  {
     				// Only flags the entry; it stays in the map until a newer message supersedes
     				// it.
     				oldInfo.setClosed(true);
     				break;
     			}
        	}
    	}
	}
    
    /**
     * 标记为已处理状态
     * 
     * @param extras
     */
    public void markHandled(Map<String, String> extras){    
    	// Same lookup as markClosed, but sets the handled flag instead.
    	HashMap<PendingCallMessage, CallTimeoutTask> pendingMsgs = CallAlertManager.getInstance().getPendingMessages();
    	
    	// 标记第一条匹配的信息为已处理
    	if(pendingMsgs != null && pendingMsgs.size() > 0){
    		Iterator<Map.Entry<PendingCallMessage, CallTimeoutTask>> iterator  = pendingMsgs.entrySet().iterator();
        	while (iterator.hasNext()) {
     			Map.Entry<PendingCallMessage, CallTimeoutTask> item = (Map.Entry<PendingCallMessage, CallTimeoutTask>) iterator.next();
     			
     			PendingCallMessage oldInfo = item.getKey();
     			Map<String, String> oldExtras = oldInfo.getExtras();
     			String deviceID = oldExtras.get("DeviceID");
     			String msgDateTime = oldExtras.get("msgDateTime");
     			
     			String newDeviceID = extras.get("DeviceID");
     			String newMsgDateTime = extras.get("msgDateTime");
     			
     			// Same DeviceID and msgDateTime match as markClosed; only the matching entry is
     			// flagged.
     			if(deviceID.equals(newDeviceID) && msgDateTime.equals(newMsgDateTime))  {
     				oldInfo.setHandled(true);
     				break;
     			}
        	}
    	}  	
	}
    
    /**
     * 展示消息通知
     * 
     * @param message
     * @param extras
     */
    public void showCallNotification(String message, Map<String,String> extras){
    	// Account identity of the current session, compared below with the message's destination.
    	String unifiedId = CloudManager.getInstance().getUnifiedId();
		String token = CloudManager.getInstance().getToken();
        String title = extras.get("msgTitle");
        String srcId = extras.get("DeviceID");
        String deviceName = extras.get("deviceName");
		String timeStamp = extras.get("msgDateTime");
		String destId = extras.get("unifiedId");
        String msgType = extras.get("msgType");
		String gwMac = extras.get("gwMac");
		String msgUrl = extras.get("msgUrl");
		String richImgUrl = extras.get("richImageUrl");
		String devType = extras.get("devType");
		String devInfo = extras.get("devInfo");			
		// -1 when the message has no timestamp; a non-numeric one throws NumberFormatException.
		long ts = TextUtils.isEmpty(timeStamp) ? -1 : Long.valueOf(timeStamp);
		// Posts only non-empty content addressed to the signed-in account: destId must equal
		// unifiedId, and a token must be present.
		if(!TextUtils.isEmpty(message) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(destId) 
				&& !TextUtils.isEmpty(unifiedId) && destId.equals(unifiedId)) {
			// Device info is passed on only for devType "1"; otherwise it is null.
			devInfo = "1".equals(devType) ? devInfo : null;

			// Equivalent to autoLogin || !srcId.equalsIgnoreCase(currentSrcId): without
			// auto-login, calls from the device in AppConfig.currentSrcId produce no notification.
			if ((AppConfig.autoLogin) || (!AppConfig.autoLogin
					&& !srcId.equalsIgnoreCase(AppConfig.currentSrcId))) {
				String message2 = message;
				// If the gateway MAC maps to a known device under its prefixed id, the
				// notification is filed under that id with the original text. Otherwise the text
				// becomes the localized missed-call message naming deviceName.
				if (!TextUtils.isEmpty(gwMac) && DeviceManager.getInstance().findDeviceBySrcId(null, "xxxxS_" + gwMac) != null) {
					srcId = "xxxxS_" + gwMac;		
				} else {
					message2 = String.format(IPCamApplication.getAppContext().getString(R.string.notification_missed_call_from_device),
							deviceName);
				}
				NotificationUtils.postNotification(IPCamApplication.getAppContext(), title, message2, devInfo, srcId, ts, msgType, msgUrl, richImgUrl);
			}
		}
	}

    /**
     * 开始播放铃声
     */
    private void startRingtone() {
        // prepareRingtone may leave ringtone null, in which case nothing plays.
        prepareRingtone();
        if (ringtone != null ) {
            ringtone.play();
        }
    }

    /**
     * 停止播放铃声
     */
    private void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
            // Resetting to null lets a later startAlerts build and play a fresh ringtone.
            ringtone = null;
        }
    }

    /**
     * 准备播放铃声
     */
    private void prepareRingtone() {
        try {
            // The URI points at a raw resource in this app's own package, given by its numeric id.
            Uri ringtoneUri = Uri.parse("android.resource://" + IPCamApplication.getAppContext().getPackageName() + "/2131492865");
            ringtone = RingtoneManager.getRingtone(IPCamApplication.getAppContext(), ringtoneUri);
            // Looping keeps it ringing until stopRingtone; it does not end by itself.
            ringtone.setLooping(true);
        } catch (Exception e) {
            // On any failure ringtone stays null, so startRingtone plays nothing and a later
            // startAlerts tries again.
            ringtone = null;
        }
    }

    /**
     * 开始震动
     */
    private void startVibration() {
        vibrator = (Vibrator) IPCamApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Durations in ms, alternating off and on: wait 800, vibrate 500, wait 400, vibrate 300,
        // for a 2000 ms cycle.
        long[] pattern = {800, 500, 400, 300}; // OFF/ON/OFF/ON...
        // Repeat index 0 restarts the pattern from its start until cancel is called in
        // stopVibration.
        vibrator.vibrate(pattern, 0);  // 循环震动
    }

    /**
     * 停止震动
     */
    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * 呼叫命令下判断应用是否处于活动状态
     */
    public boolean isCallActive(String cmd) {
        // Only the "cam_call" command depends on app state; any other command returns false.
        if ("cam_call".equals(cmd)) {
            return AppLifecycleManager.getInstance().isAppActive();
        } else {
            return false;
        }
    }
    
    /**
     * 接收消息并入队列处理
     * 
     * @param content
     * @param params
     */
    public void postMessage(String content, Map<String, String> params){
		// Null or empty params, or empty content, are ignored, so no alert starts.
		if (params == null || params.isEmpty() || TextUtils.isEmpty(content)) return;

		// Message.obtain reuses a pooled Message rather than allocating a new one.
		Message msg = Message.obtain();
		msg.what = 9001;

		Bundle extraData = new Bundle();
		extraData.putString("messageContent", content);
		msg.setData(extraData);
		// The map is passed by reference; it is copied only when the handler builds the
		// PendingCallMessage and the CallTimeoutTask.
		msg.obj = params;

		// Posting to the handler puts the alert work on the handler's thread, after any earlier
		// queued messages.
		handler.sendMessage(msg);	
    }
}
