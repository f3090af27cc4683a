/*
 * Contract for a push channel that is started and stopped and reports the os_type and token used
 * for cloud registration; CHANNEL_NAMES maps type numbers to display labels.
 */
package com.arcsoft.privarex.push2;

import java.util.HashMap;
import java.util.Map;

public interface PushChannel {
    Map<Integer, String> CHANNEL_NAMES = new HashMap<Integer, String>() {
        {
            put(25, "小米透传");
            put(26, "FCM");
            put(27, "华为通知栏");
            put(28, "小米通知栏");
            put(32, "个推");
            put(33, "极光");
        }
    };

    void start();

    int getOsType();//云信使用的os_type

    String getToken2();//向云信注册时使用的token

    void stop();
}
