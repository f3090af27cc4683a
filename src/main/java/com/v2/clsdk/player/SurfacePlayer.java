/*
 * Thin player that passes every constructor argument unchanged to CLXBasePlayer, adds no set-up
 * step of its own, and routes seek to the base class's seekTo.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class SurfacePlayer extends CLXBasePlayer {

    public SurfacePlayer(Context context, SurfaceView surfaceView, boolean useGLSurfaceType, SurfaceTexture.OnFrameAvailableListener frameAvailableListener, DataSource factory, PlayerListener listener, String url, long[] timestamps, ByteBuffer byteBuffer, int i, PlaybackOptions options) {
        super(context, surfaceView, useGLSurfaceType, frameAvailableListener, factory, listener, url, timestamps, byteBuffer, i, options);
    }

    /**
     * Empty override, so calling setUp on this player has no effect beyond what the base class
     * does elsewhere.
     */
    @Override
    public void setUp() {

    }


    /**
     * seek delegates directly to seekTo, so both names reach the same base-class seek with the
     * same integer argument.
     */
    @Override
    public void seek(int i) {
        super.seekTo(i);
    }

}
