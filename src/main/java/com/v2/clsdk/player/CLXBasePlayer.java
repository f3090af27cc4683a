/*
 * Wraps a native camera media player in a lifecycle state machine and reports progress to a
 * PlayerListener. The constructor marks the player PREPARING, runs the subclass setUp hook, then
 * calls configure. configure pushes config flags, the data source, the surface and a request id
 * into the native player and starts asynchronous preparation. Native callbacks arrive through
 * onPlayerMessage, which dispatches by message code to private handlers that update the shared
 * state field and notify the listener. Most getters and control calls check isPrepared first and
 * return zero, null or false otherwise. Zoom and scale calls go to the ScaleSurfaceView in
 * hardware mode and to native config values in software mode.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;

import com.pelderex.MediaPlayer.CMMFCameraPlayer;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.symelin.matrix.ScaleSurfaceView;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.LibraryLoader;
import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.model.CLGPAVFluencyMessage;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class CLXBasePlayer extends CMMFCameraPlayer
        implements CMMFMediaPlayer.OnPlayerMessageListener, PlayerControl {

    /**
     * States form an ordered sequence. isPrepared treats every value from STATE_PREPARED (5)
     * upward as prepared, and stop acts on anything above STATE_STOPPING (1), so inserting or
     * reordering a constant changes both checks.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_STOPPING = STATE_STOPPED + 1;
    public static final int STATE_ERROR = STATE_STOPPING + 1;
    public static final int STATE_PREPARING = STATE_ERROR + 1;
    public static final int STATE_PREPARING_TO_START = STATE_PREPARING + 1;
    public static final int STATE_PREPARED = STATE_PREPARING_TO_START + 1;
    public static final int STATE_PREPARED_TO_START = STATE_PREPARED + 1;
    public static final int STATE_BUFFERING_START = STATE_PREPARED_TO_START + 1;
    public static final int STATE_BUFFERING_END = STATE_BUFFERING_START + 1;
    public static final int STATE_PLAYING = STATE_BUFFERING_END + 1;
    public static final int STATE_PAUSED = STATE_PLAYING + 1;
    public static final int STATE_COMPLETED = STATE_PAUSED + 1;
    /**
     * MESSAGE_ values continue the same numbering but are sent through onPlayerInfo via
     * notifyPlayMessage. They are never stored in state.
     */
    public static final int MESSAGE_TIMELINE_NEAR_END = STATE_COMPLETED + 1;
    public static final int MESSAGE_AUTOCRUISE_STATE = MESSAGE_TIMELINE_NEAR_END + 1;//13
    public static final int MESSAGE_VCODEC_UNSUPPORTED = MESSAGE_AUTOCRUISE_STATE + 1;
    public static final int MESSAGE_REACHED_EDGE = MESSAGE_VCODEC_UNSUPPORTED + 1;
    /**
     * Codes passed to onError when the native start, stop, pause or seek throws
     * IllegalStateException. The listener receives them through onStatusChanged together with
     * STATE_ERROR.
     */
    public static final int MEDIA_ERROR_START_EXCEPTION = 300001;
    public static final int MEDIA_ERROR_STOP_EXCEPTION = 300002;
    public static final int MEDIA_ERROR_PAUSE_EXCEPTION = 300003;
    public static final int MEDIA_ERROR_SEEK_EXCEPTION = 300004;

    protected SurfaceView surfaceView;
    protected PlayerListener playerListener;
    protected PlayerConfig playerConfig;
    /**
     * Written by the control methods and the native callbacks. The buffering states are only
     * reported to the listener and never stored here, so isPrepared is unaffected by buffering.
     */
    private int state = STATE_STOPPED;
    private int errorCode = -1;
    /**
     * Last percent delivered by onBufferingUpdate. It stays 0 until the first update arrives.
     */
    private int bufferPercent = 0;
    private float volume = 1f;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    private boolean hardwareMode = true;
    /**
     * Mirrors the last speed accepted by setPlaybackSpeed for getCurrentRate. seekTo sets it back
     * to 1.
     */
    private double playbackRate = 1;
    private ByteBuffer fishEyeBuffer;
    private int fishEyeBufferSize;
    /**
     * Request id from the config, or a generated one when the config's id is empty. It is passed
     * to the native player, attached to uploaded data-collection events and handed to
     * onMediaError.
     */
    private String reqId;

    public CLXBasePlayer(Context context, SurfaceView surfaceView,
                            boolean hardwareMode, SurfaceTexture.OnFrameAvailableListener listener,
                            PlayerConfig dataSource, PlayerListener playerListener,
                            String url, long[] timelineArr, ByteBuffer fishEyeBuffer,
                            int fishEyeBufferSize, PlaybackOptions playbackOptions) {
        super();
        // Starting in PREPARING lets a start() issued before onPrepared be deferred as
        // PREPARING_TO_START rather than reaching the native player early.
        state = STATE_PREPARING;
        notifyState(state);
        this.surfaceView = surfaceView;
        this.playerListener = playerListener;
        this.playerConfig = dataSource;
        this.frameListener = listener;
        this.hardwareMode = hardwareMode;
        this.fishEyeBuffer = fishEyeBuffer;
        this.fishEyeBufferSize = fishEyeBufferSize;
        ClSdkLog.logInfo("CLXPlayer", "create player:" + hashCode() + ",url:" + url);
        // The subclass hook runs before any native configuration or prepareAsync.
        setUp();
        try {
            configure(context, playerConfig, timelineArr,
                    url, playbackOptions);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from configure, including IOException, leaves the player in
            // STATE_ERROR instead of propagating out of the constructor.
            state = STATE_ERROR;
            notifyState(state);
        }
    }



    protected void configure(Context context, PlayerConfig playerConfig, long[] timelineArr,
                             String url, PlaybackOptions playbackOptions) throws IOException {
        // Registered first so that every later native callback, including the prepare result, is
        // routed to onPlayerMessage.
        setOnPlayerMessageListener(this);
        setLogLevel(playerConfig.getPlayerLogLevel());
        setConfigFile(context, playerConfig.getInitFilePath());

        setBenchmark(0x00000002);

        // reset runs after the log level and config file are set but before the buffers, config
        // values and data source, which therefore apply to a fresh player.
        reset();
        // The fish-eye YUV buffer is handed over only when it is non-null and has a non-zero size.
        if ((fishEyeBuffer != null) && (fishEyeBufferSize != 0)) {
            setFEYUVBuffer(fishEyeBuffer, fishEyeBufferSize, 0);
        }

        setConfig(16777246, 15);
        if (playerConfig.isAccurateSeek()) {
            setConfig(83886327, 1);
        }

        PlaybackOptions options = playbackOptions;
        if (options != null && options.getEnabled()) {
            setConfig(83886240, 1);
        }

        // Mode, cruise velocity and the audio-only, preload and loop flags are pushed only for
        // fish-eye sources. The recording flag on the next statement is set for every source.
        if (this.playerConfig.isFishEye()) {
            setFEMode(this.playerConfig.getFishEyeMode());
            setFECuriseModeVelocity(this.playerConfig.isMuted(),
                    this.playerConfig.getCruiseVelocity());
            setConfig(150995005,
                    this.playerConfig.isAudioOnly() ? 1 : 0);
            setConfig(150995007,
                    this.playerConfig.isPreload() ? 1 : 0);
            setConfig(150995006,
                    this.playerConfig.isLoopPlay() ? 1 : 0);
        }
        setConfig(150995018, this.playerConfig.isRecording() ? 1 : 0);

        // The data-collection listener is registered only when collection is enabled, so uploads
        // and onMediaError calls happen only in that case.
        if (playerConfig.isDataCollectionEnabled()) {
            setConfig(69, 1);
            setOnDataCollectionListener(dataCollectionListener);
        }

        setTimelineList(timelineArr);
        ClSdkLog.logError("CLXPlayer", "CLXPlayer setTimelineList timelineArr is "
                + timelineArr[0] + ", " + timelineArr[1] + ", " + timelineArr[2]);

        // A non-zero mux handle is appended to the URL. For example, url "u" with handle 5 becomes
        // "u;muxhandle=5".
        String finUrl = playerConfig.getMuxHandle() != 0 ?
                url + ";muxhandle=" + playerConfig.getMuxHandle() : url;
        enableStatisticInfo(true);
        setDataSource(finUrl, playerConfig.getHeaders());
        setAudioStreamType(AudioManager.STREAM_MUSIC);

        setVolume(playerConfig.getVolumeVal());

        // Hardware mode renders through the view's SurfaceTexture before prepare. Software mode
        // gets its display attached in onPrepared.
        setHardwareMode(hardwareMode);
        if (!hardwareMode) {
            setConfig(150994978, 1);
        } else {
            setConfig(150994978, 0);
        }

        setASMEOptions(0, 0, 1000, 30);
        reqId = this.playerConfig.getReqId();
        // An empty or null configured id is replaced by a generated one, so setRequestId always
        // receives a value.
        if (TextUtils.isEmpty(reqId)) {
            reqId = ProtoLogManager.generateRequestId();
        }
        ClSdkLog.logError("CLXPlayer", String.format("getReqId, request id = %s", reqId));
        setRequestId(reqId);

        // In hardware mode the surface must be set before prepareAsync. Without a view, no surface
        // is set here.
        if ((surfaceView != null) && hardwareMode) {
            ClSdkLog.logInfo("CLXPlayer", String.format("use hardware setSurface %s, before prepare async", surfaceView.getHolder()));
            setCommonVideoView("beforePrepared");
        }


        // Preparation completes asynchronously. The result arrives as message 1 and is handled by
        // onPrepared.
        prepareAsync();
    }

    /**
     * Replaces the listener that receives later state, info, frame and media-error callbacks.
     */
    public void setPlayerDelegate(PlayerListener playerListener) {
        ClSdkLog.logInfo("CLXPlayer", "release player:" + this.hashCode());
        this.playerListener = playerListener;
    }

    @Override
    public void setVolume(float volume) {
        // The same value is applied to both channels, and the value is cached for getVolume.
        super.setVolume(volume, volume);
        this.volume = volume;
    }

    public int getCLXPlayerStatus() {
        return state;
    }

    @Override
    public boolean isPrepared() {
        return (state >= STATE_PREPARED);
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public float getVolume() {
        return volume;
    }


    @Override
    public void setFishEyeCruiseStatus(boolean status, float velocity) {
        setFECuriseModeVelocity(status, velocity);
    }

    @Override
    public void setFishEyeMode(int mode) {
        setFEMode(mode);
    }

    @Override
    public void start() {
        ClSdkLog.logDebug("CLXPlayer", String.format("start player, current state=[%s], player=[%s]", state, this));
        // A paused player resumes immediately. A player still preparing only records the request,
        // and onPrepared starts it later. Any other state calls the native start directly; the
        // state moves to PLAYING only when onInfo receives info 900.
        if (isPaused()) {
            super.start();
            state = STATE_PLAYING;
        } else if (state == STATE_PREPARING) {
            state = STATE_PREPARING_TO_START;
        } else {
            try {
                super.start();
            } catch (IllegalStateException e) {
                onError(this, MEDIA_ERROR_START_EXCEPTION, 0);
                ClSdkLog.logError("CLXPlayer", String.format("start player exception e = %s", e.getMessage()));
            }
        }
    }

    @Override
    public void pause() {
        ClSdkLog.logDebug("CLXPlayer", String.format("Pause player=[%s]", this));
        // Pausing is allowed only from PLAYING. Any other state just logs and leaves the state
        // unchanged.
        if (isPlaying()) {
            try {
                super.pause();
                state = STATE_PAUSED;
                notifyState(state);
            } catch (IllegalStateException e) {
                onError(this, MEDIA_ERROR_PAUSE_EXCEPTION, 0);
                ClSdkLog.logError("CLXPlayer", String.format("pause player exception e = %s", e.getMessage()));
            }
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("Pause Player failed, current state=[%s], player=[%s]", state, this));
        }
    }


    @Override
    public void seekTo(int msec) {
        // Seeking requires a prepared state. The cached rate returns to 1 whether or not the seek
        // succeeds.
        if (isPrepared()) {
            playbackRate = 1;
            try {
                super.seekTo(msec);
            } catch (IllegalStateException e) {
                onError(this, MEDIA_ERROR_SEEK_EXCEPTION, 0);
                ClSdkLog.logError("CLXPlayer", String.format("seekTo player exception e = %s", e.getMessage()));
            }
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("Player seekTo failed, current state=[%s], player=[%s]", state, this));
        }
    }

    public abstract void seek(int mode);

    @Override
    public void stop() {
        ClSdkLog.logDebug("CLXPlayer", String.format("stop, currentState=[%s], player=[%s]", state, this));
        // Any state above STOPPING is stopped, including ERROR and PREPARING. Repeated calls are
        // ignored once STOPPING is set. The display is detached first, and STOPPED is reached only
        // when the native player reports message 8 to onStopped.
        if (state > STATE_STOPPING) {
            state = STATE_STOPPING;
            setDisplay(null);
            try {
                super.stop();
            } catch (IllegalStateException e) {
                onError(this, MEDIA_ERROR_STOP_EXCEPTION, 0);
                ClSdkLog.logError("CLXPlayer", String.format("stop player exception e = %s", e.getMessage()));
            }
        }
    }

    public double getCurrentRate() {
        return playbackRate;
    }

    @Override
    public boolean setPlaybackSpeed(double speed) {
        ClSdkLog.logDebug("CLXPlayer", String.format("setPlayBackSpeed, rate=[%s], player=[%s]", speed, this));
        // Before preparation the speed is neither sent nor cached, and false is returned.
        if (isPrepared()) {
            playbackRate = speed;
            return super.setPlaybackSpeed(speed);
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("setPlayBackSpeed failed, player is not prepared, current state=[%s], player=[%s]", state, this));
            return false;
        }
    }

    @Override
    public boolean setExternalData(byte[] buffer, int size) {
        if (isPrepared()) {
            return super.setExternalData(buffer, size);
        }
        return false;
    }

    @Override
    public void updateTimelineURL(String url) {
        ClSdkLog.logError("CLXPlayer", String.format("Update timeline url=[%s],current state=[%s], player=[%s]", url, state, this));
        if (isPrepared()) {
            super.updateTimelineURL(url);
        }
    }

    @Override
    public Bitmap captureFrame() {
        if (isPrepared()) {
            return super.captureFrame(true);
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("captureFrame failed, player is not prepared, state=[%s], player=[%s]", state, this));
            return null;
        }
    }

    @Override
    public void getAspectRatio(int[] aspectRatio) {
        // The array must hold at least two entries. It is preset to 16:9, and the native code
        // selects the ratio; for example, code 3 yields {100, 221}, and unknown codes keep 16:9.
        aspectRatio[0] = 16;
        aspectRatio[1] = 9;
        switch (super.getAspectRatio()) {
            case 1: // 4:3
                aspectRatio[0] = 4;
                aspectRatio[1] = 3;
                break;
            case 2: // 16:9
                aspectRatio[0] = 16;
                aspectRatio[1] = 9;
                break;
            case 3: // 100:221
                aspectRatio[0] = 100;
                aspectRatio[1] = 221;
                break;
            default:
                aspectRatio[0] = 16;
                aspectRatio[1] = 9;
                break;
        }
    }

    @Override
    public long getAudioOutputPointer() {
        // Returns 0 when the player is not prepared or when reading the native value throws.
        if (isPrepared()) {
            try {
                long[] ptr = new long[1];
                super.getConfigLong(8388624, ptr);
                return ptr[0];
            } catch (Exception e) {
                return 0;
            }
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("getAudioOutputPointer failed, player is not prepared, state=[%s], player=[%s]", state, this));
            return 0;
        }
    }

    /**
     * Hook for subclasses, called from the constructor before configure runs.
     */
    public abstract void setUp();

    @Override
    public void enableStatisticInfo(boolean enable) {
        super.setConfig(83886326, enable ? 1 : 0);
    }

    /**
     * Returns the native value only once prepared, and 0 otherwise.
     */
    @Override
    public int getDownloadBitrate() {
        if (isPrepared()) {
            int[] rate = new int[1];
            super.getConfig(-2147483628, rate);
            return rate[0];
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("getDownloadBitrate failed, player is not prepared, state=[%s], player=[%s]", state, this));
            return 0;
        }
    }

    @Override
    public int getDuration() {
        if (isPrepared()) {
            return super.getDuration();
        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (isPrepared()) {
            return super.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getPlayFPS() {
        if (isPrepared()) {
            int[] fps = new int[1];
            super.getConfig(-2147483627, fps);
            return fps[0];
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("getPlayFPS failed, player is not prepared, state=[%s], player=[%s]", state, this));
            return 0;
        }
    }

    /**
     * Returns the raw state field, the same value as getCLXPlayerStatus.
     */
    @Override
    public int getPlayStatus() {
        return state;
    }

    @Override
    public int getDisplayZoom() {
        if (isPrepared()) {
            // Hardware mode reports the view's scale times 100, so 1.5 gives 150, and 100 when
            // there is no view. Software mode reads the native zoom value directly.
            if (hardwareMode) {
                if (surfaceView != null) {
                    return (int) (100 * ((ScaleSurfaceView) surfaceView).getScale());
                } else {
                    return 100;
                }
            } else {
                int[] retVal = new int[1];
                getConfig(150995017, retVal);
                return retVal[0];
            }
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("getDisplayZoom failed, player is not prepared, state = [%s]", state));
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        if (isPrepared()) {
            return super.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (isPrepared()) {
            return super.getVideoHeight();
        }
        return 0;
    }

    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public void onPlayerMessage(CMMFMediaPlayer mp, int what, int arg1, int arg2) {
        ClSdkLog.logInfo("CLXPlayer", "onPlayerMessage player:" + this.hashCode() + ",what:" + what);
        // Native message codes map to handlers. Codes without a case are ignored silently.
        switch (what) {
            case 1:
                onPrepared(mp);
                break;

            case 2:
                onCompletion(mp);
                break;

            case 3:
                onBufferingUpdate(mp, arg1);
                break;

            case 5:
                onVideoSizeChanged(mp, arg1, arg2);
                break;

            case 8:
                onStopped(mp);
                break;

            case 100:
                onError(mp, arg1, arg2);
                break;

            case 200:
                onInfo(mp, arg1, arg2);
                break;
            case 1000:
                onMessage(mp, arg1, arg2);
                break;
            default:
                break;
        }
    }


    @Override
    public void setOnPlayerMessageListener(CMMFMediaPlayer.OnPlayerMessageListener listener) {
        super.setOnPlayerMessageListener(listener);
    }

    @Override
    public void setMP4MuxHandle(long handle) {
        if (isPrepared()) {
            super.setMP4MuxHandle(handle);
        }
    }

    private void notifyState(int newState) {
        notifyPlayState(newState, -1);
    }

    private void notifyPlayState(int newState, int error) {
        ClSdkLog.logError("CLXPlayer", String.format("onPlayStateChanged, state=[%s], code=[%s], player=[%s]", newState, error, this));
        if (null != playerListener) {
            playerListener.onStatusChanged(newState, error);
        }
    }

    private void notifyPlayMessage(int message, int argument) {
        ClSdkLog.logError("CLXPlayer", String.format("onPlayMessage, code=[%s], extra=[%s], player=[%s]", message, argument, this));
        if (null != playerListener) {
            playerListener.onPlayerInfo(message, argument);
        }
    }

    private void onPrepared(CMMFMediaPlayer mp) {
        ClSdkLog.logError("CLXPlayer", String.format("onPrepared, player=[%s]", this));
        // A start requested during preparation turns into PREPARED_TO_START, and the start() call
        // at the end of this method then reaches the native start.
        if (state == STATE_PREPARING_TO_START) {
            state = STATE_PREPARED_TO_START;
        } else {
            state = STATE_PREPARED;
        }

        notifyState(state);

        // Software mode attaches the display only now, and only if the view's surface is already
        // valid.
        if ((surfaceView != null) && surfaceView.getHolder().getSurface().isValid() && !hardwareMode) {
            ClSdkLog.logInfo("CLXPlayer", String.format("use software setSurface %s, when prepared", surfaceView.getHolder()));
            setDisplay(surfaceView.getHolder());
        }

        if (state == STATE_PREPARED_TO_START) {
            this.start();
        }
    }

    private void onCompletion(CMMFMediaPlayer mp) {
        ClSdkLog.logError("CLXPlayer", String.format("onCompletion, player=[%s]", this));
        state = STATE_COMPLETED;
        notifyState(state);
    }

    private void onError(CMMFMediaPlayer mp, int code, int msg) {
        ClSdkLog.logError("CLXPlayer", String.format("onError, error code=[%s], player=[%s]", code, this));
        // Every error, native or from a failed control call, sets ERROR and passes the code to the
        // listener. The msg argument is only received and not used.
        state = STATE_ERROR;
        notifyPlayState(state, code);
    }

    private void onInfo(CMMFMediaPlayer mp, int what, int extra) {
        ClSdkLog.logError("CLXPlayer", String.format("onInfo, info=[%s], player=[%s]", what, this));
        // Buffering start and end are reported without changing state. Only info 900 moves the
        // state to PLAYING.
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            notifyState(STATE_BUFFERING_START);
        } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            notifyState(STATE_BUFFERING_END);
        } else if (900 == what) {
            state = STATE_PLAYING;
            notifyState(state);
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("onInfo, info is undefined=[%s], player=[%s]", what, this));
        }
    }

    private void onVideoSizeChanged(CMMFMediaPlayer mp, int width, int height) {
        ClSdkLog.logError("CLXPlayer", String.format("onVideoSizeChanged, width=[%s], height=[%s], player=[%s]", width, height, this));

        // The view is resized only in hardware mode and only for non-zero dimensions. The listener
        // is told about every size, including zeros.
        if (width != 0 && height != 0) {
            if (hardwareMode) {
                if (surfaceView != null) {
                    ((ScaleSurfaceView) surfaceView).setVideoSize(width, height);
                }
            }
        }

        if (playerListener != null) {
            playerListener.onFrameInfo(this, width, height);
        } else {
            ClSdkLog.logError("CLXPlayer", "onVideoSizeChanged, but mPlayerController is null");
        }
    }

    private void onMessage(CMMFMediaPlayer mp, int messageInfo, int extra) {
        ClSdkLog.logError("CLXPlayer", String.format("onMessage, messageInfo=[%s], extra=[%s], player=[%s]", messageInfo, extra, this));
        // Checks run in order, so an earlier messageInfo match wins over later extra-based checks.
        // For example, messageInfo 32780 with extra 83886189 reports BUFFERING_START, not the
        // autocruise message. The first three codes put the player in ERROR with messageInfo as
        // the error code.
        if (messageInfo == 12897) {
            state = STATE_ERROR;
            notifyPlayState(state, messageInfo);
        } else if (messageInfo == 12898) {
            state = STATE_ERROR;
            notifyPlayState(state, messageInfo);
        } else if (messageInfo == -29) {
            state = STATE_ERROR;
            notifyPlayState(state, messageInfo);
        } else if (messageInfo == 32780) {
            notifyState(STATE_BUFFERING_START);
        } else if (messageInfo == 32781) {
            notifyState(STATE_BUFFERING_END);
        } else if (messageInfo == 32793) {
            notifyPlayMessage(MESSAGE_TIMELINE_NEAR_END, -1);
        } else if (extra == 83886189) {
            notifyPlayMessage(MESSAGE_AUTOCRUISE_STATE, messageInfo);
        } else if (extra == 259 &&
                (messageInfo == 32794 ||
                        messageInfo == 32771 ||
                        messageInfo == 20491
                )
        ) {
            notifyPlayMessage(MESSAGE_VCODEC_UNSUPPORTED, -1);
        } else if (extra == 83886190) {
            notifyPlayMessage(MESSAGE_REACHED_EDGE, messageInfo);
        }
    }

    private void onBufferingUpdate(CMMFMediaPlayer mp, int percent) {
        // Stores the percent for getBufferPercentage. The listener is not notified.
        bufferPercent = percent;
        ClSdkLog.logError("CLXPlayer", String.format("onBufferingUpdate, percent=[%s], player=[%s]",
                bufferPercent, this));
    }

    private void onStopped(CMMFMediaPlayer mp) {
        ClSdkLog.logError("CLXPlayer", String.format("onStopped, player=[%s]", this));
        // The final step of stop, which also releases the native player that sent the message.
        state = STATE_STOPPED;
        notifyState(state);
        if (mp != null) {
            mp.release();
        }
    }

    private void setCommonVideoView(String logTag) {
        // The view must be a ScaleSurfaceView. The frame listener is attached to its texture, and
        // a new Surface wrapping that texture becomes the output.
        SurfaceTexture surfaceTexture = ((ScaleSurfaceView) surfaceView).getSurfaceTexture();
        surfaceTexture.setOnFrameAvailableListener(this.frameListener);
        Surface surface = new Surface(surfaceTexture);
        ClSdkLog.logDebug("CLXPlayer", String.format("setCommonVideoView on:%s,surface:%s", logTag, surface));
        setSurface(surface);
    }

    /**
     * The first string argument is ignored. The second is uploaded as a log event and also
     * forwarded to the listener together with the request id.
     */
    private CMMFMediaPlayer.OnPlayerDataCollectionListener dataCollectionListener = new CMMFMediaPlayer.OnPlayerDataCollectionListener() {
        @Override
        public void onPlayerDataCollection(CMMFMediaPlayer cmmfMediaPlayer, String s, String s1) {

            uploadPlayerLog(s1);

            if (playerListener != null) {
                playerListener.onMediaError(cmmfMediaPlayer, reqId, s1);
            }

        }
    };

    private void uploadPlayerLog(String data) {
        ClSdkLog.logDebug("CLXPlayer", String.format("uploadPlayerLog, reqId = %s, data = %s,", reqId, data));

        // The event created for id "70004" is cast to CLGPAVFluencyMessage, then sent with the
        // same id and the player's request id.
        CLGPAVFluencyMessage message = (CLGPAVFluencyMessage) CLGPManager
                .getInstance()
                .newEventMsg("70004");

        message.setType(100);
        message.setMsg(data);
        CLGPManager.getInstance().onEvent("70004", message, reqId);
    }

    @Override
    public void setScaleRation(float scaleRation) {
        // The inverse of getDisplayZoom. Software mode stores the ratio times 100, truncated, so
        // 1.234 becomes 123. Unprepared calls only log.
        if (isPrepared()) {
            if (hardwareMode) {
                if (surfaceView != null) {
                    ((ScaleSurfaceView) surfaceView).setScale(scaleRation);
                }
            } else {
                setConfig(150995017,
                        (int) (scaleRation * 100));
            }
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("setScaleRation failed, player is not prepared, state = [%s]", state));
        }
    }

    /**
     * Hardware mode forwards the mode to the view, and software mode writes it to native config.
     * Unprepared calls only log.
     */
    public void setScaleMode(int mode) {
        if (isPrepared()) {
            if (hardwareMode) {
                if (surfaceView != null) {
                    ((ScaleSurfaceView) surfaceView).setScaleMode(mode);
                }
            } else {
                setConfig(150995022, mode);
            }
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("setScaleMode failed, player is not prepared, state = [%s]", state));
        }
    }

    @Override
    public boolean setMaxScale(float scale) {
        // Returns false when the player is not prepared, or when it is in hardware mode with no
        // view. Software mode sends the scale times 100 to native config.
        if (isPrepared()) {
            if (!hardwareMode) {
                return setConfig(150995020, (int) (scale * 100));
            } else {
                if (surfaceView != null) {
                    return ((ScaleSurfaceView) surfaceView).setMaxScale(scale);
                }
            }
        } else {
            ClSdkLog.logError("CLXPlayer", String.format("setMaxScale failed, player is not prepared, state = [%s]", state));
        }
        return false;
    }


    static {
        // Loads the native libraries in the listed order during class initialization, before any
        // instance can make native calls.
        LibraryLoader.loadLibrary("mv3_platform");
        LibraryLoader.loadLibrary("mv3_common");
        LibraryLoader.loadLibrary("crypto.so");
        LibraryLoader.loadLibrary("c++_shared");
        LibraryLoader.loadLibrary("protobuf");
        LibraryLoader.loadLibrary("ssl.so");
        LibraryLoader.loadLibrary("audiobuffer");
        LibraryLoader.loadLibrary("tcpbuffer");
        LibraryLoader.loadLibrary("mv3_sourceparser");
        LibraryLoader.loadLibrary("mv3_mpplat");
        LibraryLoader.loadLibrary("mv3_playerbase");
        LibraryLoader.loadLibrary("mv3_rtplayer");
        LibraryLoader.loadLibrary("mv3_playerutils");
        LibraryLoader.loadLibrary("OKHttpNative");
        // The JNI library variant is chosen by platform API level.
        if (Build.VERSION.SDK_INT >= 14) {
            LibraryLoader.loadLibrary("mv3_jni_4.0");
        } else {
            LibraryLoader.loadLibrary("mv3_jni");
        }
    }
}
