package com.v2.clsdk.player;

import android.graphics.PointF;

/**
 * fish eye area control action
 */
public interface FishEyeController {

    /**
     * notify fish eye start cruise and velocity
     * @param cruise true: startcruise  false:stopcruise
     */
    void setFishEyeCruiseStatus(boolean cruise, float velocity);

    /**
     * CLXPlayerView passes its stored mode here; it starts at 1.
     */
    void setFishEyeMode(int mode);

    /**
     * @param type 0:end  1:click or tap 2:scroll 3:double tap
     */
    void updateFETouchEvent(int type, PointF startPoint, PointF endPoint);

    /**
     * zoom in and zoom out
     */
    void updateFETouchPinch(float scale, PointF point);

    /**
     * fling move
     */
    void updateFETouchMoveVelocity(float velocityX, float velocityY);
}
