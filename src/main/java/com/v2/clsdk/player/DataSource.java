/*
 * Supplies the stream settings, URLs and channel choice that PlayerControllerImpl reads while
 * building a player. Before each player is created the controller calls getLiveChannel, then
 * updateTimeline, then getPlayUrl and resolveChannelType. It calls onPlayerReleased after every
 * release.
 */
package com.v2.clsdk.player;

import java.util.Map;

public interface DataSource extends PlayerConfig {

    void onPlayerReleased();

    int getChannelType();

    /**
     * The result picks the player subclass. A seek compares it with the current channel to decide
     * whether the existing player can be reused.
     */
    PlayerController.ChannelType resolveChannelType(long startTime, int channel);

    float getVolumeVal();

    int getPlayerLogLevel();

    boolean isFishEye();

    boolean isAccurateSeek();

    float getCruiseVelocity();

    boolean isHardwareEnabled();

    boolean isMuted();

    boolean isAudioOnly();

    int getFishEyeMode();

    String getPlayUrl(String timelineUrl, long startTime, PlayerController.PlaybackType type);

    boolean isDataCollectionEnabled();

    Map<String, String> getHeaders();

    String getTimeshiftUrl(long time);

    boolean isRecording();

    long getMuxHandle();

    boolean isLoopPlay();

    boolean isPreload();

    long[] getNextTimeList();

    String getInitFilePath();

    /**
     * The controller calls this only when its start time is 0, passing the player's current
     * position.
     */
    long getPlayerLiveTime(long starttime);
	
    void updateTimeline(long startTime, String timelineTag, int rateLimit);

    int getLiveChannel();

    /**
     * When true, live relay and P2P players get a delayed rebuild.
     */
    boolean shouldRetry();

    String getReqId();
}
