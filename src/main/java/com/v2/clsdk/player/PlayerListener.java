/*
 * Callbacks through which a player reports status, info, frames and errors; PlayerControllerImpl
 * forwards each of them to the app's listener.
 */
package com.v2.clsdk.player;

import com.pelderex.MediaPlayer.CMMFMediaPlayer;

public interface PlayerListener {
    void onStatusChanged(int status, int oldStatus);

    void onMediaError(CMMFMediaPlayer mp, String what, String extra);

    void onFrameInfo(PlayerEngine player, int trackType, int trackLen);

    void onPlayerInfo(int infoType, int extraData);
}
