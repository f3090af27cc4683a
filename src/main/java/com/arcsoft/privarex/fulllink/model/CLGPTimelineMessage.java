/*
 * A timeline playback message: the device, where the footage comes from, whether it is an event or
 * a recording clip, and the edit done (clip or delete). Because playId is static, it can name only
 * one playback at a time.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * TimeLine视频播放
 */
public class CLGPTimelineMessage extends CLGPBaseMessage {
    /**
     * Static, so one value is shared by all timeline messages and is not part of the message
     * JSON; set by the player while a playback runs, null when none does.
     */
    public static String playId;

    private CLGPDevice device;
    /**1-云端;2-SD卡, or the device's play record mode*/
    private int sourcefrom;
    /**1-事件;2-录像片段*/
    private int dataType;
    /**1-剪辑;2-删除*/
    private int type;

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }

    public void setSourcefrom(int sourcefrom) {
        this.sourcefrom = sourcefrom;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
