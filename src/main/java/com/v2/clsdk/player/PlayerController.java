/*
 * Contract for building and driving a video player over a SurfaceView the controller owns. The
 * render view is set up first, then a prepare method creates a player, and seeks may reuse or
 * rebuild it.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.view.SurfaceView;

public interface PlayerController {
    /**
     * PlayerControllerImpl calls back with each SurfaceView it creates, and again before it drops
     * one in resetView or toggleHardwareMode.
     */
    interface RenderViewCallback {
        void onRenderViewCreated(SurfaceView surfaceView);

        void onRenderViewReleased(SurfaceView surface);
    }

    /**
     * Each value maps to one player subclass in PlayerControllerImpl.createPlayer.
     */
    enum ChannelType { PLAYER_RELAY, PLAYER_HTTP, PLAYER_PATH, PLAYER_P2P }

    enum PlaybackType { TYPE_NORMAL, TYPE_AI, TYPE_FAST, TYPE_KEY }

    void setListener(PlayerListener l);

    void setDataSource(DataSource livePlayDataSource);

    void prepare();

    void preparePathPlayer(String playUrl);

    void seek2(int offset);

    void seekWithTimeline(int offset, long[] timelineArr);

    /**
     * The timeline needs at least three entries; entry 1 is the start time.
     */
    void seekToTimeline(int offset, long[] timeline, String timelineUrl, PlaybackType type, String version);

    void prepareTimeline(String timelineUrl, long[] timeline, PlaybackType type, String version);

    long getCurrentTime();

    boolean setPlaybackSpeed(double speed);

    void releasePlayer();

    void toggleHardwareMode();

    void resetView();

    PlaybackType getPlaybackType();

    void initRenderView(Context context);

    CLXBasePlayer getPlayer();
}
