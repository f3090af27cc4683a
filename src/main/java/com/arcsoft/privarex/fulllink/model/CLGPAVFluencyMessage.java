/*
 * Describes one audio/video playback event: a play type code, a duration, a player status object,
 * the device, the page it came from, and free extra and channel strings.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * AV消息事件
 */
public class CLGPAVFluencyMessage extends CLGPBaseMessage{
    /**
     * Codes 1 to 8 are transport and mode types for the type field; 1001 and 1002, for record
     * playback start and end, share that same field.
     */
    public static final int CLGPPLAY_TYPE_RELAY_LIVE = 1;
    public static final int CLGPPLAY_TYPE_HTTPS_PB = 4;
    /**中继直播录像回放*/
    public static final int CLGPPLAY_TYPE_RELAY_PB = 7;

    public static final int CLGPPLAY_TYPE_P2P_LIVE = 2;
    public static final int CLGPPLAY_TYPE_RETURN_LIVE = 3;
    public static final int CLGPPLAY_TYPE_P2P_PB = 5;
    public static final int CLGPPLAY_TYPE_RETURN_PB = 6;
    public static final int CLGPPLAY_TYPE_FIRST_ENTER = 8;


    public static final int CLGPPLAY_TYPE_RECORD_PLAY_START = 1001;
    public static final int CLGPPLAY_TYPE_RECORD_PLAY_END = 1002;

	/**
	 * Values for the page field: live, album or message.
	 */
	public static final int PAGE_LIVE = 0;//直播
	public static final int PAGE_ALBUM = 1;//相册
	public static final int PAGE_MESSAGE = 2;//消息

    private int type;

    private long duration;

    /**
     * A nested object that also carries the player id and a readable status label.
     */
    private CLGPAVPlayerStatus status;


    private CLGPDevice device;
    
    private int page;
    
    private String extra;
    
    private String channel;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStatus(CLGPAVPlayerStatus status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CLGPAVPlayerStatus getStatus() {
        return status;
    }

    public int getType() {

        return type;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }

    public CLGPDevice getDevice() {
        return device;
    }

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setChannel(String channel){
		this.channel = channel;
	}
	
	public String getChannel(){
		return channel;
	}
    
}
