/*
 * Carries the camera, the action type and the file type for a cloud album event. Each is set
 * through its own setter, with the codes given in the field comments. requestId belongs to the
 * class, not to each message.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 云相册
 */
public class CLGPCloudAlbumMessage extends CLGPBaseMessage {
    /**
     * Static, so one value is shared by all cloud album messages and is not part of the message
     * JSON.
     */
    public static String requestId;

    private CLGPDevice device;
    /**1-获取云端文件列表;2-分享*/
    private int type;
    /**2-本地文件*/
    private int fileType;

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
