/*
 * Settings a player reads while it sets itself up. They cover logging, the init file, seeking,
 * fisheye, audio, looping, preload, recording, request headers, volume and timeshift urls.
 */
package com.v2.clsdk.player;

import java.util.Map;

/**
 * What a player reads from its data source while it sets itself up.
 */
public interface PlayerConfig {
    int getPlayerLogLevel();

    String getInitFilePath();

    boolean isAccurateSeek();

    boolean isFishEye();

    int getFishEyeMode();

    boolean isMuted();

    float getCruiseVelocity();

    boolean isAudioOnly();

    boolean isPreload();

    boolean isLoopPlay();

    boolean isRecording();

    boolean isDataCollectionEnabled();

    /**
     * A non-zero handle is appended to the play url as ";muxhandle=N".
     */
    long getMuxHandle();

    Map<String, String> getHeaders();

    float getVolumeVal();

    String getReqId();

    long[] getNextTimeList();

    String getTimeshiftUrl(long time);
}
