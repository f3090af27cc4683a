/*
 * Holds a player's id and status code, together with a readable label that setStatus derives from
 * the code.
 */
package com.arcsoft.privarex.fulllink.model;

/**
 * 播放器状态
 */
public class CLGPAVPlayerStatus {
    public static final int CLGPAVPLAYER_STATUS_INIT = 1;
    public static final int CLGPAVPLAYER_STATUS_START = 2;
    public static final int CLGPAVPLAYER_STATUS_BUF = 3;
    public static final int CLGPAVPLAYER_STATUS_STOP = 4;
    public static final int CLGPAVPLAYER_STATUS_ERROR = 5;
    public static final int CLGPAVPLAYER_FIRST_PLAY = 8;

    /**
     * Starts at 0 with a null label until setStatus is called; the constructor sets only the
     * player id.
     */
    private int status;

    private String statusStr;

    private String playerId;

    public CLGPAVPlayerStatus(String playerId){
        this.playerId = playerId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * A code without its own branch gets the unknown label: setStatus(3) gives "PlayerBuffering",
     * while 6 or 7 give "PlayerStateUnknown", since first play is 8.
     */
    public void setStatus(int status) {
        this.status = status;
        if(status == CLGPAVPLAYER_STATUS_INIT){
            statusStr = "PlayerInit";
        }else if(status == CLGPAVPLAYER_STATUS_START){
            statusStr = "PlayerStart";
        }else if(status == CLGPAVPLAYER_STATUS_BUF){
            statusStr = "PlayerBuffering";
        }else if(status == CLGPAVPLAYER_STATUS_STOP){
            statusStr = "PlayerStopped";
        } else if(status == CLGPAVPLAYER_FIRST_PLAY) {
            statusStr = "PlayerFirstPlay";
        } else if(status == CLGPAVPLAYER_STATUS_ERROR) {
            statusStr = "PlayerError";
		} else {
            statusStr = "PlayerStateUnknown";
        }
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

}
