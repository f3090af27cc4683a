/*
 * Read-only view of a player's playback: whether seeking is allowed, whether it is playing, its
 * duration, and an array of timestamps.
 */
package com.v2.clsdk.player;

public interface PlaybackState {

    /**
     * 是否可以拖动进度条
     */
    boolean isSeekable ();

    /**
     * 是否正在播放
     */
    boolean isPlaying ();

    /**
     * 获取时长
     */
    long getDuration ();

    /**
     * 获取时间戳
     */
    long[] getTimestamps ();
}
