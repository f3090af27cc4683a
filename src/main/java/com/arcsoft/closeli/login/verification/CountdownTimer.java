/*
 * Resend countdown shared by the whole process. Each message 1 the handler receives decrements the
 * static totalSeconds, reports the new value to the listener and schedules the next tick a second
 * later. When the count reaches stopValue, which keeps its default 0, it reports completion,
 * resets to 90 and clears the queue. The count belongs to the last phone passed to startCountdown,
 * so a different phone restarts it, while the same phone continues the running count.
 */
package com.arcsoft.closeli.login.verification;

import android.os.Handler;
import android.os.Message;

import com.arcsoft.privarex.utils.WeakHandler;

/**
 * Description     :验证码倒计时
 */
public class CountdownTimer {
    private static CountdownTimer instance;

    /**
     * 倒计时剩余秒数
     */
    public static int totalSeconds = 90;
    private static int stopValue;
    private CountdownListener listener;
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    totalSeconds--;
                    listener.onCountdownTick(totalSeconds);
                    if (totalSeconds == stopValue) {
                        listener.onCountdownFinished();
                        totalSeconds = 90;
                        handler.removeCallbacksAndMessages(null);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
            return true;
        }
    };
    private WeakHandler handler = new WeakHandler(callback);
    public String phone = "";

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * 开始倒计时
     */
    public void startCountdown(String phone) {
        // A new phone resets to 90 and drops the queued tick; the first tick still fires at once,
        // so the label reads 89 right away.
        if (!instance.phone.equals(phone)) {
            totalSeconds = 90;
            handler.removeMessages(1);
        }
        instance.phone = phone;
        handler.sendEmptyMessage(1);
    }

    public static CountdownTimer getInstance() {
        if (instance == null) {
            instance = new CountdownTimer();
        }
        return instance;
    }

    public boolean canResend(String phone) {
        return !instance.phone.equals(phone) || totalSeconds == 90;
    }


}
