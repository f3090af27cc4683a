/*
 * Player for PLAYER_PATH, built by preparePathPlayer from a URL the caller supplies rather than
 * one the DataSource resolves. It forwards all constructor arguments to CLXBasePlayer and maps
 * seek onto seekTo.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class PathPlayer extends CLXBasePlayer {

    public PathPlayer(Context context, SurfaceView surfaceView, boolean useTextureView, SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener, DataSource dataSource, PlayerListener listener, String playUrl, long[] timelineList, ByteBuffer buf, int bufSize, PlaybackOptions options) {
        super(context, surfaceView, useTextureView, onFrameAvailableListener, dataSource, listener, playUrl, timelineList, buf, bufSize, options);
    }

    @Override
    public void seek(int offset) {
        super.seekTo(offset);
    }

    @Override
    public void setUp() {
    }
}
