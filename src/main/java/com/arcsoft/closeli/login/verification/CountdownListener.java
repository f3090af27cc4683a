package com.arcsoft.closeli.login.verification;

/**
 * Receives the shared verification countdown. In the shown timer, the final tick is delivered just
 * before onCountdownFinished.
 */
public interface CountdownListener {
    /**
     * 倒计时每秒回调
     *
     * @param timeLeft 剩余时间，单位秒
     */
    void onCountdownTick(int timeLeft);

    /**
     * 倒计时结束
     */
    void onCountdownFinished();
}
