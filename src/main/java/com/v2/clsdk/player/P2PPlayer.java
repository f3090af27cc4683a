/*
 * Player that PlayerControllerImpl builds for the PLAYER_P2P channel. It hands every constructor
 * argument to CLXBasePlayer unchanged and maps seek onto the base seekTo.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;

import com.pelderex.MediaPlayer.CMMFMediaPlayer;

import java.nio.ByteBuffer;

public class P2PPlayer extends CLXBasePlayer {
    public P2PPlayer(Context context, SurfaceView surfaceView, boolean useTextureView, SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener, DataSource dataSource, PlayerListener listener, String playUrl, long[] timelineList, ByteBuffer buf, int bufSize, PlaybackOptions options) {
        super(context, surfaceView, useTextureView, onFrameAvailableListener, dataSource, listener, playUrl, timelineList, buf, bufSize, options);
    }

    @Override
    public void seek(int offset) {
        // The offset goes straight to seekTo; seekToTimeline sets the new timeline on the player
        // before calling this.
        super.seekTo(offset);
    }

    @Override
    public void setUp() {
    }

    @Override
    public void onPlayerMessage(CMMFMediaPlayer mediaPlayer, int what, int arg1, int arg2) {
        // Both branches call the base handler with the same arguments, so every message code, 1
        // included, gets the base behaviour.
        switch (what) {
            case 1:
                super.onPlayerMessage(mediaPlayer, what, arg1, arg2);
                break;
            default:
                super.onPlayerMessage(mediaPlayer, what, arg1, arg2);
                break;
        }
    }
}
