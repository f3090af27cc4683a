/*
 * Hosts a player's render SurfaceView and acts as both the DataSource and the RenderViewCallback
 * of a player controller that is created lazily. initCamera has to run before any playback call,
 * because it builds the CameraInfoAdapter that session opening, channel selection and
 * getLiveChannel use. When the controller calls updateTimeline, the view opens a stream session
 * and attaches streamCallback. Type-15 notifications on that callback update baseTime and
 * p2pConnType, which computePlayerLiveTime and getStreamChannel then read. Single-finger and
 * two-finger touches become tap, scroll, fling and pinch calls on the controller, and
 * onPlayerReleased disconnects the session and detaches the callback.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.symelin.matrix.ScaleSurfaceView;
import com.stream.session.CameraManager;
import com.stream.session.RelayManager;
import com.e.a.camera.CameraSessionApi;
import com.e.a.tcpsession.LogonSessionFactory;
import com.e.a.tcpsession.SessionRouter;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.RegionInfo;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.PathUtils;
import com.v2.clsdk.core.util.RequestInfo;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.model.CameraInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CLXPlayerView extends FrameLayout implements PlayerController.RenderViewCallback, DataSource {

    /**
     * Receives every event that reaches dispatchTouchEvent before normal dispatch, including
     * events that arrive while touch handling is disabled.
     */
    private DispatchTouchListener dispatchTouchListener;
    /**
     * Stays null until getPlayerController first runs, so touch and fish-eye calls made before
     * that point are dropped by their null checks.
     */
    private CLXPlayerContract playerController;

    /**
     * 相机信息
     */
    private CameraInfo cameraInfo;

    /**
     * 会话管理器
     */
    private CameraInfoAdapter sessionManager;

    /**
     * 流相关会话
     */
    private CameraSessionApi streamSession;

    /**
     * 外部渲染容器
     */
    private SurfaceView surfaceView;

    /**
     * 回放时间基准，由流通知中的 basetime 更新
     */
    private long baseTime;

    /**
     * 播放时是否使用硬解(true=硬解码)
     * 默认使用硬解码
     */
    private boolean autoPlay = true;
    /**
     * Set by initCamera and returned unchanged by isFishEye.
     */
    private boolean playbackEnabled;
    /**
     * 1:new p2p
     * 2:new http return
     */
    private int p2pConnType = -1;
    /**
     * Defaults to 1. It is kept so that getFishEyeMode can report it to a controller created
     * later, and setFishEyeMode also pushes it to a controller that already exists.
     */
    private int fishEyeMode = 1;

    /**
     * Only message what 0 is used, and the handler has no callback, so delivery does nothing.
     * hasMessages(0) only tells whether less than 250 ms have passed since the last single-finger
     * down without that press being flushed as a tap.
     */
    private Handler handler = new Handler();
    boolean touchEnabled = true;
    /**
     * These coordinates are also overwritten on every single-finger move and when one of two
     * fingers lifts, so scroll events use the previous position as their start point.
     */
    float touchDownX = 0;
    float touchDownY = 0;
    /**
     * Holds the finger spacing at the last applied pinch step. The initial 1 has meaning only
     * after ACTION_POINTER_DOWN replaces it.
     */
    private float pinchDistance = 1.0F;
    private Context context;

    /**
     * Stores the flags later read by isFishEye, isHardwareEnabled and the session calls, and
     * builds a new adapter for cameraInfo. Until this runs, sessionManager is null, updateTimeline
     * returns early and getStreamChannel returns Unknown.
     */
    public void initCamera(boolean playbackEnabled, boolean autoPlay, CameraInfo cameraInfo, boolean liveMode) {
        this.playbackEnabled = playbackEnabled;
        this.autoPlay = autoPlay;
        this.liveMode = liveMode;
        this.cameraInfo = cameraInfo;
        sessionManager = new CameraInfoAdapter(this.cameraInfo);
    }

    /**
     * 播放器状态
     */
    private PlaybackState viewCallback;


    /**
     * 播放器外部数据源
     */
    private PlayerSource innerDataSource;

    /**
     * A copy of the last single-finger ACTION_DOWN. It is replayed as a tap (type 1) when a
     * scroll, fling or second finger interrupts within the 250 ms window.
     */
    private MotionEvent lastTouchEvent;

    private boolean liveMode;

    /**
     * 播放高清、标清、流畅等清晰度
     */
    private int streamType;

    /**
     * Passed into playback URL formatting by getPlayUrl and getTimeshiftUrl.
     */
    private String shareToken;

    public CLXPlayerView(Context context) {
        this(context, null);
    }

    public CLXPlayerView(Context context, AttributeSet attrs) {
        // The gestureListener field initializer runs before this constructor body, so the detector
        // receives a non-null listener.
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(this.context, gestureListener);
    }


    /**
     * 设置播放器状态接口
     */
    public void setPlayerViewCallback(PlaybackState viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void setInnerDataSource(PlayerSource dataSource) {
        this.innerDataSource = dataSource;
    }

    /**
     * Builds the controller once through PlayerProxy with this view as its render callback,
     * registers this view as its data source, and asks it to set up its render view.
     */
    public CLXPlayerContract getPlayerController() {
        if (playerController == null) {
            synchronized (CLXPlayerView.class) {
                if (playerController == null) {
                    playerController = PlayerProxy.createProxy(context, this);
                    playerController.setDataSource(this);
                    playerController.initRenderView(context);
                }
            }
        }

        return playerController;
    }

    private GestureDetector gestureDetector;

    /**
     * onTouchEvent feeds this listener only events with a single pointer.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap is sent as type 3, using the same point for start and end.
            sendTouchEvent(3, e.getX(), e.getY());
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling inside the 250 ms window first flushes the saved press as a tap, so the
            // controller sees the press before the movement.
            if (handler.hasMessages(0) && lastTouchEvent != null) {
                handler.removeMessages(0);
                sendTapEvent(lastTouchEvent);
            }
            if (playerController != null) {
                playerController.updateFETouchMoveVelocity(velocityX, velocityY);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (handler.hasMessages(0) && lastTouchEvent != null) {
                handler.removeMessages(0);
                sendTapEvent(lastTouchEvent);
            }
            // onTouchEvent runs the detector before it updates touchDownX/Y on ACTION_MOVE, so the
            // start is the previous move position. For example, a previous move at (100,50) and a
            // current one at (110,55) send start (100,50) and end (110,55).
            sendTouchMoveEvent(2, touchDownX, touchDownY, e2.getX(), e2.getY());
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    private void addRenderView(SurfaceView renderView) {
        ClSdkLog.logInfo("CLXPlayerView", String.format("addRenderView %s to %s", renderView, this));
        // Index 0 places the surface beneath any other children, filling the view and centered.
        addView(renderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void removeRenderView(SurfaceView renderView) {
        if (renderView != null) {
            removeView(renderView);
        }
    }

    /**
     * Attached to the session adapter in updateTimeline and removed in onPlayerReleased.
     */
    RelayManager.RelayCallback streamCallback = new RelayManager.RelayCallback() {
        /**
         * type 15 的 data 为 json，含 basetime 与 p2ptype
         *
         * @param type 推送通知类型
         * @param data 推送通知参数(json格式)
         */
        @Override
        public void onData(int type, int level, String data, byte[] bytes) {
            ClSdkLog.logDebug("CLXPlayerView", String.format("type = [%s], value = [%s], data = [%s]", type, level, data));
            // Only type 15 with non-empty data is parsed. A missing basetime gives 0, and a
            // missing p2ptype gives -1, the same value as the initial unknown state. A
            // JSONException thrown while parsing is printed before either field changes.
            if (type == 15 && !TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    baseTime = jsonObject.optLong("basetime");
                    p2pConnType = jsonObject.optInt("p2ptype", -1);
                    ClSdkLog.logDebug("CLXPlayerView", String.format("newP2PConnType = [%s]", p2pConnType));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * @param status 语音对讲状态
         */
        @Override
        public void onStatus(String key, int status) {
            ClSdkLog.logDebug("CLXPlayerView", String.format("onAudioTalkStatusChanged， status = [%s]", status));
        }

        @Override
        public void onMessage(String data) {
            ClSdkLog.logDebug("CLXPlayerView", String.format("onCommon， data = [%s]", data));
        }
    };

    public CameraSessionApi getStreamSession() {
        return streamSession;
    }

    @Override
    public void setVisibility(int visibility) {
        // The visibility is mirrored to the render surface first, then applied to this layout.
        if (surfaceView != null) {
            surfaceView.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    /**
     * 返回版本号。
     *
     * @return 返回版本号，例：3.0.0.1
     */
    public static String getPlayerVersion() {
        // A fixed prefix joined directly, with no separator, to the native player's version
        // string.
        return "3.0.8" + ".97" + "-" + "c9d9784" + CMMFMediaPlayer.getVersion();
    }


    @Override
    public void onRenderViewCreated(SurfaceView surfaceView) {
        // The previously held surface is removed before the new one is added, so only one render
        // surface is a child at a time.
        removeRenderView(this.surfaceView);
        addRenderView(surfaceView);
        this.surfaceView = surfaceView;
    }

    @Override
    public void onRenderViewReleased(SurfaceView surfaceView) {
        // Detaches the view but leaves the surfaceView field set, so setVisibility,
        // setTouchEnabled and setVideoDegree still reach that surface.
        removeRenderView(surfaceView);
    }

    @Override
    public String getInitFilePath() {
        // Built by plain concatenation of the files directory and the file name.
        return PathUtils.getFilesDirPath() + "MV3Plugin.ini";
    }

    @Override
    public Map<String, String> getHeaders() {
        return RequestInfo.getFlowHeaders(context);
    }

    @Override
    public int getPlayerLogLevel() {
        return ClSdkLog.getPlayerLevel();
    }

    @Override
    public boolean isHardwareEnabled() {
        // Reports the autoPlay flag, which defaults to true and is overwritten by initCamera.
        return autoPlay;
    }

    @Override
    public long getMuxHandle() {
        // Returns the callback's duration, or 0 when no callback is set.
        if (viewCallback != null) {
            return viewCallback.getDuration();
        }
        return 0;
    }


    /**
     * 鱼眼双画面相关 start
     */

    /**
     * 鱼眼相机模式
     */
    @Override
    public boolean isFishEye() {
        return playbackEnabled;
    }

    /**
     * 鱼眼相机模式
     */
    @Override
    public int getFishEyeMode() {
        return fishEyeMode;
    }

    /**
     * The mode is always stored, and forwarded only when a controller already exists.
     */
    public void setFishEyeMode(int fishEyeMode) {
        this.fishEyeMode = fishEyeMode;
        ClSdkLog.logInfo("CLXPlayerView", "setFishEyeMode:" + fishEyeMode);
        if (playerController != null) {
            playerController.setFishEyeMode(fishEyeMode);
        }
    }

    /**
     * 鱼眼双画面相关 end
     */

    @Override
    public boolean isAccurateSeek() {
        // This and the fixed answers below report constant settings: no accurate seek, data
        // collection on, not recording, not muted, unit cruise velocity and volume, video
        // included, no preload and no loop.
        return false;
    }

    @Override
    public boolean isDataCollectionEnabled() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public float getCruiseVelocity() {
        return 1f;
    }

    @Override
    public float getVolumeVal() {
        return 1f;
    }

    @Override
    public boolean isAudioOnly() {
        return false;
    }

    @Override
    public boolean isPreload() {
        return false;
    }

    @Override
    public boolean isLoopPlay() {
        return false;
    }

    /**
     * For startTime > 0, the result is P2P when playing on a camera that is neither NVR nor GB,
     * RELAY when playing on NVR or GB, and HTTP when not playing or when no callback is set.
     * Otherwise, liveChannel 1 with an adapter gives P2P, and anything else gives RELAY. For
     * example, startTime 0 with liveChannel 2 gives RELAY.
     */
    @Override
    public PlayerController.ChannelType resolveChannelType(long startTime, int liveChannel) {
        PlayerController.ChannelType channelType;
        if (startTime > 0) {
            if (viewCallback != null && viewCallback.isPlaying()) {
                if (!cameraInfo.isNVRDevice() && !cameraInfo.isGBDevice()) {
                    channelType = PlayerController.ChannelType.PLAYER_P2P;
                } else {
                    channelType = PlayerController.ChannelType.PLAYER_RELAY;
                }
            } else {
                channelType = PlayerController.ChannelType.PLAYER_HTTP;
            }
        } else if (sessionManager != null && liveChannel == 1) {
            channelType = PlayerController.ChannelType.PLAYER_P2P;
        } else {
            channelType = PlayerController.ChannelType.PLAYER_RELAY;
        }
        ClSdkLog.logError("CLXPlayerView", String.format("Player type is [%s], startTime is [%s], liveChannel is [%S]", channelType, startTime, liveChannel));
        return channelType;
    }

    /**
     * Records the quality, opens a session, attaches the callback, picks a channel, resets the
     * router's stream id and then notifies the session, in that order.
     */
    @Override
    public void updateTimeline(long startTime, String reqId, int quality) {
        if (sessionManager == null) {
            return;
        }
        streamType = quality;
        boolean hasStartTime = startTime > 0;
        // A null session ends the call before the listener is added, so nothing has to be undone.
        streamSession = sessionManager.openLiveWithIndex(liveMode, hasStartTime, viewCallback != null && viewCallback
                .isPlaying(), quality);
        ClSdkLog.logError("CLXPlayerView", "mStreamSession is:" + streamSession);
        if (streamSession == null) {
            return;
        }
        // Attached before notifyStatus is called, so any notification produced by that call
        // reaches streamCallback.
        sessionManager.addListener(streamCallback);
        // The relay-like flag uses the same playing-and-NVR-or-GB test as the RELAY branch of
        // resolveChannelType.
        int channel = sessionManager.selectChannelMode(hasStartTime, viewCallback != null && viewCallback.isPlaying() && (cameraInfo.isNVRDevice() || cameraInfo.isGBDevice()), liveMode, quality);
        // Sets the router's stream id for this source and channel to an empty string.
        // computePlayerLiveTime and getStreamChannel both read this value back.
        SessionRouter.getInstance().setStreamId(cameraInfo.getSrcId(), cameraInfo.getChannelNoInt(),"");
        // The external source's URL is passed when one is set, otherwise null, along with the
        // request id.
        streamSession.notifyStatus(channel, startTime, innerDataSource != null ? innerDataSource.getUrl() : null, reqId);
        ClSdkLog.logError("CLXPlayerView", "startLiveStream end");
    }

    @Override
    public String getPlayUrl(String url, long startTime, PlayerController.PlaybackType playbackType) {
        ClSdkLog.logDebug("CLXPlayerView", "prepare, play url before startTime :" + startTime);
        // Playback uses the relay source id when it is non-empty and the source id otherwise. Live
        // play always uses the source id with the current session.
        if (startTime > 0) {
            return PlayerUtils.formatPlaybackUrl(!TextUtils.isEmpty(cameraInfo
                    .getRelaySrcId()) ? cameraInfo
                    .getRelaySrcId() : cameraInfo.getSrcId(),
                    shareToken, cameraInfo.getShareId(), streamSession, url, cameraInfo.getChannelNo(), playbackType
            );
        }
        return PlayerUtils.formatPlayUrl(cameraInfo.getSrcId(), streamSession);
    }

    @Override
    public long getPlayerLiveTime(long startTime) {
        // Delegates to the synchronized computation using the current session.
        return computePlayerLiveTime(streamSession, startTime);
    }

    @Override
    public void onPlayerReleased() {
        // The session is disconnected, the callback is detached and the field is cleared. After
        // that, computePlayerLiveTime returns 0 and getStreamChannel no longer sees a session.
        if (streamSession != null) {
            streamSession.disconnect();
        }
        if (sessionManager != null) {
            sessionManager.removeListener(streamCallback);
        }
        streamSession = null;
    }

    /**
     * 计算当前播放时间
     *
     * @param startTime 播放起始时间
     * @return 时间戳
     */
    private synchronized long computePlayerLiveTime(CameraSessionApi session, long startTime) {

        // Type 1, connected: session timestamp plus startTime. Type 2, ready or router stream id
        // "p2p": baseTime plus startTime, so baseTime 5000 and startTime 1000 give 6000. Type 3:
        // the raw session timestamp without startTime. With no session the result is 0.
        long cameraTime = 0;
        int type = 0;
        if (session != null) {
            if (session.isConnected()) {
                type = 1;
                cameraTime = session.getTimestamp() + startTime;
            } else if (session.isReady() || SessionRouter.getInstance().getStreamId(cameraInfo.getSrcId(), cameraInfo.getChannelNoInt()).equalsIgnoreCase("p2p")) {
                type = 2;
                cameraTime = baseTime + startTime;
            } else {
                type = 3;
                cameraTime = session.getTimestamp();
            }
        }
        ClSdkLog.logDebug("CLXPlayerView", "getPlayerLiveTime cameraTime :" + cameraTime + " type : " + type);
        return cameraTime;
    }

    @Override
    public String getTimeshiftUrl(long startTime) {
        // Returns the first region whose range contains startTime, where an end time of 0 means
        // open-ended. For example, a region starting at 1000 with end 0 matches startTime 1500.
        // The result is null for startTime ≤ 0 or when no region matches, and getPlayerController
        // may create the controller here.
        if (startTime > 0) {
            List<RegionInfo> list = CloudManager.getInstance().getRegions(cameraInfo.getSrcId());
            if (list != null && list.size() > 0) {
                for (RegionInfo regionInfo : list) {
                    if (startTime >= regionInfo.getStart_time() && (startTime < regionInfo.getEnd_time() || regionInfo.getEnd_time() == 0)) {
                        return PlayerUtils.formatPlaybackUrl(!TextUtils.isEmpty(cameraInfo.getRelaySrcId()) ? cameraInfo.getRelaySrcId() : cameraInfo.getSrcId(), shareToken,
                                cameraInfo.getShareId(), streamSession, regionInfo.getCds_url(), cameraInfo.getChannelNo(), getPlayerController().getPlaybackType());
                    }
                }
            }
        }

        return null;
    }

    @Override
    public long[] getNextTimeList() {
        // Returns the callback's timestamps, or null when no callback is set.
        if (viewCallback != null) {
            return viewCallback.getTimestamps();
        }
        return null;
    }

    public String getShareToken() {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    @Override
    public String getReqId() {
        // The external source's URL serves as the request id. When it is null or empty, a new id
        // is generated instead.
        String reqId = "";
        if (innerDataSource != null) {
            reqId = innerDataSource.getUrl();
            ClSdkLog.logDebug("CLXPlayerView", String.format("Use external request id, id = %s", reqId));
        }
        //if the external request id is empty ,then we need generate a new one;
        if (TextUtils.isEmpty(reqId)) {
            reqId = ProtoLogManager.generateRequestId();
            ClSdkLog.logDebug("CLXPlayerView", String.format("Use inner request id, id = %s", reqId));
        }
        return reqId;
    }


    @Override
    public int getChannelType() {
        // Returns -1 when initCamera has not run.
        if (sessionManager != null) {
            return sessionManager.nextChannelIndex();
        }
        return -1;
    }

    @Override
    public boolean shouldRetry() {
        // Retries only when a callback is set and reports the stream as seekable.
        return viewCallback != null && viewCallback.isSeekable();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        // The flag both gates onTouchEvent and is forwarded to a ScaleSurfaceView. The instanceof
        // test is also false for null.
        this.touchEnabled = touchEnabled;
        if (surfaceView != null && surfaceView instanceof ScaleSurfaceView) {
            ((ScaleSurfaceView) surfaceView).setTouchEnabled(touchEnabled);
        }
    }

    @Override
    public int getLiveChannel() {
        // Requires initCamera first, because it dereferences sessionManager.
        return sessionManager.getLiveChannel(liveMode);
    }

    public boolean getTouchEnabled() {
        return touchEnabled;
    }

    private void sendTapEvent(MotionEvent lastTouchEvent) {
        // A replayed press is sent as type 1 at the position of the saved down event.
        sendTouchEvent(1, lastTouchEvent.getX(), lastTouchEvent.getY());
    }

    public void setOnDispatchTouchListener(DispatchTouchListener listener) {
        this.dispatchTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener is notified before super, and the dispatch result comes from super alone.
        if (dispatchTouchListener != null) {
            dispatchTouchListener.onDispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below consumes every event stream while touch is enabled, so the
        // following move and up events keep arriving.
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        int pointers = event.getPointerCount();
        // Only single-pointer events reach the detector, so it stops receiving events while a
        // second finger is down.
        if (pointers == 1) {
            gestureDetector.onTouchEvent(event);
        }
        if (pointers == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Posts the 250 ms tap marker. The event is copied with obtain because the
                    // framework may reuse the original after dispatch.
                    handler.sendEmptyMessageDelayed(0, 250);
                    lastTouchEvent = MotionEvent.obtain(event);
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // Lifting the last finger sends type 0, the end event, at the lift point.
                    sendTouchEvent(0, event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;

            }
        } else if (pointers == 2) {
            // A second finger arriving within the window flushes the pending press as a tap before
            // the pinch begins.
            if (handler.hasMessages(0)) {
                if (lastTouchEvent != null) {
                    handler.removeMessages(0);
                    sendTapEvent(lastTouchEvent);
                }
            }
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    pinchDistance = getPinchDistance(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // The pointer count is still 2 on this event, so this picks the finger that
                    // stays down. If finger 0 lifts, index 1 is used, and a following one-finger
                    // scroll continues from that finger.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    touchDownX = event.getX(index);
                    touchDownY = event.getY(index);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    float x = (event.getX(0) + event.getX(1)) / 2;
                    float y = (event.getY(0) + event.getY(1)) / 2;
                    float distance = getPinchDistance(event);
                    // With pinchDistance 200, a distance of 210 gives 1.05, which is sent, and the
                    // baseline becomes 210. A distance of 201 gives 1.005, which is ignored, and
                    // the baseline stays 200, so small movements add up until they cross the 1%
                    // threshold.
                    float scale = distance / pinchDistance;
                    if (playerController != null && Math.abs(scale - 1) > 0.01) {
                        ClSdkLog.logDebug("CLXPlayerView", "ACTION_MOVE:" + scale);
                        playerController.updateFETouchPinch(scale, new PointF(x, y));
                        pinchDistance = distance;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * @param type 0:end  1:click or tap 2:scroll 3:double tap
     */
    private void sendTouchEvent(int type, float startX, float startY) {
        if (playerController != null) {
            // Tap-like events use the same point as both start and end.
            playerController.updateFETouchEvent(type, new PointF(startX, startY), new PointF(startX, startY));
        }
    }

    /**
     * scroll touch move event
     */
    private void sendTouchMoveEvent(int type, float startX, float startY, float eventX, float eventY) {
        if (playerController != null) {
            // Scroll events carry distinct start and end points, taken from onScroll.
            playerController.updateFETouchEvent(type, new PointF(startX, startY), new PointF(eventX, eventY));
        }
    }

    private float getPinchDistance(MotionEvent e) {
        // Euclidean distance between the first two pointers.
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a ScaleSurfaceView receives the new size. Other surfaces rely on the layout's
        // MATCH_PARENT params.
        boolean useCVV = surfaceView != null && surfaceView instanceof ScaleSurfaceView;
        ClSdkLog.logDebug("CLXPlayerView", String.format("onSizeChanged,w:%s,h:%s,oldw:%s,oldH:%s,useCVV:%s," +
                "surface:%s", w, h, oldw, oldh, useCVV, surfaceView));
        if (surfaceView != null && useCVV) {
            ((ScaleSurfaceView) surfaceView).updateViewSize(w, h);
        }
    }

    public void setVideoDegree(int degree) {
        // Ignored unless the render surface is a ScaleSurfaceView.
        if (surfaceView != null && surfaceView instanceof ScaleSurfaceView) {
            ((ScaleSurfaceView) surfaceView).setVideoDegree(degree);
        }
    }

    /**
     * Implemented by callers that need to observe raw touch events before this view handles them.
     */
    public interface DispatchTouchListener {

        /**
         * dispatch touch event
         */
        void onDispatchTouch(MotionEvent event);
    }

    public String getStreamChannel() {
        if (sessionManager == null) {
            return "Unknown";
        }

        // This flag is true when there is no session.
        boolean myStreamSession = streamSession == null;
        // The order of checks decides the label. No session while the callback reports not playing
        // gives "Https". streamType 0 gives "Relay". Types 4 or 5 with a session give "Full-" plus
        // the router's stream id.
        if (myStreamSession && viewCallback != null && !viewCallback.isPlaying()) {
            return "Https";
        }

        if (streamType == 0) {
            return "Relay";
        } else if (4 == streamType || 5 == streamType) {
            if (!myStreamSession) {
                return "Full-" + SessionRouter.getInstance().getStreamId(cameraInfo.getSrcId(), cameraInfo.getChannelNoInt());
            }
        }

        if (streamSession != null) {
            // A connected session is labelled by the peer's P2P connect type: 0 gives "OldReturn",
            // and any other value gives "OldP2P".
            if (streamSession.isConnected() && cameraInfo != null) {
                int connectType = LogonSessionFactory.getInstance().getP2pConnectType(CameraManager.getInstance().getFullPeerId(cameraInfo.getSrcId()));
                if (connectType == 0) {
                    return "OldReturn";
                } else {
                    return "OldP2P";
                }
            } else if (streamSession.isReady()) {
                // A ready session uses the p2ptype from the last type-15 notification. Values
                // other than 1 or 2 fall through to "Unknown".
                if (this.p2pConnType == 2) {
                    return "NewReturn";
                } else if (this.p2pConnType == 1) {
                    return "NewP2P";
                }
            }
        }
        return "Unknown";
    }

    /**
     * May return a surface already detached by onRenderViewReleased.
     */
    public SurfaceView getmSurfaceView() {
        return surfaceView;
    }

}
