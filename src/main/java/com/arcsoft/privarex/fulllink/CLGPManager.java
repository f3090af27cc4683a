/*
 * Reports app tracking events. It caches one message per event key, serializes a message to JSON
 * and hands it to ProtoLogManager as an APP_OPEN DeviceAction whose single property maps the key
 * to that JSON. Callers fetch a message with getEventMsg, fill it and send it, which ends in
 * onEvent; the cached entry is then dropped unless it is a setup or update message at step 1. init
 * should run first, since it creates the actionId copied into each new message. Nothing is
 * reported while the app track log value is 0.
 */
package com.arcsoft.privarex.fulllink;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.ProductInfoManager;
import com.arcsoft.privarex.fulllink.model.CLGPBaseMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDSetupMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDUpdateMessage;
import com.arcsoft.privarex.fulllink.model.CLGPInfoMessage;
import com.camera.app.stream.StreamUrls;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.elk.RelayServerMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fulllink sdk上报事件管理类。<br>
 */
public class CLGPManager {
    /**
     * These ids serve both as keys of the message cache and as the property key of the sent
     * DeviceAction.
     */
    public static final String EVENT_ID_START_UP                = "70000";	// 应用启动全链路事件。
    public static final String EVENT_ID_LIB                     = "70001";	// 调用SDK接口全链路事件。
    public static final String EVENT_ID_REGIST                  = "70002";
    public static final String EVENT_ID_PUSH                    = "70003";	// 推通知全链路事件。
    public static final String EVENT_ID_AV_FLUENCY              = "70004";	// 音视频流畅度事件。
    public static final String EVENT_ID_DSETUP                  = "70005";	// 设备接入全链路成功与失败事件。
    public static final String EVENT_ID_DUPDATE                 = "70006";	// 设备升级全链路成功与失败事件。
    public static final String EVENT_ID_LOGIN                   = "70007";
    public static final String EVENT_ID_INFO                    = "70008";	// 手机信息全链路事件。
    public static final String EVENT_ID_WIFI_MESSAGE            = "70009";	// 扫描wifi信息全链路事件。
    public static final String EVENT_ID_API_REQUEST             = "70010";	// 接口调用全链路事件。
    public static final String EVENT_ID_DNOTIFY                 = "70011";	// 服务器通知事件。
    public static final String EVENT_ID_LCONNECTION_STATE       = "70012";	// 连接状态事件。
    public static final String EVENT_ID_FORGET_PASSWORD         = "70013";  // 忘记密码点击事件。
    public static final String EVENT_ID_TIMELINE                = "70014";  // TimeLine视频播放事件。
    public static final String EVENT_ID_CAPTURE_FRAME           = "70015";  // 视频播放页面抓图事件。
    public static final String EVENT_ID_CHANGE_HSD              = "70016";  // 视频播放页面清晰度切换事件。
    public static final String EVENT_ID_SET_MUTE                = "70017";  // 视频播放页面静音事件。
    public static final String EVENT_ID_CLOUD_ALBUM             = "70018";  // 云相册事件。
    public static final String EVENT_ID_AUDIOTALK               = "70019";  // 声音对讲事件。
    public static final String EVENT_ID_NOTIFICATION            = "70020";  // App通知消息开关状态事件。
    public static final String EVENT_ID_PURCHASE                = "70021";  // 充值页面事件。
    public static final String EVENT_ID_TURNONOFF               = "70022";  // 摄像头指示灯、夜视灯、旋转、倒置等摄像头基本属性控制事件。
    public static final String EVENT_ID_CHANGE_WIFI             = "70023";  // 摄像头更换网络事件。
    public static final String EVENT_ID_RECORD                  = "70024";  // 云录制、本地录制事件。
    public static final String EVENT_ID_PTZ                     = "70025";  // PTZ操作事件。
    public static final String EVENT_ID_APP_UPDATE              = "70026";
    public static final String EVENT_ID_MINE_SHOP               = "70027";  // from mine shop
    public static final String EVENT_ID_THIRD_ADS               = "70028";  // 第三方广告
    public static final String EVENT_ID_BANNER_MANAGER          = "70030";  // from banner manager
    public static final int ERROR_NULL_RESPONE                  = -1;
    private static final String TAG                             = "CLGPManager";

    private static CLGPManager INSTANCE                         = null;
    public static final String REQUEST_ID                       = null;

    /**
     * Holds one pending message per key, guarded by locking on the map itself.
     */
    private Map<String, CLGPBaseMessage> msgMap          = new HashMap<String, CLGPBaseMessage>();

    /**
     * Created by each init call and stamped into messages created afterwards, so those events
     * share it; it is null before init.
     */
    private String                       actionId;
    
    /**
     * Creates the single instance lazily, checking again inside the class lock so two threads
     * cannot both create one.
     */
    public static CLGPManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CLGPManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CLGPManager();
                }
            }
        }

        return INSTANCE;
    }

    public void init(Context context) {
        actionId = ProtoLogManager.generateRequestId();
        // The info message is fetched after actionId is set, so it carries the new id.
        onEvent(context, EVENT_ID_INFO, getEventMsg(EVENT_ID_INFO, CLGPInfoMessage.class));
    }

    public <T extends CLGPBaseMessage> void onEvent(Context context, String key, T message) {
        onEvent(context, key, message, "");
    }

    public <T extends CLGPBaseMessage> void onEvent(Context context, String key, T message, String requestId) {
        // Bad input and a tracking value of 0 are both dropped silently, and any cached message
        // for the key stays in place.
        if(TextUtils.isEmpty(key) || message == null || context == null) {
            return;
        } else if (ProductInfoManager.getInstance().getAppTrackLog() == 0) {
            return;
        }

        String json = null;
        // The key field is cleared before serializing so the payload does not hold it.
        message.setTempEventId(null);
        // End time is stamped only while it is still 0, so a time the caller set is kept.
        if (0 == message.getEndTime()) {
            message.setEndTime(System.currentTimeMillis());
        }
        try {
            json = JsonUtils.toJson(message);
        } catch (Exception e) {
            AppLog.error(TAG,"GsonUtils.toJson fail:" + e.getMessage());
        }

        // A serialization failure leaves json null, so the method returns before sending and
        // before touching the cache.
        if(TextUtils.isEmpty(json)) {
            return;
        }

        RelayServerMessage.MapFieldEntry mapFieldEntry = RelayServerMessage.MapFieldEntry.newBuilder().setKey(key).setValue(json).build();

        RelayServerMessage.DeviceAction deviceAction = RelayServerMessage.DeviceAction.newBuilder()
                .setActiontype(RelayServerMessage.DeviceAction.ACTIONTYPE.APP_OPEN).addProperties(mapFieldEntry).build();

        ProtoLogManager.getInstance().onEvent(deviceAction, requestId);

        // Clears by key, not by object, so sending a message not taken from the cache still drops
        // the cached one for that key.
        clearEventMsg(key);

        AppLog.error(TAG,String.format("on event, key = [%s], value=[%s]", key, json));
    }

    /**
     * 上报一组事件消息
     */
    public <T extends CLGPBaseMessage> void onEvent(Context context, String key, List<T> message, String requestId) {
        // Unlike the single-message form, this neither stamps end times nor clears the key fields
        // of the elements; the whole list becomes one value under the key.
        if(TextUtils.isEmpty(key) || message == null || context == null) {
            return;
        } else if (ProductInfoManager.getInstance().getAppTrackLog() == 0) {
            return;
        }

        String json = null;
        try {
            json = JsonUtils.toJson(message);
        } catch (Exception e) {
            AppLog.error(TAG,"GsonUtils.toJson fail:" + e.getMessage());
        }
        if(TextUtils.isEmpty(json)) {
            return;
        }

        RelayServerMessage.MapFieldEntry mapFieldEntry = RelayServerMessage.MapFieldEntry.newBuilder().setKey(key).setValue(json).build();

        RelayServerMessage.DeviceAction deviceAction = RelayServerMessage.DeviceAction.newBuilder()
                .setActiontype(RelayServerMessage.DeviceAction.ACTIONTYPE.APP_OPEN).addProperties(mapFieldEntry).build();

        ProtoLogManager.getInstance().onEvent(deviceAction, requestId);

        /*发送完成后，清空事件消息*/
        clearEventMsg(key);

        AppLog.error(TAG,String.format("on events, key = [%s], value=[%s]", key, json));
    }

    /**
     * Drops the cached message for the key, except a setup or update message whose operation step
     * is 1, which stays so later steps reuse the same object and start time. A kept update message
     * gets its end time reset to 0 so its next send restamps it, while a kept setup message keeps
     * its old end time.
     */
    private void clearEventMsg(String key) {
        synchronized (msgMap) {
            if (msgMap.containsKey(key)) {
                CLGPBaseMessage msg = msgMap.get(key);
                // 步骤为1的接入、升级消息保留在缓存中
                if (msg instanceof CLGPDSetupMessage) {
                    CLGPDSetupMessage setupMessage = (CLGPDSetupMessage) msgMap.get(key);
                    if (setupMessage.getOperation() != null && setupMessage.getOperation().getStep() == 1)
                        return;
                } else if (msg instanceof CLGPDUpdateMessage) {
                    CLGPDUpdateMessage updateMessage = (CLGPDUpdateMessage) msgMap.get(key);
                    if (updateMessage.getOperation() != null && updateMessage.getOperation().getStep() == 1) {
                        updateMessage.setEndTime(0);
                        return;
                    }
                }
                msgMap.remove(key);
            }
        }
    }

    /*
	 * 获取事件消息
	 */
    public <T extends CLGPBaseMessage> T getEventMsg(String key, Class<T> clazz) {
		// Returns the cached message for the key, or creates one through the no-argument
		// constructor and caches it; if creation fails it returns null, which onEvent ignores. A
		// key must always be used with the same class, or the unchecked cast fails at the caller.
		synchronized (msgMap) {
			@SuppressWarnings("unchecked")
			T m = (T) msgMap.get(key);
			if (m == null) {
				try {
					m = clazz.newInstance();
				} catch (InstantiationException e) {
                    e.printStackTrace();
					m = null;
					return m;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    m = null;
					return m;
				}
				// The key is stored so send() knows where to report, and the creation time becomes
				// the event's start time.
				m.setTempEventId(key);
				m.setActionId(actionId);
                m.setClackTime(System.currentTimeMillis());
                // Phone type is filled with the storage path that StreamUrls returns for the app.
                m.setPhoneType(StreamUrls.getStoragePath(IPCamApplication.getAppContext()));
				msgMap.put(key, m);
			}
			return m;
		}
    }

    public String getActionId() {
        return actionId;
    }
}
