/*
 * Handles incoming Firebase Cloud Messaging messages. It logs the message, copies the data
 * payload's "body" value into a "content" entry, and hands the whole data map as one JSON string
 * to NotificationUtils.onRawMessage.
 */
package com.arcsoft.privarex.push;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.utils.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        AppLog.debug("FCMMessagingService", "FCM onReceivePassThroughMessage is called. " + message.toString());

        Map<String, String> result = message.getData();
        AppLog.info("FCMMessagingService", "处理FCM推送通知：" + result);

        // 统一用JSON提交
        result.put("content", result.get("body"));
        NotificationUtils.onRawMessage(new JSONObject(result).toString());
    }
}
