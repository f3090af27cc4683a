/*
 * Keeps one CLXBasePlayer field and drives it over a SurfaceView that it creates itself. It
 * chooses the player subclass from the channel type that the DataSource resolves. Call
 * setDataSource, then initRenderView, then a prepare method; any prepare method throws if there is
 * no source or view. Seeks either reuse the player or release and recreate it. mStartTime sets how
 * getCurrentTime reads the position: 0 for live, -1 for a path URL, and a positive value as a
 * playback start. Live relay or P2P players get a delayed retry message, which status 9 cancels.
 * Surface callbacks bind the player to the holder or, for a ScaleSurfaceView, to a Surface made
 * from its SurfaceTexture.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.symelin.matrix.ScaleSurfaceView;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.model.CLGPAVFluencyMessage;

import java.nio.ByteBuffer;

public class PlayerControllerImpl implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback,
        ScaleSurfaceView.RenderCallback, PlayerController {

    protected static final String TAG = "CLXPlayerControllerImpl";
    private static final int MSG_RETRY_PLAY = 1;
    /**
     * If status 9 arrives within this delay, the scheduled rebuild is cancelled.
     */
    private int retryDelayMs = 10000; // retry delay in milliseconds

    private Context context;
    private RenderViewCallback viewCallback;
    private DataSource dataSource;
    private PlayerListener mListener;
    private CLXBasePlayer player;
    private SurfaceView surfaceView = null;
    private long mStartTime;//in millisecond

    /**
     * Set from the source in setDataSource and flipped by toggleHardwareMode; shouldUseTextureView
     * reads it.
     */
    private boolean hardwareMode = true;
    /**
     * Only createPlayer assigns this, always to the type it actually built, so it can differ from
     * the requested type only through the default branch.
     */
    private ChannelType channelType;
    private String mTimelineUrl;
    private double playbackRate;
    private PlaybackType playbackType = PlaybackType.TYPE_NORMAL;
    /**
     * setPlaybackSpeed reads entry 2 as the end time to carry over when it rebuilds.
     */
    private long[] mTimelineArr;
    private ByteBuffer buffer;
    private int bufSize;
    /**
     * Read from the source in prepare and prepareTimeline; seeks reuse the last value.
     */
    private int liveChannel;


    /**
     * Every player receives this listener rather than mListener, so the controller sees each
     * status change before the app does. Each callback forwards only when mListener is set.
     */
    private PlayerListener innerListener = new PlayerListener() {

        @Override
        public void onStatusChanged(int playStatus, int oldPlayStatus) {
            // Reaching status 9 removes the pending retry, so a player that gets there within
            // retryDelayMs is not rebuilt.
            if (playStatus == 9) {
                if (retryHandler != null && retryHandler.hasMessages(MSG_RETRY_PLAY)) {
                    ClSdkLog.logDebug(TAG, "RETRY, remove msg: MSG_RETRY_PLAY");
                    retryHandler.removeMessages(MSG_RETRY_PLAY);
                }
                if (playbackRate > 0 && player != null) {
                    player.setPlaybackSpeed(playbackRate);
                    playbackRate = 0;
                }
            }
            if (PlayerControllerImpl.this.mListener != null) {
                PlayerControllerImpl.this.mListener.onStatusChanged(playStatus, oldPlayStatus);
            }

        }

        @Override
        public void onPlayerInfo(int playStatus, int oldPlayStatus) {
            if (PlayerControllerImpl.this.mListener != null) {
                PlayerControllerImpl.this.mListener.onPlayerInfo(playStatus, oldPlayStatus);
            }
        }

        @Override
        public void onFrameInfo(PlayerEngine player, int trackType, int trackLen) {
            if (PlayerControllerImpl.this.mListener != null) {
                PlayerControllerImpl.this.mListener.onFrameInfo(player, trackType, trackLen);
            }
        }

        @Override
        public void onMediaError(CMMFMediaPlayer mp, String what, String subError) {
            if (PlayerControllerImpl.this.mListener != null) {
                PlayerControllerImpl.this.mListener.onMediaError(mp, what, subError);
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the controller.
     */
    private Handler retryHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RETRY_PLAY: {
                    // Captured before prepare, because createPlayer overwrites channelType with
                    // the new type.
                    ChannelType lastType = channelType;
                    if (dataSource != null) {
                        ClSdkLog.logDebug(TAG, String.format("RETRY, lastChannel = [%s]", lastType));
                    }
                    // releasePlayer removes this message and resets mStartTime to 0. prepare then
                    // resolves the channel again, and createPlayer may schedule the next retry, so
                    // rebuilds repeat every retryDelayMs until status 9 arrives or shouldRetry
                    // turns false.
                    releasePlayer();
                    if (dataSource != null) {
                        ClSdkLog.logDebug(TAG, String.format("RETRY, start retry play，channelType = [%s]", dataSource.getChannelType()));
                    }

                    prepare();

                    if (dataSource != null) {
                        ChannelType newType = channelType;
                        ClSdkLog.logDebug(TAG, String.format("RETRY, currentChannel = [%s]", newType));
                        // An event is logged only when the channel flips between P2P and relay:
                        // type 999 for P2P to relay, 998 for relay to P2P.
                        if (lastType == ChannelType.PLAYER_P2P && newType == ChannelType.PLAYER_RELAY) {
                            CLGPAVFluencyMessage fluencyMsg = (CLGPAVFluencyMessage) CLGPManager.getInstance().newEventMsg("70004");
                            fluencyMsg.setType(999);
                            fluencyMsg.setMsg("p2p chang to relay");
                            CLGPManager.getInstance().onEvent("70004", fluencyMsg, dataSource.getReqId());
                        } else if (lastType == ChannelType.PLAYER_RELAY && newType == ChannelType.PLAYER_P2P) {
                            CLGPAVFluencyMessage fluencyMsg = (CLGPAVFluencyMessage) CLGPManager.getInstance().newEventMsg("70004");
                            fluencyMsg.setType(998);
                            fluencyMsg.setMsg("relay chang to p2p");
                            CLGPManager.getInstance().onEvent("70004", fluencyMsg, dataSource.getReqId());
                        }
                    }
                    // Unlike a plain prepare, a retried player is started at once.
                    if (player != null) {
                        player.start();
                    }
                    break;
                }
            }
        };
    };

    public PlayerControllerImpl(Context context, RenderViewCallback callback) {
        this.context = context;
        this.viewCallback = callback;
    }

    @Override
    public void setListener(PlayerListener l) {
        this.mListener = l;
    }

    @Override
    public void setDataSource(DataSource livePlayDataSource) {
        this.dataSource = livePlayDataSource;
        // The hardware flag is reloaded on every call, so this discards any earlier
        // toggleHardwareMode.
        this.hardwareMode = livePlayDataSource.isHardwareEnabled();
    }

    /**
     * Every branch passes the same arguments, with this as the frame listener and innerListener as
     * the listener. For example, PLAYER_HTTP builds a CLXPlayerHttp and sets channelType to
     * PLAYER_HTTP. A null rtcType throws NullPointerException from the switch.
     */
    CLXBasePlayer createPlayer(ChannelType rtcType, String playUrl, long[] timeline, PlaybackOptions options) {
        CLXBasePlayer clxBasePlayer;
        switch (rtcType) {
            case PLAYER_RELAY: {
                clxBasePlayer = new SurfacePlayer(context, surfaceView, shouldUseTextureView(), this, this.dataSource, innerListener, playUrl, timeline, buffer, bufSize, options);
                channelType = ChannelType.PLAYER_RELAY;
                break;
            }
            case PLAYER_PATH: {
                clxBasePlayer = new PathPlayer(context, surfaceView, shouldUseTextureView(), this, this.dataSource, innerListener, playUrl, timeline, buffer, bufSize, options);
                channelType = ChannelType.PLAYER_PATH;
                break;
            }
            case PLAYER_HTTP: {
                clxBasePlayer = new CLXPlayerHttp(context, surfaceView, shouldUseTextureView(), this, this.dataSource, innerListener, playUrl, timeline, buffer, bufSize, options);
                channelType = ChannelType.PLAYER_HTTP;
                break;
            }
            case PLAYER_P2P: {
                clxBasePlayer = new P2PPlayer(context, surfaceView, shouldUseTextureView(), this, this.dataSource, innerListener, playUrl, timeline, buffer, bufSize, options);
                channelType = ChannelType.PLAYER_P2P;
                break;
            }
            default: {
                clxBasePlayer = new SurfacePlayer(context, surfaceView, shouldUseTextureView(), this, this.dataSource, innerListener, playUrl, timeline, buffer, bufSize, options);
                channelType = ChannelType.PLAYER_RELAY;
                break;
            }
        }

        // Only a relay or P2P player with mStartTime at or below 0 schedules a retry; a seek to a
        // positive start time never does. Removing the message first leaves at most one pending.
        if (dataSource != null && dataSource.shouldRetry() && (rtcType == ChannelType.PLAYER_RELAY || rtcType == ChannelType.PLAYER_P2P) && mStartTime <= 0) {
            retryHandler.removeMessages(MSG_RETRY_PLAY);
            ClSdkLog.logDebug(TAG, String.format("RETRY, add msg：MSG_RETRY_PLAY, player type = %s", rtcType));
            retryHandler.sendEmptyMessageDelayed(MSG_RETRY_PLAY, retryDelayMs);
        }

        return clxBasePlayer;
    }

    /**
     * Prepare player with dataSource resolved play url
     */
    @Override
    public void prepare() {
        // surfaceView is set only by initRenderView, which also reads the source, so the required
        // order is setDataSource, then initRenderView, then prepare.
        if (dataSource == null || surfaceView == null) {
            throw new IllegalStateException(String.format("Player dataSource is %s, surfaceView is %s", dataSource, surfaceView));
        }
        mStartTime = 0;
        liveChannel = dataSource.getLiveChannel();
        // Live play uses a fixed timeline of {1, 0, 0}, with 0 as the start time.
        long[] timeline = new long[]{1, 0, 0};
        // updateTimeline runs before getPlayUrl and resolveChannelType, in the same order that
        // prepareTimeline and seekToTimeline use.
        dataSource.updateTimeline(0, null, liveChannel);
        String playUrl = this.dataSource.getPlayUrl(null, 0, null);
        ClSdkLog.logDebug(TAG, String.format("prepare, play url : %s", playUrl));
        // An existing player is only logged, not stopped, before the field is replaced; call
        // releasePlayer before preparing again.
        if (player != null) {
            ClSdkLog.logError(TAG, "preparePlayer(), play url : " + playUrl + " player is not null");
        }
        ChannelType rtcType = this.dataSource.resolveChannelType(0, liveChannel);
        ClSdkLog.logInfo(TAG, "create player by preparePlayer()");
        // The player is not started here; surfaceCreated starts it when it reports status 6.
        player = createPlayer(rtcType, playUrl, timeline, null);
    }

    @Override
    public void preparePathPlayer(String playUrl) {
        if (dataSource == null || surfaceView == null) {
            throw new IllegalStateException(String.format("Player dataSource is %s, surfaceView is %s", dataSource, surfaceView));
        }
        // A value of -1 makes getCurrentTime return the raw position. PLAYER_PATH never matches
        // the retry condition.
        mStartTime = -1;
        long[] timeline = new long[]{1, 0, 0};
        ChannelType rtcType = ChannelType.PLAYER_PATH;
        ClSdkLog.logInfo(TAG, "create player by preparePlayer2)");
        player = createPlayer(rtcType, playUrl, timeline, null);
    }

    /**
     * Prepare player with dataSource resolved play url, with timeline info when use back streaming
     *
     * @param timeline must contain at least 3 values
     */
    @Override
    public void prepareTimeline(String timelineUrl, long[] timeline, PlaybackType type, String version) {
        // Fails with IllegalArgumentException, not the IllegalStateException that prepare throws,
        // when the source or view is missing or the timeline has fewer than three entries.
        if (dataSource == null || surfaceView == null || timeline == null || timeline.length < 3) {
            throw new IllegalArgumentException(String.format("Player dataSource is %s, surfaceView is %s, timelineArr len is %s", dataSource, surfaceView, timeline != null ? timeline.length : -1));
        }
        // For {1, 5000, 9000}, playback starts at 5000, and getCurrentTime later returns 5000 plus
        // the player position.
        mStartTime = timeline[1];
        liveChannel = dataSource.getLiveChannel();
        dataSource.updateTimeline(timeline[1], version, liveChannel);
        playbackType = type;
        mTimelineArr = timeline;
        mTimelineUrl = timelineUrl;
        String playUrl = this.dataSource.getPlayUrl(timelineUrl, timeline[1], type);
        ClSdkLog.logError(TAG, String.format("prepare, play url : %s, timelineArr start time : %s", playUrl, timeline[1]));
        if (player != null) {
            ClSdkLog.logError(TAG, "preparePlayer(String, long[], PLAYBACK_TYPE, String), play url : " + playUrl + "player is not null");
        }
        ChannelType rtcType = this.dataSource.resolveChannelType(timeline[1], liveChannel);
        ClSdkLog.logInfo(TAG, "create player by preparePlayer3");
        player = createPlayer(rtcType, playUrl, timeline, null);
    }

    @Override
    public void seek2(int offset) {
        ClSdkLog.logInfo(TAG, "seek:" + offset);
        if (player != null)
            this.player.seek(offset);
    }

    @Override
    public void seekWithTimeline(int offset, long[] timeline) {
        ClSdkLog.logInfo(TAG, "seek2:" + offset);
        // The type is passed as null, so after this getPlaybackType returns null.
        seekToTimeline(offset, timeline, null, null, null);
    }

    @Override
    public void seekToTimeline(int offset, long[] timeline, String timelineUrl, PlaybackType type, String version) {
        if (timeline == null || timeline.length < 3) {
            throw new IllegalArgumentException(String.format("timelineArr len is %s", timeline != null ? timeline.length : -1));
        }
        long startTime = timeline[1];
        playbackType = type;
        // The source is not null-checked here; seeking before setDataSource throws
        // NullPointerException.
        ChannelType rtcType = this.dataSource.resolveChannelType(startTime, liveChannel);
        this.mStartTime = startTime;
        this.mTimelineUrl = timelineUrl;
        this.mTimelineArr = timeline;
        // The player can be reused only when its status is above 2 and is not 11.
        boolean bPlayerUseful = (player != null && player.getPlayStatus() > 2 && player.getPlayStatus() != 11);
        ClSdkLog.logError(TAG, String.format("seek check bPlayerUseful=[%s], playStatus=[%s]", bPlayerUseful, player == null ? "null" : player.getPlayStatus()));
        // Fast path: with the same channel and a usable player, the player keeps running. The URL
        // is replaced only when a timelineUrl is given, and a paused player is resumed.
        if ((channelType == rtcType) && bPlayerUseful) {
            ClSdkLog.logError(TAG, String.format("seek timelineArr:{%s, %s, %s}",
                    timeline[0], timeline[1], timeline[2]));
            if (timelineUrl != null) {
                player.updateTimelineURL(this.dataSource.getPlayUrl(timelineUrl, startTime, type));
            }
            player.setTimelineList(timeline);
            dataSource.updateTimeline(startTime, version, liveChannel);
            player.seek(offset);
            if (player.isPaused()) {
                player.start();
            }
            return;
        }
        ClSdkLog.logError(TAG, String.format("seek, stop and restart timelineArr:{%s, %s, %s}",
                timeline[0], timeline[1], timeline[2]));
        releasePlayer();
        // releasePlayer reset mStartTime to 0, so it is restored here. Without this,
        // createPlayer's retry check and getCurrentTime would treat the seek as live.
        mStartTime = startTime;
        dataSource.updateTimeline(startTime, version, liveChannel);
        String playUrl = this.dataSource.getPlayUrl(timelineUrl, startTime, type);
        if (player != null) {
            ClSdkLog.logError(TAG, "seek(int, long[], String, PLAYBACK_TYPE, String), play url : " + playUrl + "player is not null");
        }
        ClSdkLog.logInfo(TAG, "create player by seek");
        // Unlike the prepare methods, the rebuilt player is started right away.
        player = createPlayer(rtcType, playUrl, timeline, null);
        if (player != null) {
            player.start();
        }
    }

    @Override
    public long getCurrentTime() {
        if (player == null) {
            return 0;
        }
        int playPosition = this.player.getCurrentPosition();
        ClSdkLog.logDebug(TAG, "getCurrentTime currentPosition is " + playPosition + " mStartTime is " + mStartTime);
        // With mStartTime 5000 and a position of 1200, this returns 6200. With mStartTime 0, the
        // source maps the position. With -1, the position is returned as is.
        if (mStartTime > 0) {
            return mStartTime + playPosition;
        } else if (mStartTime == 0) {
            long streamPosition =  dataSource.getPlayerLiveTime(playPosition);
            ClSdkLog.logDebug(TAG, "getCurrentTime getPlayerLiveTime is " + streamPosition);
            return streamPosition;
        } else {
            return playPosition;
        }
    }

    @Override
    public boolean setPlaybackSpeed(double speed) {
        if (player != null) {
            // Dropping from a rate of 5 or more to 5 or less rebuilds normal playback from the
            // current time. For example, at rate 8 with speed 1, a time of 7000 and mTimelineArr
            // of {1, 5000, 9000}, the new timeline is {1, 7000, 9000}.
            if (player.getCurrentRate() >= 5 && speed <= 5) {
                long time = getCurrentTime();
                long[] timelineArr = new long[]{1, time, time};
                // The old end time is carried over only when the old start and end differ;
                // otherwise start and end are both the current time.
                if (mTimelineArr != null && mTimelineArr[1] != mTimelineArr[2]) {
                    timelineArr[2] = mTimelineArr[2];
                }
                player.setPlaybackSpeed(speed);
                seekToTimeline(0, timelineArr, mTimelineUrl, PlaybackType.TYPE_NORMAL, null);
            } else {
                player.setPlaybackSpeed(speed);
            }
        }
        // Callers get false whether or not the speed was applied.
        return false;
    }

    @Override
    public void releasePlayer() {
        ClSdkLog.logDebug(TAG, "releasePlayer start");
        // The retry message is removed first, so a released controller is not rebuilt later by the
        // handler.
        if (retryHandler != null && retryHandler.hasMessages(MSG_RETRY_PLAY)) {
            retryHandler.removeMessages(MSG_RETRY_PLAY);
            ClSdkLog.logDebug(TAG, "RETRY, release player, remove msg：MSG_RETRY_PLAY");
        }
        if (player != null) {
            player.stop();
        }
        if (player != null) {
            player.setPlayerDelegate(null);
        }
        player = null;
        // Any later getCurrentTime or createPlayer treats the state as live until a prepare or
        // seek sets the start time again.
        mStartTime = 0;
        if (dataSource != null) {
            // The source is notified even when there was no player to release.
            dataSource.onPlayerReleased();
        }
        ClSdkLog.logDebug(TAG, "releasePlayer end");
    }

    @Override
    public void toggleHardwareMode() {
        // Flipping the flag changes shouldUseTextureView, so the view is dropped and rebuilt as
        // the other kind. The player is bound to the new view when that view's surfaceCreated
        // fires.
        hardwareMode = !hardwareMode;
        ClSdkLog.logDebug(TAG, "switch to Hardware " + hardwareMode);

        if (surfaceView != null) {
            if (surfaceView instanceof ScaleSurfaceView) {
                ((ScaleSurfaceView) surfaceView).release();
            }
            if (viewCallback != null) {
                viewCallback.onRenderViewReleased(surfaceView);
            }
            surfaceView = null;
        }
        initRenderView(context);
    }

    @Override
    public void resetView() {
        // Rebuilds the view the same way as toggleHardwareMode but keeps the current mode.
        ClSdkLog.logDebug(TAG, "resetView for reuse, isHardwareMode:" + hardwareMode);

        if (surfaceView != null) {
            if (surfaceView instanceof ScaleSurfaceView) {
                ((ScaleSurfaceView) surfaceView).release();
            }
            if (viewCallback != null) {
                viewCallback.onRenderViewReleased(surfaceView);
            }
            surfaceView = null;
        }
        initRenderView(context);
    }

    @Override
    public PlaybackType getPlaybackType() {
        return playbackType;
    }

    @Override
    public void initRenderView(Context context) {
        // Reads the source, so it throws if setDataSource has not run. A new view is created only
        // when none exists; otherwise the existing holder is configured again.
        boolean useVideoView = shouldUseTextureView();
        ClSdkLog.logError(TAG, String.format("Init render view, surfaceView=[%s],useVideoView=[%s],is fisheye=[%s]", surfaceView, useVideoView, dataSource.isFishEye()));
        if (this.surfaceView == null) {
            if (useVideoView) {
                surfaceView = new ScaleSurfaceView(this.context);
                ((ScaleSurfaceView) surfaceView).setRenderCallback(this);
            } else {
                surfaceView = new SurfaceView(this.context);
            }
        }

        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setSizeFromLayout();
        if (Build.VERSION.SDK_INT < 14) {
            holder.setFormat(PixelFormat.RGBA_8888);
            holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        } else {
            holder.setFormat(PixelFormat.YCbCr_420_SP);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        if (viewCallback != null) {
            viewCallback.onRenderViewCreated(surfaceView);
        }
    }

    @Override
    public CLXBasePlayer getPlayer() {
        return player;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ClSdkLog.logError(TAG, String.format("surfaceCreated, player=[%s],surface isValid=[%s],isPrepared=[%s]", player, surfaceView != null && surfaceView.getHolder().getSurface().isValid(), player != null && player.isPrepared()));
        // Binding happens only when the player is prepared and the surface is valid; otherwise
        // surfaceChanged can bind later.
        if (player != null && player.isPrepared() && surfaceView != null && surfaceView.getHolder().getSurface().isValid()) {
            ClSdkLog.logInfo(TAG, String.format("setSurface %s, when surfaceCreated", holder));
            //here use surface control the whole decode flow ,bind the surface to Video Player
            if (shouldUseTextureView()) {
                //for ScaleSurfaceView , bind surfaceTexure to Decoder
                bindSurfaceTexture("surfaceCreated");
            } else {
                player.setDisplay(holder);
            }
            int status = player.getCLXPlayerStatus();
            ClSdkLog.logDebug(TAG, String.format("surfaceCreated, player status = [%s]", status));
            // Only status 6 triggers a start on surface creation.
            if (status == 6) {
                player.start();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        ClSdkLog.logError(TAG, String.format("surfaceChanged, width = [%s], height = [%s], holder=[%s], isPrepared=[%s]", width, height, holder, player != null && player.isPrepared()));
        if (player != null && player.isPrepared()) {
            // A holder other than the current view's is rebound; for the current holder only the
            // display rect is resized to the full width and height.
            if (holder != surfaceView.getHolder()) {
                ClSdkLog.logInfo(TAG, String.format("setSurface %s, when surfaceChanged", holder));
                //here use surface control the whole decode flow ,bind the surface to Video Player
                if (shouldUseTextureView()) {
                    bindSurfaceTexture("surfaceChanged");
                } else {
                    player.setDisplay(holder);
                }
            } else {
                player.setDisplayRect(0, 0, width, height);
            }
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ClSdkLog.logError(TAG, String.format("surfaceDestroyed, holder=[%s]", holder));
        if (null != player) {
            // The player's display is set to null whenever the view's surface is destroyed.
            player.setDisplay(null);
        }
    }

    private boolean shouldUseTextureView() {
        // Fisheye sources, software mode and SDK levels below 14 all fall back to a plain
        // SurfaceView.
        return !this.dataSource.isFishEye() && hardwareMode && (Build.VERSION.SDK_INT >= 14);
    }

    private void bindSurfaceTexture(String str) {
        // The cast holds only when the view was built as a ScaleSurfaceView, that is, when
        // shouldUseTextureView was true in initRenderView. Each call wraps the texture in a new
        // Surface.
        SurfaceTexture surfaceTexture = ((ScaleSurfaceView) surfaceView).getSurfaceTexture();
        surfaceTexture.setOnFrameAvailableListener(this);
        Surface surface = new Surface(surfaceTexture);
        ClSdkLog.logDebug(TAG, String.format("setCommonVideoView on:%s,surface:%s", str, surface));
        player.setSurface(surface);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Every frame from the bound SurfaceTexture triggers a render request on the
        // ScaleSurfaceView.
        if (shouldUseTextureView()) {
            if (null != surfaceView) {
                ((ScaleSurfaceView) surfaceView).requestRender();
            }
        }
    }

    @Override
    public void notifyPlayerEvent(int code) {
        // Goes straight to mListener as info type 15 with the code as extra data, bypassing
        // innerListener.
        if (mListener != null)
            this.mListener.onPlayerInfo(15, code);
    }
}
