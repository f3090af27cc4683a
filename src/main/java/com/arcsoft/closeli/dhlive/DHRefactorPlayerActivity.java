/*
 * Runs the playback screen for one camera: onCreate looks up the device, builds the option, model
 * and device adapters and the presenter, then creates the bar controller and the player view. The
 * class implements the view interface that the presenter calls back into, and most show, set and
 * update methods pass their request on to liveView. Player callbacks are not handled inside
 * playerListener; they are posted as messages to uiHandler, and handlerCallback passes them to
 * onPlayerState, onPlayMessage and onPlayerSizeChanged. Touches go through touchListener into tap,
 * pinch-zoom and slide-PTZ handling, and bar buttons arrive through liveControlListener. Shared
 * flags such as isRendering, isReleasing and isPermissionRequested link the lifecycle callbacks,
 * touch code and player states.
 */
package com.arcsoft.closeli.dhlive;

import com.arcsoft.privarex.dhlive.DeviceInfoWrapper;
import com.arcsoft.privarex.dhlive.LiveBaseActivity;
import com.arcsoft.privarex.dhlive.LiveModelAdapter;
import com.arcsoft.privarex.dhlive.LivePresenter;
import com.arcsoft.privarex.dhlive.PtzQuickLocationView;
import com.arcsoft.privarex.dhlive.SnapshotPaths;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.adddevice.stats.FluencyReporter;
import com.arcsoft.closeli.aplink.APDeviceListActivity;
import com.arcsoft.privarex.aplink.AppDeviceStore;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.privarex.codec.CodecSupport;
import com.arcsoft.closeli.data.ClipRecord;
import com.arcsoft.privarex.data.TimelineRecord;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.closeli.dhsetting.DHSettingActivity;
import com.arcsoft.privarex.dialog.WarningDialog;
import com.arcsoft.closeli.event.DeviceEvent;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPAudioTalkMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.fulllink.model.CLGPTimelineMessage;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.devicebase.DeviceBaseActivity;
import com.arcsoft.privarex.request.TimelineDataManager;
import com.arcsoft.privarex.preview.SnapshotManager;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.stats.ShowTimeTracker;
import com.arcsoft.privarex.thumbnail.ThumbnailManager;
import com.arcsoft.privarex.timeline.AdItem;
import com.arcsoft.privarex.timeline.TimedRecord;
import com.arcsoft.privarex.update.UpdateManager;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.privarex.utils.CustomDialog;
import com.arcsoft.closeli.utils.DeviceOrientationHelper;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.PermissionUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.TimeFormatUtils;
import com.arcsoft.privarex.utils.TimeZoneUtils;
import com.arcsoft.privarex.utils.WakeLockHolder;
import com.arcsoft.privarex.utils.WeakHandler;
import com.arcsoft.closeli.utils.WebIntentFactory;
import com.arcsoft.closeli.widget.LayoutForTouch;
import com.arcsoft.closeli.widget.NewTimeline;
import com.arcsoft.closeli.widget.OverlayWidget;
import com.arcsoft.common.SizeFormatter;
import com.privarex.analytics.Analytics;
import com.privarex.task.BackgroundTask;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DataSource;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.UpdateProgress;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.stream.session.RelayManager;
import com.e.a.camera.CameraEventListener;
import com.e.a.camera.CameraSessionApi;
import com.e.a.tcpsession.HolePunchManager;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.timeline.request.ClipService;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.player.CLXPlayerContract;
import com.v2.clsdk.player.CLXPlayerView;
import com.v2.clsdk.player.PlaybackState;
import com.v2.clsdk.player.PlayerController;
import com.v2.clsdk.player.PlayerEngine;
import com.v2.clsdk.player.PlayerListener;
import com.v2.clsdk.player.PlayerSource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

/**
 * Implements LiveContract.LiveViewControl, so the presenter built in onCreate drives this screen
 * through the overridden view methods below. Many of those methods return early once the activity
 * is finishing, or check liveView for null before using it, so late presenter callbacks during
 * teardown do not touch released views.
 */
public class DHRefactorPlayerActivity extends LiveBaseActivity implements LiveContract.LiveViewControl {
    private static final String TAG = "DHPlayerActivity";
    /**
     * Indexed by setPlayModeView. For example, index 2 plays at 2.0x and index 0 at half speed.
     * Any index outside 0 to 3 throws ArrayIndexOutOfBoundsException, so the caller must keep the
     * speed index in that range.
     */
    private static final float[] PLAYBACK_SPEEDS = {0.5f, 1.0f, 2.0f, 4.0f};
    /**
     * Read from the PREF_KEY store in onResumeLive. When it is true, going back to live leaves the
     * volume as it is instead of raising it to 1.
     */
    private static final String PREF_MUTE = "LivePreviewMute";
    private static final String PREF_KEY = "GeneralInfo";
    /**
     * Written true in onCreate and false in onDestroy, and only for doorbell devices, so it is
     * true only while a doorbell live screen exists.
     */
    private static final String PREF_LIVE = ".HOME_FROM_LIVE";
    private static final String ACTION_UPDATE_STATUS = ".UpdateCameraStubStatus";
    private static final String EXTRA_SRC = ".src";
    private static final String EXTRA_STATUS = ".CameraStubStatus";
    private static final String EXTRA_EVENT = ".EventStartTime";
    private static final String EXTRA_REFRESH = ".RestartActicity";
    private static final String ACTION_INVALID_TOKEN = ".InvalidToken";
    /**
     * Handler message ids. MSG_AP_TIMEOUT is posted AP_TIMEOUT_MS (30000 ms) after onCreate for
     * AP-mode devices. It is removed on player state 2, player state 9 and in onDestroy, so the AP
     * failure dialog appears from the timeout only if neither state arrives within 30 seconds.
     */
    private static final int MSG_HIDE_TIPS = 20;
    private static final int MSG_AP_TIMEOUT = 21;
    private static final int AP_TIMEOUT_MS = 30000;
    /**
     * Message ids that playerListener uses to carry player callbacks into handlerCallback. arg1
     * and arg2 carry the callback's two int values unchanged.
     */
    private final int MESSAGE_PLAYER_STATE = 30000;
    private final int MESSAGE_PLAY_INFO = 30001;
    private final int MESSAGE_PLAYER_SIZE = 30002;
    private Dialog errorDialog;
    private ProgressDialog loadingDialog;
    private CLXPlayerView playerView;
    private CLXPlayerContract playerController;
    private DHPlayerBarController liveView;
    private int videoWidth;
    private int videoHeight;
    private int playRecordMode;
    private String fisheyeInstallPos;
    private ImageView coverImage;
    private View coverView;
    private ViewGroup videoContainer;
    private ProgressBar loadingBar;
    private TextView messageText;
    private TextView tipsText;
    private GestureDetector gestureDetector;
    /**
     * Path of the last requested snapshot file, created fresh by SnapshotPaths for each capture
     * request and passed to the presenter.
     */
    private String snapshotPath;
    private DeviceOrientationHelper orientationHelper;
    private WarningDialog notificationHandler;
    private StatsOverlay infoOverlay;
    /**
     * Start time of onCreate in milliseconds, written as a string. It is also published to the
     * static CLGPTimelineMessage.playId and passed with every stats event that statsReporter
     * sends.
     */
    private String playId;
    private long playStartTime;
    /**
     * Regenerated by refreshRequestId on every live or timeline start. It is returned as the
     * player's data-source URL, set as the presenter's report tag, and sent with the talk-end
     * report.
     */
    private String requestId;
    private boolean isEventPlayback;
    /**
     * Finger spread captured at ACTION_POINTER_DOWN. Later two-finger moves compare the current
     * spread with it to tell zooming in from zooming out.
     */
    private float pinchStartDistance;
    /**
     * Written only on ACTION_DOWN, so every later event of the same gesture reuses the decision of
     * whether it began over the bar controls.
     */
    private boolean isTouchOnControls;
    /**
     * Frame captured when recording starts. onRecordStopped shows it in portrait as the result
     * preview.
     */
    private Bitmap lastFrame;
    private HolePunchManager.RttInfo rttStats;
    private CustomDialog apFailDialog;
    CameraSessionApi streamSession;
    OverlayWidget overlayController;
    private String srcId;
    private CameraDevice cameraInfo;
    private LiveContract.Presenter presenter;
    /**
     * Set when the user confirms cancelling the share in the delete dialog. While it is true,
     * onSessionResult does not show its own share-deleted dialog for the same device.
     */
    private boolean isDeleteConfirmed;
    private CameraInfoAdapter playerOptions;
    private String timelineUrl;
    private FluencyReporter statsReporter;
    /**
     * True from onCreate until the first landscape onPlaySuccess, which uses it to refresh the
     * video layout exactly once.
     */
    private boolean needsLayoutRefresh;
    private LiveModelAdapter playbackManager;
    private DeviceInfoWrapper deviceConfig;
    private WakeLockHolder soundPlayer;
    /**
     * Copied from the fisheye mode in onCreate. It hides the cover image and forces a 1:1 portrait
     * aspect in computePlayerAspect.
     */
    boolean isSupportSwipe = false;
    /**
     * Set by player states 8 and 9 and cleared by stopPlayer and pausePlayer. Slide PTZ, pinch
     * zoom, snapshots on Back and the stop broadcast all check it.
     */
    boolean isRendering = false;
    /**
     * True from stopPlayer until state 2, 5 or 6 arrives. While it is set, showConnecting skips
     * the quick seek and prepares a fresh player.
     */
    boolean isReleasing = false;
    /**
     * Position of the most recent ACTION_DOWN, in view coordinates. handleSlidePtz measures the
     * drag distance from this point.
     */
    float downX = 0;
    float downY = 0;
    private ClipService accountStore = CloudApiManager.getInstance().getCloudApi();
    /**
     * Set in onSettingsRequested for doorbells and cleared in onResume. While it is set, onPause
     * mutes the player and passes the flag to pausePlayback, and state 9 mutes again after the
     * normal volume step.
     */
    private boolean isMuteOnPause = false;

    /**
     * Added to RelayManager at the end of onCreate and removed in onDestroy. It passes relay data,
     * audio-talk status and TCP buffer status on to the presenter.
     */
    final RelayManager.RelayCallback messageCallback = new RelayManager.RelayCallback() {
        @Override
        public void onData(int type, int code, String message, byte[] data) {
            presenter.onPlayerMessage(type, code, message);
        }

        @Override
        public void onStatus(String message, int status) {
            // The status message is JSON that names a device and a channel. A positive channelno
            // is resolved to that channel's src id, so {"deviceid":"d1","channelno":2} becomes
            // resolveSrcIdByChannel("d1", "2"). Otherwise the device id is used. If parsing
            // throws, the raw message goes to the presenter unchanged.
            try {
                JSONObject object = new JSONObject(message);
                String deviceId = object.optString("deviceid");
                int channelNo = object.optInt("channelno");
                if (channelNo > 0) {
                    message = DeviceManager.getInstance().resolveSrcIdByChannel(deviceId, String.valueOf(channelNo));
                } else {
                    message = deviceId;
                }
            } catch (Exception e) {
            }
            presenter.onTCPBufferAudioTalkStatusChanged(message, status);
        }

        @Override
        public void onMessage(String message) {
            presenter.onTcpBufferStatus(message);
        }
    };

    private Dialog lowBatteryDialog = null;
    /**
     * Width and height pair passed to liveView.setAspectRatio. computePlayerAspect either replaces
     * the array or fills it in place on each layout pass.
     */
    private int[] aspectRatio = AppConfig.buildVariant.getAspectRatio();
    /**
     * Filled once by SystemUtils.getScreenSize in onCreate. It feeds the layout heights, the
     * landscape scale ratios and the PTZ step size.
     */
    private int[] screenSize = new int[2];
    /**
     * Cover height as a fraction of screenSize[1]. It stays 0 until a thumbnail is shown, and
     * while it is 0, updateCoverLayout leaves the cover height alone.
     */
    private float scaleRatio = 0;
    /**
     * Set when a second finger goes down and cleared on the next ACTION_DOWN. A gesture that
     * pinched therefore never triggers slide PTZ when it is released.
     */
    private boolean isPinching = false;
    /**
     * True while a single-finger press that began inside the video space is down. It is one of the
     * conditions for slide PTZ.
     */
    private boolean isTouchDownInPlayer = false;
    private Dialog networkWarningDialog = null;
    private Dialog updateDialog = null;
    private Dialog deleteCameraDialog = null;
    private boolean isAutoRotate = true;
    /**
     * Never cleared in this class, so the low-battery dialog appears at most once for each
     * activity instance.
     */
    private boolean isLowBatteryShownFlag = false;
    private PlayerController.PlaybackType playbackType = PlayerController.PlaybackType.TYPE_NORMAL;

    /**
     * Passes each uiHandler message to its handler. Returning false lets the Handler's own
     * handleMessage run as well, as Handler.Callback defines.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_HIDE_TIPS:
                    hideTipsAnimated();
                    break;
                case MSG_AP_TIMEOUT:
                    Logger.debug(TAG, "playState is ap timeout ");
                    showApFailDialog();
                    break;
                case MESSAGE_PLAYER_STATE:
                    onPlayerState(msg.arg1, msg.arg2);
                    break;
                case MESSAGE_PLAY_INFO:
                    onPlayMessage(msg.arg1, msg.arg2);
                    break;
                case MESSAGE_PLAYER_SIZE:
                    onPlayerSizeChanged(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private Handler uiHandler = new WeakHandler(handlerCallback);

    // forwards player callbacks to the UI thread
    PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStatusChanged(int state, int statusParam) {
            Message msg = uiHandler.obtainMessage();
            msg.what = MESSAGE_PLAYER_STATE;
            msg.arg1 = state;
            msg.arg2 = statusParam;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onPlayerInfo(int code, int param) {
            Message msg = uiHandler.obtainMessage();
            msg.what = MESSAGE_PLAY_INFO;
            msg.arg1 = code;
            msg.arg2 = param;
            uiHandler.sendMessage(msg);
        }

        // Frame size is also passed through the handler, so videoWidth and videoHeight are only
        // written where the other handler messages run.
        @Override
        public void onFrameInfo(final PlayerEngine playerEngine, final int width, final int height) {
            Logger.info(TAG, String.format("player width = [%s], height = [%s]", width, height));
            Message msg = uiHandler.obtainMessage();
            msg.what = MESSAGE_PLAYER_SIZE;
            msg.arg1 = width;
            msg.arg2 = height;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onMediaError(final CMMFMediaPlayer cmmfMediaPlayer, final String s, final String s1) {
        }
    };

    /**
     * Set before each runtime permission request. The next onResume clears it and returns early.
     * In between, onPause blocks app suspend and skips pausing playback, so a permission dialog
     * does not stop the stream.
     */
    private boolean isPermissionRequested = false;

    /**
     * Installed on liveView in initGestureDetector. It receives the raw touch stream, and the area
     * tests use raw screen coordinates while the drag and pinch maths use view coordinates.
     */
    private LayoutForTouch.TouchListener touchListener = new LayoutForTouch.TouchListener() {
        @Override
        public void onTouch(MotionEvent event) {
            // The control-area test runs only on the first finger down, so a drag that starts over
            // the controls is never forwarded to the player, even after it moves over the video.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                Logger.info("TouchListener", "TouchListener Down Event");
                downX = event.getX();
                downY = event.getY();
                isTouchOnControls = isInTouchArea(event.getRawX(), event.getRawY());
            }
            // Only touches that began outside the controls, and that lie inside both the player
            // area and the video space, reach the player view.
            if (!isTouchOnControls
                    && isInPlayerArea(event.getRawX(), event.getRawY())
                    && isTouchInVideoSpace(event.getRawX(), event.getRawY())) {
                playerView.dispatchTouchEvent(event);
            }

            if (!isRendering) {
                Logger.debug(TAG, "player is not rendering");
            }
            // The gesture detector sees only video-space touches inside the player area. A
            // confirmed single tap there toggles the controls through the presenter.
            if (isTouchInVideoSpace(event.getRawX(), event.getRawY()) && isInPlayerArea(event.getRawX(), event.getRawY())) {        // 判断是否在SurfaceView中
                Logger.debug(TAG, "touch player area, action:" + event.getActionMasked());
                gestureDetector.onTouchEvent(event);
            }

            final int action = event.getAction();
            // Two fingers inside the video space, outside fisheye mode, are handled as pinch zoom.
            // Every other event, including fisheye pinches, goes to the single-finger branch.
            if (event.getPointerCount() == 2 && isTouchInVideoSpace(event.getRawX(), event.getRawY()) && !deviceConfig.isFisheyeMode()) {
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        isPinching = true;
                        pinchStartDistance = getPinchDistance(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (playerController != null && isRendering) {
                            // getDisplayZoom returns a percentage, so 150 becomes a scale of 1.5.
                            // Zooming runs only while the player is rendering.
                            float scale = playerController.getDisplayZoom() / 100f;
                            Logger.debug("onDispatchTouchEvent1", "touch player area, scale:" + scale);
                            float pinchDistance = getPinchDistance(event);

                            // Clamps the scale at both ends. Pinching in at or below 1.0 pins it
                            // to 1.0. Spreading at or above the camera's zoom ratio pins it to
                            // that ratio; for example, with a ratio of 4 and a current scale of
                            // 4.2, the scale becomes 4. The limit is applied to the bar before the
                            // scale.
                            if (scale <= 1.0f && pinchDistance < pinchStartDistance) {
                                liveView.applyScaleLimit(1.0f);
                                scale = 1.f;
                            } else if (scale >= cameraInfo.getZoomRatio() && pinchDistance > pinchStartDistance) {
                                scale = cameraInfo.getZoomRatio();
                                liveView.applyScaleLimit(scale);
                            }

                            // A scale inside the range, or one moving back toward it, is applied
                            // unchanged.
                            liveView.applyScale(scale);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                switch (action & MotionEvent.ACTION_MASK) {
                    // Records the press start again, because the pinch branch does not run for
                    // single-finger downs. isTouchDownInPlayer marks a press that began inside the
                    // video space.
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        if (isTouchInVideoSpace(event.getRawX(), event.getRawY())) {        // 判断是否在SurfaceView中
                            isTouchDownInPlayer = true;
                            Logger.debug(TAG, "touch player area down, mPointerCount == 1");
                        }
                        isPinching = false;
                        // Touches inside the player area but outside the video space notify the
                        // presenter on down, up and move alike.
                        if (isInPlayerArea(event.getRawX(), event.getRawY()) && !isTouchInVideoSpace(event.getRawX(), event.getRawY())) {
                            presenter.onPlayerAreaTouched();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.debug(TAG, "touch player area up, mPointerCount == 1");
                        if (isTouchInVideoSpace(event.getRawX(), event.getRawY()) && isInPlayerArea(event.getRawX(), event.getRawY())) {
                            // A single-finger release inside the video space may become a PTZ
                            // move. handleSlidePtz checks the remaining conditions.
                            handleSlidePtz(event);
                        }
                        isTouchDownInPlayer = false;
                        // A release while the player is in state 9 counts as user activity for the
                        // presenter.
                        if (isPlaying()) {
                            presenter.onUserActive();
                        }
                        if (isInPlayerArea(event.getRawX(), event.getRawY()) && !isTouchInVideoSpace(event.getRawX(), event.getRawY())) {
                            presenter.onPlayerAreaTouched();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.debug(TAG, "touch player area move, mPointerCount == 1");
                        if (isInPlayerArea(event.getRawX(), event.getRawY()) && !isTouchInVideoSpace(event.getRawX(), event.getRawY())) {
                            presenter.onPlayerAreaTouched();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Registered with LocalBroadcastManager in onCreate for the six actions listed there, and
     * unregistered in onDestroy. It does nothing once the activity is finishing.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action)) {
                Logger.info(TAG, "Current action: " + action);
                // Screen-on and user-present only log, and only when this activity is the top
                // activity.
                if (!SystemUtils.getTopActivityName(DHRefactorPlayerActivity.this).contains(DHRefactorPlayerActivity.class.getName())) {
                    return;
                }
                KeyguardManager keyguardManager = (KeyguardManager) DHRefactorPlayerActivity.this.getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager != null) {
                    if (keyguardManager.inKeyguardRestrictedInputMode()) {
                        Logger.info(TAG, "Current action keyguard on" + action);
                    } else {
                        Logger.info(TAG, "Current action keyguard off" + action);
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(action)) {
                Logger.info(TAG, "Current action: " + action);
                if (!SystemUtils.getTopActivityName(DHRefactorPlayerActivity.this).contains(DHRefactorPlayerActivity.class.getName())) {
                    return;
                }
            } else if (".DeleteCamera".equalsIgnoreCase(action)) {
                // Delete and firmware-update broadcasts close the screen when their .src extra
                // equals the current src id, ignoring case.
                String deviceSrcId = intent.getStringExtra(EXTRA_SRC);
                if (getCurrentDeviceId().equalsIgnoreCase(deviceSrcId)) {
                    finish();
                }
            } else if (".close.activities".equalsIgnoreCase(action)) {
                Logger.info(TAG, "receiver close activity broadcast");
            } else if (".UpdateCameraFirmware".equalsIgnoreCase(action)) {
                String deviceSrcId = intent.getStringExtra(EXTRA_SRC);
                if (getCurrentDeviceId().equalsIgnoreCase(deviceSrcId)) {
                    finish();
                }
            } else {
                ".updatefaceimprove".equalsIgnoreCase(action);
            }
        }
    };

    /**
     * Added in onCreate and removed in onDestroy. When the app is suspended, the presenter stops
     * any talk and recording.
     */
    private ApplicationManager.AppStateListener appStateListener = new ApplicationManager.AppStateListener() {
        @Override
        public void onSuspended() {
            Logger.info(TAG, "on app suspended");
            presenter.stopTalkAndRecord();
        }

        @Override
        public void onActivated() {
            Logger.info(TAG, "on app activated");
        }
    };

    /**
     * Runs from the handler with the state and parameter from playerListener.onStatusChanged.
     * States not handled by a case are only reported.
     */
    private void onPlayerState(int playState, int playMessage) {
        // report
        if (statsReporter != null) {
            // Reports every state before the finishing check, so stats also receive the states
            // that arrive during teardown.
            statsReporter.reportEvent(playState, playMessage, playId,
                    presenter != null && presenter.isLive(),
                    SystemUtils.getPlayerInfo(playerController, playerView, cameraInfo),
                    SystemUtils.getStreamMode(playerView));
        }
        // While finishing, only state 0 does any work: it releases the MP4 mux through the
        // presenter. The log names state 0 STATE_STOPPED.
        if (isFinishing()) {
            Logger.info(TAG, "skip process player rendering because activity is finishing.");
            if (playState == 0) {
                Logger.debug(TAG, "releaseMP4Mux, receive player STATE_STOPPED");
                presenter.releaseMp4Mux();
                Logger.debug(TAG, "releaseMP4Mux End");
            }
            return;
        }

        Logger.debug(TAG, String.format("playState=[%s], code=[%s] ", playState, playMessage));
        switch (playState) {
            case 0:
                presenter.onPlayStopped();
                break;
            // State 2 ends a start attempt. It clears isReleasing, cancels the AP timeout, shows
            // the AP failure dialog at once for AP devices, and passes the code to the presenter
            // as a play error.
            case 2:
                isReleasing = false;
                uiHandler.removeMessages(MSG_AP_TIMEOUT);
                if (cameraInfo.isApMode()) {
                    showApFailDialog();
                }
                onPlayFailed();
                presenter.onPlayError(playMessage);
                break;
            // isPrepared treats every state from 5 up as prepared. Here isReleasing is cleared and
            // player statistics are switched on.
            case 5:
                isReleasing = false;
                playerController.enableStatisticInfo(true);
                break;
            // Applies the mute setting again, and for fisheye mode the fisheye mode chosen in
            // liveView.
            case 6:
                isReleasing = false;
                if (playerController != null) {
                    playerController.setVolume(playbackManager.isMuted() ? 0 : 1);
                }
                if (liveView != null && playerView != null && deviceConfig.isFisheyeMode()) {
                    playerView.setFishEyeMode(liveView.getFisheyeMode());
                }
                break;
            case 7:
                presenter.onPlayerPrepared();
                break;
            // State 10 is what isStopped checks, so a state 8 that arrives after a stop does not
            // mark the player as rendering.
            case 8:
                if (!isStopped()) {
                    isRendering = true;
                    presenter.onRenderStarted(false, false);
                }
                break;
            // State 9 is what isPlaying checks. It cancels the AP timeout, sets the zoom limit
            // when the device has one, sets up fisheye, applies the volume, tells the presenter
            // rendering began, and updates the layout for devices with a timeline.
            case 9:
                playerController.enableStatisticInfo(true);
                uiHandler.removeMessages(MSG_AP_TIMEOUT);
                isRendering = true;
                if (cameraInfo.getZoomRatioFlag()) {
                    playerController.setMaxScale(cameraInfo.getZoomRatio());
                }

                if (liveView != null && cameraInfo.isFishEyeCamera()) {
                    liveView.initFishEye();
                }

                if (playerController != null) {
                    playerController.setVolume(playbackManager.isMuted() ? 0 : 1);
                }
                presenter.onRenderStarted(false, true);

                if (deviceConfig.isTimelineAvailable()) {
                    updateVideoLayout();
                }

                // Runs after the volume step above, so a doorbell that went to settings stays
                // muted when playback resumes.
                if (isMuteOnPause) {
                    playerController.setVolume(0);
                }
                break;
            case 11:
                presenter.onPlayCompleted();
                break;
            default:
                break;
        }
    }

    /**
     * Handles player info codes. Code 12 is logged as the timeline near its end, code 13 carries
     * the cruise flag in its parameter (1 means on), and code 14 goes to onPlayVCodec. Other codes
     * are only reported.
     */
    private void onPlayMessage(int playMessage, int playPort) {
        // report
        if (statsReporter != null) {
            statsReporter.reportEvent(playMessage, 0, playId,
                    presenter != null && presenter.isLive(),
                    SystemUtils.getPlayerInfo(playerController, playerView, cameraInfo),
                    SystemUtils.getStreamMode(playerView));
        }
        if (isFinishing()) {
            Logger.info(TAG, "skip process onPlayMessage because activity is finishing.");
            return;
        }

        if (playMessage == 12) {
            Logger.debug(TAG, "receive MESSAGE_TIMELINE_NEAR_END");
            presenter.onPlayTimelineNearEnd();
        } else if (playMessage == 13) {
            boolean cruise = playPort == 1;
            liveView.setCruise(cruise);
        } else if (playMessage == 14) {
            presenter.onPlayVCodec();
        }
    }

    /**
     * Stores the decoded frame size for computePlayerAspect. For example, 1920 by 1080 gives a
     * 16:9 box in portrait.
     */
    private void onPlayerSizeChanged(int videoWidth, int videoHeight) {
        Logger.info(TAG, String.format("player width = [%s], height = [%s]", videoWidth, videoHeight));
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        updateVideoLayout();
    }

    /**
     * Returns the straight-line distance between the first two pointers, in view coordinates.
     * Pointers at (0,0) and (30,40) give 50. With only one pointer it returns 0.
     */
    private float getPinchDistance(MotionEvent orientation) {
        if (MotionEventCompat.getPointerCount(orientation) > 1) {
            float x = orientation.getX(1) - orientation.getX(0);
            float y = orientation.getY(1) - orientation.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }
        return 0.f;
    }

    /**
     * is touch area video space
     * @param rawX
     * @param rawY
     * @return true: in space, false: not in space
     */
    private boolean isTouchInVideoSpace(float rawX, float rawY) {
        Logger.debug(TAG, "touchVideoSpace input x is " + rawX + ", input y is " + rawY);
        return liveView.isInVideoSpace(rawX, rawY);
    }

    /**
     * is touch area player view
     * @param rawX
     * @param rawY
     * @return true: is in player view, else false
     */
    private boolean isInPlayerArea(float rawX, float rawY) {
        return liveView.isInPlayerArea(rawX, rawY);
    }

    /**
     * is touch in touch area, includes control controller, channel controller
     * @param rawX
     * @param rawY
     * @return true: is in touch area, else false
     */
    private boolean isInTouchArea(float rawX, float rawY) {
        return liveView.isInTouchArea(rawX, rawY);
    }

    /**
     * Must run after liveView exists, because it installs touchListener on it. touchListener is
     * also what feeds the detector.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                presenter.toggleControls();
                return super.onSingleTapConfirmed(e);
            }
        });
        if (liveView != null) {
            liveView.setTouchListener(touchListener);
        }
    }

    /**
     * Order matters: the device must be found before any adapter is built, and liveView must exist
     * before initViews and before the orientation branch. Every early finish() returns before the
     * receivers that onDestroy expects are fully set up beyond EventBus and the local receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarColor(this, R.color.clr_black);
        Logger.debug(TAG, "test live onCreate, start : " + System.currentTimeMillis());
        // srcId names the camera for the whole life of the screen. getCurrentDeviceId and
        // getPlayingSrcId both return it.
        srcId = getIntent().getStringExtra(EXTRA_SRC);
        Logger.info(TAG, "DHPlayerActivity onCreate srcId : " + srcId);
        EventBus.getDefault().register(this);
        needsLayoutRefresh = true;

        // Local broadcasts this screen reacts to. The matching unregister is in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(".DeleteCamera");
        intentFilter.addAction(".close.activities");
        intentFilter.addAction(".UpdateCameraFirmware");
        intentFilter.addAction(".updatefaceimprove");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.screenReceiver, intentFilter);

        // A non-empty .AP_KEY3 extra means the device comes from the local AP device store instead
        // of the device manager. An unknown src id in that store closes the screen at once.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(".AP_KEY3"))) {
            CameraApDeviceItem deviceItem = AppDeviceStore.getInstance().getDevice(srcId);
            if (deviceItem == null) {
                finish();
                return;
            }
            MtaStatisticUtils.countEvent("0_Live_AP_Tool_click");
            cameraInfo = deviceItem;
            // For an AP device in record mode 2 without SD card support, the shared timeline data
            // is reset before playback starts.
            if (cameraInfo.getPlayRecordMode() == 2 && !cameraInfo.isSupportSdcard()) {
                TimelineDataManager.getInstance().reset();
            }
        } else {
            cameraInfo = DeviceManager.getInstance().findDeviceBySrcId(null, getCurrentDeviceId());
        }

        // Nothing below can run without camera info, so the screen finishes and returns.
        if (cameraInfo == null) {
            Logger.info(TAG, String.format("Activity finished because no cameara info found for %s", getCurrentDeviceId()));
            finish();
            return;
        }

        // Starts the AP duration timing, which onDestroy ends, and arms the 30-second AP timeout.
        if (cameraInfo.isApMode()) {
            MtaStatisticUtils.startTiming("0_LIVE_AP_duration");
            uiHandler.sendEmptyMessageDelayed(MSG_AP_TIMEOUT, AP_TIMEOUT_MS);
        }
        // The theme is set before setContentView, so the layout inflates with the dark or light
        // theme.
        if (AppConfig.isTargetPackage) {
            setTheme(R.style.aniTheme_Dark);
        } else {
            setTheme(R.style.aniTheme_Light);
        }
        // The same start time becomes playId, and the reporter is created with it before any
        // player state can arrive.
        playStartTime = System.currentTimeMillis();
        statsReporter = new FluencyReporter(0, cameraInfo);
        playId = String.valueOf(playStartTime);
        CLGPTimelineMessage.playId = playId;

        EncryptedPreference configStore = EncryptedPreference.open(DHRefactorPlayerActivity.this, PREF_KEY);
        String snapshotDir = SnapshotPaths.getSnapshotDir(DHRefactorPlayerActivity.this);
        Logger.debug(TAG, "init save mp4 path:" + snapshotDir);

        // Build order matters: the options adapter feeds the model adapter and the device wrapper,
        // and all three feed the presenter built after them.
        playerOptions = new CameraInfoAdapter(cameraInfo);

        // Priority access from the device is saved first. The mode-full check below can overwrite
        // it.
        final int[] priorityModes = cameraInfo.getPriorityAccess();
        if (priorityModes != null) {
            Logger.debug("updatePriorityAccess", "updatePriorityAccess" + priorityModes);
            playerOptions.saveChannelIndexes(priorityModes);
        }
        Logger.debug("updatePriorityAccess", "isSupportModeFull:" + cameraInfo.getServiceRelayNumber());

        playbackManager = new LiveModelAdapter(accountStore, cameraInfo, playerOptions, configStore, snapshotDir);

        deviceConfig = new DeviceInfoWrapper(cameraInfo, playerOptions);

        presenter = new LivePresenter(accountStore, playbackManager, deviceConfig, this);
        isSupportSwipe = deviceConfig.isFisheyeMode();

        // modeFull is 5 for doorbells and 4 otherwise. Mode-full support 1 saves {1, modeFull}, so
        // a doorbell gets {1, 5}. Support 2 saves {modeFull, modeFull}. Any other value keeps the
        // priority access saved above.
        int modeFull = deviceConfig.isDoorbell() ? 5 : 4;
        if (1 == cameraInfo.getSupportModeFull()) {
            playerOptions.saveChannelIndexes(new int[]{1, modeFull});
        } else if (2 == cameraInfo.getSupportModeFull()) {
            playerOptions.saveChannelIndexes(new int[]{modeFull, modeFull});
        }

        if (deviceConfig.isDoorbell()) {
            configStore.putBoolean(PREF_LIVE, true).commitChanges();
        }

        // The build variant chooses the window pixel format: 17 for the YUV variant and 1 for any
        // other.
        if (AppConfig.buildVariant.useYuvSurfaceFormat()) {
            getWindow().getAttributes().format = 17;
        } else {
            getWindow().getAttributes().format = 1;
        }

        // Wake-up extras from a doorbell call; together with the device type they decide the
        // starting orientation below.
        boolean isOpenDoor = getIntent().getBooleanExtra(".OpenDoorbellWakeup", false);
        boolean isOpenDoorSucc = getIntent().getIntExtra(".startresult", -1) == 1;
        setContentView(R.layout.dh_ref_player);
        soundPlayer = new WakeLockHolder(getApplicationContext());

        // -1 means no event time was given. isEventPlayback records whether one was passed before
        // doorbells and SD card playback discard it, so for those devices the timeline starts
        // without an event time.
        long eventTime = getIntent().getLongExtra(EXTRA_EVENT, -1L);
        isEventPlayback = eventTime != -1L;
        if (deviceConfig.isDoorbell() || deviceConfig.isPlaySDCard()) {
            eventTime = -1L;
        }
        if (presenter == null) {
            finish();
            Logger.error(TAG, "livePresenter is null");
        }
        presenter.startTimeline(eventTime);

        // The clock style and zone name follow the device's time zone string, not the phone's
        // zone; the 12 or 24 hour choice follows the phone.
        TimeFormatUtils.applyClockStyleAndName(TimeZone.getTimeZone(TimeZoneUtils.getZoneIdFromString(deviceConfig.getTimeZone())),
                TimeZoneUtils.getZoneName(this, TimeZoneUtils.getZoneIdFromString(deviceConfig.getTimeZone())), SystemUtils.is24HourFormat(this));

        ApplicationManager.getInstance().addListener(appStateListener);
        SystemUtils.getScreenSize(this, screenSize);

        // The bar controller is created before initViews, because initViews installs touchListener
        // on it and the portrait branch below calls setPortraitLayout on it.
        initLivePresenter();

        // A doorbell opened by a wake-up, or with a start result of 1, opens in landscape.
        // Everything else is locked to user portrait.
        if (cameraInfo.isDoorbell() && (isOpenDoor || isOpenDoorSucc)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            liveView.setPortraitLayout();
        }
        initViews();

        playRecordMode = cameraInfo.getPlayRecordMode();
        fisheyeInstallPos = cameraInfo.getFisheyeInstallPos();
        orientationHelper = new DeviceOrientationHelper(this);

        // Runs after initViews, because its layout pass may call playerController, which initViews
        // sets.
        setLandscapeFlags(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        Logger.debug(TAG, "test live onCreate, end : " + System.currentTimeMillis());

        if (cameraInfo.isPrivateShare()) {
            initPrivateShare();
        }
        // The relay callback is added last. onDestroy removes it after super.onDestroy.
        RelayManager.getInstance().addCallback(messageCallback);
        handleNotificationReply(false);
    }

    /**
     * Builds the bar controller with both listener objects, so bar events reach
     * liveControlListener and PTZ quick-location queries reach liveCallbackListener.
     */
    private void initLivePresenter() {
        liveView = new DHPlayerBarController(this, deviceConfig, liveControlListener, liveCallbackListener);
    }

    /**
     * Finds the views, sets up the player and its callbacks, chooses a cover or spinner, lays out
     * once and wires touch handling; onCreate calls it after liveView exists.
     */
    private void initViews() {
        Logger.debug(TAG, "test live onCreate, initViews start : " + System.currentTimeMillis());
        playerView = (CLXPlayerView) findViewById(R.id.dh_player);
        // The player view is set up for fisheye or normal video and told whether AVC hardware
        // decoding is supported before its controller is fetched.
        playerView.initCamera(cameraInfo.isFishEyeCamera(),
                CodecSupport.isAvcHwDecodeSupported(), cameraInfo, true);
        // For private shares, the share id is exchanged for a token asynchronously. A result with
        // code 0 installs the token on the cloud API and on the player. Any other result, or null,
        // leaves both unchanged.
        if (cameraInfo.isPrivateShare()) {
            CloudApiManager.getInstance().convertShareIdToToken(cameraInfo.getShareId(), new ResultCallback<ShareIdToTokenResult>() {
                @Override
                public void onResult(final ShareIdToTokenResult shareIdToTokenResult) {
                    if (shareIdToTokenResult != null && shareIdToTokenResult.getCode() == 0) {
                        accountStore.verifyConfig("token", shareIdToTokenResult.getToken());
                        playerView.setShareToken(shareIdToTokenResult.getToken());
                    }
                }
            });
        }

        // The player view queries this callback for playback state. It returns an empty timestamp
        // array, a frame time from the model adapter (0 until that adapter exists), a playing flag
        // true only for SD card playback outside private shares, and a seekable flag that is
        // always true.
        playerView.setPlayerViewCallback(new PlaybackState() {
            @Override
            public long[] getTimestamps() {
                return new long[0];
            }

            @Override
            public long getDuration() {
                long frameHandle;
                if (playbackManager != null) {
                    frameHandle = playbackManager.getFrameTime(cameraInfo.getAudioFormat());
                } else {
                    frameHandle = 0;
                }
                ClSdkLog.logDebug(TAG, "record handler:" + frameHandle);
                return frameHandle;
            }

            @Override
            public boolean isPlaying() {
                return deviceConfig.isPlaySDCard() && !deviceConfig.isPrivateShare();
            }

            @Override
            public boolean isSeekable() {
                return true;
            }
        });
        // The controller is fetched after initCamera and gets playerListener. That listener is the
        // only path by which state changes reach the handler.
        playerController = playerView.getPlayerController();
        playerController.setListener(playerListener);

        videoContainer = (ViewGroup) findViewById(R.id.dhplayer_videoviewcontainer);
        messageText = (TextView) findViewById(R.id.dhplayerbar_text_msg);
        messageText.setVisibility(View.GONE);
        loadingBar = (ProgressBar) findViewById(R.id.dhplayerbar_progressbar);
        tipsText = (TextView) findViewById(R.id.dhplayerbar_tv_tips);

        coverView = findViewById(R.id.v_player_cover);
        coverImage = (ImageView) findViewById(R.id.dhplayer_first_show_image);

        // The cached thumbnail is shown as a cover only while the device is online and powered on
        // and a thumbnail exists. Otherwise the spinner shows instead.
        boolean isDeviceOnline = cameraInfo.isOnline();
        boolean isPowerOn = cameraInfo.isDeviceStatusOn();
        Bitmap thumbnailBitmap = ThumbnailManager.getInstance().getBitmap(cameraInfo.getSrcId());
        if (isDeviceOnline && isPowerOn && thumbnailBitmap != null) {
            coverImage.setImageBitmap(thumbnailBitmap);
            if (!isSupportSwipe) {
                ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                // Cover height uses the thumbnail's short side over its long side. A 1920x1080
                // bitmap gives min(0.5625, 1.78) = 0.5625, so with a screenSize[1] of 1080 the
                // cover is 607 pixels tall. Swipe mode hides the cover entirely.
                float imageRatio = thumbnailBitmap.getHeight() * 1.0f / thumbnailBitmap.getWidth();
                scaleRatio = Math.min(imageRatio, 1.0f / imageRatio);
                layoutParams.height = (int) (screenSize[1] * scaleRatio);
                coverImage.setVisibility(View.VISIBLE);
            } else {
                coverImage.setVisibility(View.GONE);
            }
            loadingBar.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        }

        // With no frame size known yet, portrait falls back to 16:9 unless swipe mode forces 1:1
        // or the player already reports a ratio.
        updateVideoLayout();
        initGestureDetector();
        Logger.debug(TAG, "test live onCreate, initViews end : " + System.currentTimeMillis());
    }

    /**
     * Returns early until initViews has found both views. Landscape makes the cover and the video
     * container fill their parent. Portrait sizes the cover from scaleRatio and gives the
     * container screenSize[1] as its height.
     */
    private void updateCoverLayout() {
        if (coverImage == null || videoContainer == null) {
            return;
        }

        ViewGroup.LayoutParams imageParams = coverImage.getLayoutParams();
        ViewGroup.LayoutParams videoParams = videoContainer.getLayoutParams();

        if (isLandscape()) {
            imageParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            if (scaleRatio != 0) {
                imageParams.height = (int) (screenSize[1] * scaleRatio);
            }
            int width = aspectRatio[0];
            int height = aspectRatio[1];
            videoParams.height = screenSize[1];
        }
    }

    /**
     * Passes the share's view and PTZ permissions to the bar controller.
     */
    private void initPrivateShare() {
        if (liveView != null) {
            liveView.setPrivateShare(cameraInfo.getPrivView(), cameraInfo.getPrivPTZ());
        }
    }

    /**
     * A refresh intent for the same camera goes back to live if it is not already live, runs the
     * notification-reply step again and resets the orientation. A refresh for another camera
     * closes this screen and starts the intent again. Any other intent plays the event given by
     * time and id.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        Logger.info(TAG, "DHPlayerActivity onNewIntent");
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXTRA_REFRESH, false)) {
            String srcIdValue = intent.getStringExtra(EXTRA_SRC);
            if (!TextUtils.isEmpty(srcIdValue) && srcIdValue.equalsIgnoreCase(srcId)) {
                if (!presenter.isLive()) {
                    presenter.onGotoLivePressed();
                } else {
                    Logger.debug(TAG, "skip onNewIntent, because live is playing");
                }
                handleNotificationReply(true);
                boolean isOpenDoor = intent.getBooleanExtra(".OpenDoorbellWakeup", false);
                boolean isOpenDoorSucc = intent.getIntExtra(".startresult", -1) == 1;
                if ((isOpenDoor || isOpenDoorSucc) && deviceConfig.isDoorbell()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                // The refresh flag is cleared before the restart, so the intent no longer counts
                // as a refresh when it is delivered again.
                intent.putExtra(EXTRA_REFRESH, false);
                finish();
                startActivity(intent);
            }
        } else {
            // A missing event time defaults to now. The record lookup may return null, and
            // onPlayEvent still receives that null together with the time.
            long eventTime = intent.getLongExtra(EXTRA_EVENT, System.currentTimeMillis());
            String eventId = intent.getStringExtra(".EVENTID");
            TimelineRecord data = liveView == null ? null : liveView.findEventRecord(eventTime, eventId);
            if (data != null) {
                Analytics.getInstance().trackEvent(DHRefactorPlayerActivity.this, "clips_played_from_events_screen");
            }
            presenter.onPlayEvent(false, data, eventTime);
            handleNotificationReply(true);
        }
    }

    /**
     * Window flags and layout are updated before super.onConfigurationChanged runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(TAG, "onConfigurationChanged");
        setLandscapeFlags(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the fullscreen window flags, recomputes the layout, and when both the bar controller
     * and the presenter exist, turns the bar and makes the controls auto-hide only in landscape.
     */
    private void setLandscapeFlags(boolean isLandscape) {
        setFullscreenFlags(isLandscape);
        refreshVideoLayout();
        if (liveView != null && presenter != null) {
            liveView.applyOrientation(isLandscape, presenter.isLive());
            presenter.setAutoHideControls(isLandscape);
        }
    }

    /**
     * The two window flags are always set as opposites, so the window is fullscreen exactly in
     * landscape.
     */
    private void setFullscreenFlags(boolean isLandscape) {
        if (isLandscape) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * A handle of 0 detaches the player from the MP4 muxer. The presenter calls this when the
     * player reports state 0 during teardown.
     */
    @Override
    public void releaseMp4Mux() {
        if (playerController != null) {
            playerController.setMP4MuxHandle(0L);
        }
    }

    /**
     * Releases the wake lock, removes the device's audio talker, sends stats event 1002 and
     * releases the player. Exceptions from the release are logged and ignored so teardown
     * continues.
     */
    @Override
    public void stopPlayer() {
        Logger.info(TAG, "Stop video player: start");
        soundPlayer.release();
        String srcId = "";
        if (cameraInfo != null) {
            srcId = cameraInfo.getSrcId();
            cameraInfo.destroyAudioTalker();
        }
        if (statsReporter != null) {
            statsReporter.reportEvent(1002, 0, playId,
                    presenter != null && presenter.isLive(), "", null);
        }
        if (playerView != null) {
            Logger.info(TAG, "Stop video player: invoke thread to stop player, player = " + playerView);
            try {
                // The status-0 broadcast goes out only while isRendering is still true, so it must
                // run before the flag is cleared below. Devices that allow full relay never send
                // it.
                if (cameraInfo != null && !cameraInfo.allowFullRelay() && isRendering) {
                    Intent intent = new Intent(ACTION_UPDATE_STATUS);
                    intent.putExtra(EXTRA_SRC, srcId);
                    intent.putExtra(EXTRA_STATUS, 0);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                // isReleasing makes showConnecting prepare a fresh player instead of seeking,
                // until state 2, 5 or 6 clears it.
                isReleasing = true;
                isRendering = false;
                playerController.setVolume(0);
                playerController.releasePlayer();
                Logger.debug(TAG, "set surface null");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Logger.info(TAG, "Stop video player: thread to stop player end, player = " + playerView);
            }
        } else {
            Logger.info(TAG, "Stop video player: player == null");
        }

        Logger.info(TAG, "Stop video player: end");
    }

    /**
     * Pauses the player only when it is prepared (state 5 or above). A player that is not prepared
     * is stopped fully instead.
     */
    @Override
    public void pausePlayer() {
        Logger.info(TAG, "Pause video player: start");
        soundPlayer.release();
        if (playerView != null) {
            Logger.info(TAG, "Pause video player start, player = " + playerView);
            try {
                isRendering = false;
                if (isPrepared()) {
                    Logger.info(TAG, "Pause video player: player = " + playerView);
                    playerController.pause();
                } else {
                    Logger.info(TAG, "Stop video player because the player is not prepared");
                    stopPlayer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Logger.info(TAG, "Pause video player end, player = " + playerView);
            }
        } else {
            Logger.info(TAG, "Pause video player: player == null");
        }

        // The spinner is hidden on every path, including when no player view exists.
        loadingBar.setVisibility(View.GONE);

        Logger.info(TAG, "Pause video player: end");
    }

    /**
     * Resets the player view. Then in landscape it switches the container's bottom margin between
     * 0 and 1 and sets the params again, which lays the container out again at almost the same
     * size.
     */
    @Override
    public void onCodecChanged() {
        if (playerView != null) {
            playerController.resetView();
        }

        if (isLandscape()) {
            ViewGroup.MarginLayoutParams rel_seek_lay_params = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
            if (rel_seek_lay_params.bottomMargin == 0) {
                rel_seek_lay_params.bottomMargin = 1;
            } else {
                rel_seek_lay_params.bottomMargin = 0;
            }
            videoContainer.setLayoutParams(rel_seek_lay_params);
        }
    }

    @Override
    protected void onResume() {
        // Allows suspend again. onPause blocks suspend while a permission request is pending.
        ApplicationManager.getInstance().setAllowSuspend(true);
        super.onResume();
        isMuteOnPause = false;
        Logger.debug(TAG, "test live onResume, start : " + System.currentTimeMillis());
        // When coming back from a permission dialog, the flag is cleared and presenter.onResume is
        // skipped, matching the skipped pause in onPause.
        if (isPermissionRequested) {
            isPermissionRequested = false;
            return;
        }
        if (presenter == null) {
            Logger.debug(TAG, "livePresenter is null");
            finish();
        }
        // The presenter learns whether the bar is fullscreen. Then the play mode shows the days
        // left until the service expires.
        presenter.onResume(liveView != null && liveView.isFullScreen());
        if (liveView != null) {
            liveView.setPlayMode(deviceConfig.getRemainingDaysToBeExpire());
        }

        Logger.debug(TAG, "test live onResume, end : " + System.currentTimeMillis());
    }

    /**
     * Only the sound-warning reply type does anything. On a new intent an existing warning is
     * closed first. The WarningDialog is created once and reused, and the warning is enabled again
     * each time.
     */
    private void handleNotificationReply(boolean isOnNewIntent) {
        if ("media_notification_sound_warning".equals(getIntent().getStringExtra("common_notification_reply_type"))) {
            if (isOnNewIntent && notificationHandler != null) {
                notificationHandler.closeWarning();
            }

            if (notificationHandler == null) {
                notificationHandler = new WarningDialog(this, cameraInfo);
            }
            notificationHandler.enableWarning();
        }
    }

    /**
     * While a permission request is pending, suspend is blocked and pausing is skipped, matching
     * onResume. Otherwise the player is muted first when isMuteOnPause is set, and the presenter
     * pauses playback with the same flag.
     */
    @Override
    protected void onPause() {
        if (isPermissionRequested) {
            ApplicationManager.getInstance().setAllowSuspend(false);
        }
        // The AP failure dialog is dismissed on every pause, before the permission check.
        if (apFailDialog != null) {
            apFailDialog.dismiss();
        }
        super.onPause();
        if (isPermissionRequested) {
            return;
        }
        // Muting comes before the presenter pause, so a doorbell left for settings is silent at
        // once.
        if (isMuteOnPause) {
            playerController.setVolume(0);
        }
        presenter.pausePlayback(isMuteOnPause);
    }

    /**
     * Releases the resources set up by onCreate in roughly reverse order. It checks most fields
     * for null, because onCreate may have finished early before creating them.
     */
    @Override
    protected void onDestroy() {
        lastFrame = null;
        if (statsReporter != null) {
            statsReporter.flush();
        }
        if (deviceConfig != null && deviceConfig.isDoorbell()) {
            EncryptedPreference.open(IPCamApplication.getAppContext(), PREF_KEY).putBoolean(PREF_LIVE, false).commitChanges();
        }

        if (overlayController != null) {
            overlayController.release();
            overlayController = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (playerOptions != null) {
            CameraSessionApi session = playerOptions.openLive(false, false, false);
            if (session != null) {
                session.getState();
            }
        }

        // Cancels a pending AP timeout so its dialog cannot open on a destroyed screen, and ends
        // the AP timing started in onCreate.
        uiHandler.removeMessages(MSG_AP_TIMEOUT);
        if (cameraInfo != null && cameraInfo.isApMode()) {
            MtaStatisticUtils.endTiming("0_LIVE_AP_duration");
        }

        if (infoOverlay != null) {
            infoOverlay.stop();
            infoOverlay = null;
        }
        if (presenter != null) {
            presenter.onDestroy();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.screenReceiver);
        if (liveView != null) {
            liveView.destroy();
        }
        ApplicationManager.getInstance().removeListener(appStateListener);
        // Clears the static play id set in onCreate, so later stats events are not tied to this
        // screen.
        CLGPTimelineMessage.playId = null;
        if (lowBatteryDialog != null) {
            lowBatteryDialog.dismiss();
            lowBatteryDialog = null;
        }
        super.onDestroy();
        RelayManager.getInstance().removeCallback(messageCallback);
        if (notificationHandler != null) {
            notificationHandler.closeWarning();
        }
        // Orientation is reset to portrait as the final step.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Back first leaves landscape. Next the presenter may dismiss its tips. Only when it had none
     * to dismiss does the screen take a snapshot of a rendering live view and then leave.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOrientation(false);
        } else if (!presenter.dismissTips()) {
            if (presenter.isLive() && isRendering) {
                captureSnapshot();
            }
            super.onBackPressed();
        }
    }

    /**
     * Runs only for the target package or for AP devices. The captured frame replaces the
     * in-memory thumbnail at once and is written on a background task as a quality-100 JPEG to a
     * cache file. Write errors are only printed.
     */
    private void captureSnapshot() {
        if (!AppConfig.isTargetPackage && !deviceConfig.isApMode()) {
            return;
        }
        final Bitmap frame = playerController.captureFrame();
        if (frame == null) {
            Logger.debug(TAG, "getFramePlayerNotHardware bitmap is null");
            return;
        }
        // The thumbnail cache is updated on the calling thread before the file write starts, so a
        // device list shown next already has the new frame.
        ThumbnailManager.getInstance().putBitmap(cameraInfo.getSrcId(), frame);
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    final String path = SystemUtils.createCacheFile(cameraInfo.getSrcId());
                    File file = new File(path);
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    public String getCurrentDeviceId() {
        return srcId;
    }

    /**
     * The source id of the camera this screen plays.
     */
    public String getPlayingSrcId() {
        return srcId;
    }

    /**
     * Every battery state updates the bar. State 1 opens the low-battery dialog only the first
     * time it arrives.
     */
    @Override
    public void setBatteryValue(int newState, int newReason) {
        if (isFinishing()) {
            return;
        }
        liveView.setBatteryValue(newState, newReason);
        if (newState == 1 && !isLowBatteryShownFlag) {
            isLowBatteryShownFlag = true;
            showLowBatteryDialog();
        }
    }

    @Override
    public void showLiveCount(int step) {
        if (isFinishing()) {
            return;
        }
        liveView.showLiveCount(step);
    }

    @Override
    public void showUpdateProgress(int newScale) {
        if (isFinishing()) {
            return;
        }
        liveView.showUpdateProgress(newScale);
    }

    @Override
    public void showCameraOffView(boolean coverOn) {
        if (coverOn) {
            loadingBar.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
        }
        liveView.setCoverState(coverOn);
    }

    @Override
    public void showRefreshPlayView(boolean isHidden) {
        if (isHidden) {
            loadingBar.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
        }
        liveView.showRefreshPlayView(isHidden);
    }

    /**
     * Replaces any open progress dialog. The dialog cannot be cancelled, and its key listener also
     * consumes the first Back press (repeat count 0).
     */
    @Override
    public void showProgressDialog(final String title, final int resId) {
        if (isFinishing()) {
            return;
        }
        dismissProgressDialog();
        loadingDialog = ProgressDialog.show(DHRefactorPlayerActivity.this, title, getResources().getString(resId), true, true);
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Does nothing once the screen is finishing. Errors during dismissal are logged, and
     * loadingDialog is cleared only after a dismiss that succeeds.
     */
    @Override
    public void dismissProgressDialog() {
        if (isFinishing()) {
            return;
        }
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ex) {
            Logger.info(TAG, "dismiss progress circle occur unexpected error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void showToast(final int resId) {
        SystemUtils.showShortToast(DHRefactorPlayerActivity.this, resId);
    }

    /**
     * Network changes go to the presenter. Losing the network in AP mode also opens the AP device
     * list with CLEAR_TOP and closes this screen.
     */
    @Override
    public void onNetworkChanged(boolean isNetworkActive) {
        Logger.info("NetworkManager", ">>>>>>>>>>onNetworkStatusChanged");
        if (isNetworkActive) {
            if (presenter != null) {
                presenter.onNetworkReconnect();
            }
        } else {
            if (presenter != null) {
                presenter.onNetworkDisconnected();
            }

            if (deviceConfig.isApMode()) {
                startActivity(new Intent(DHRefactorPlayerActivity.this, APDeviceListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }
    }

    @Override
    public void updateLiveState(boolean isPlaying) {
        if (isPlaying) {
            if (messageText != null) {
                messageText.setVisibility(View.GONE);
            }
            loadingBar.setVisibility(View.GONE);
        }
        liveView.updateLiveState(isPlaying);
    }

    @Override
    public void showDoorbellSleepView() {
        playerView.setVisibility(View.GONE);
        liveView.showClosed();
        loadingBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
    }

    @Override
    public void showNoNetwork() {
        playerView.setVisibility(View.GONE);
        liveView.showResumeState();
        loadingBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
    }

    @Override
    public void showDoorbellWakingView() {
        liveView.showClosed();
    }

    @Override
    public void showReplayView(boolean isVisible) {
        playerView.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        if (liveView != null) {
            liveView.showReplayView(isVisible);
        }
    }

    @Override
    public void showOfflineView() {
        playerView.setVisibility(View.GONE);
        liveView.showConnectionLost();
        loadingBar.setVisibility(View.GONE);
        messageText.setText(R.string.live_camera_lost_connection);
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * Stops playback, then covers the video with the dark cover color and the max-connection
     * message.
     */
    @Override
    public void showReachMaxCount() {
        stopPlayer();
        coverView.setBackgroundColor(getResources().getColor(R.color.player_black_cover));
        coverView.setVisibility(View.VISIBLE);
        liveView.showConnectionLost();
        loadingBar.setVisibility(View.GONE);
        messageText.setText(R.string.live_device_reach_max_connection_count);
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopUpdateTimelineStatus() {
        playerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        if (liveView != null) {
            liveView.showStandby();
        }
    }

    /**
     * Hides the cover and the spinner and shows the player. In landscape the layout is refreshed
     * only the first time, through needsLayoutRefresh.
     */
    @Override
    public void onPlaySuccess(final boolean isTimeline) {
        hideCoverImage();
        // Runs once per screen, because needsLayoutRefresh is never set again after onCreate.
        if (isLandscape() && needsLayoutRefresh) {
            needsLayoutRefresh = false;
            updateVideoLayout();
        }

        coverView.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);

        loadingBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        if (liveView != null) {
            liveView.setRenderState(isTimeline);
        }

        // A one-touch call request, from the cam_call extra or the reply type, is cleared from the
        // intent before it is acted on, so later successes do not repeat it. It shows a busy toast
        // while talking, or starts talk when isTimeline is true and the device has a microphone.
        if (getIntent().getBooleanExtra("cam_call", false)
                || "media_notification_one_touch_call".equals(getIntent().getStringExtra("common_notification_reply_type"))) {
            getIntent().putExtra("cam_call", false);
            getIntent().putExtra("common_notification_reply_type", "");
            if (presenter.isTalking()) {
                SystemUtils.showShortToast(DHRefactorPlayerActivity.this, getString(R.string.one_button_call_busy));
            } else if (isTimeline && liveView != null && playbackManager.hasMicrophone()) {
                liveView.setAudioTalkEnabled(true);
                liveControlListener.onTalkRequested();
            }
        }
    }

    @Override
    public void updateTimelineEvents(boolean isPoster) {
        if (liveView != null) {
            liveView.updateTimelineEvents(isPoster);
        }
    }

    /**
     * Builds playId again from the same start time, so the id stays what onCreate set and is
     * published to CLGPTimelineMessage again.
     */
    @Override
    public void onSessionRestart(boolean isNewSession) {
        playId = String.valueOf(playStartTime);
        CLGPTimelineMessage.playId = playId;
    }

    @Override
    public void resetTimeline() {
        if (liveView != null) {
            liveView.resetTimeline();
        }
    }

    /**
     * True only for player state 9. It is false without a controller.
     */
    @Override
    public boolean isPlaying() {
        return playerController != null && 9 == playerController.getPlayStatus();
    }

    /**
     * Treats every state from 5 up as prepared. pausePlayer uses this to choose between pausing
     * and stopping.
     */
    public boolean isPrepared() {
        return playerController != null && playerController.getPlayStatus() >= 5;
    }

    /**
     * True only for state 10. Both state 8 and startTimelinePlay check it.
     */
    public boolean isStopped() {
        return playerController != null && 10 == playerController.getPlayStatus();
    }

    /**
     * Returns 0 when no controller exists or when the status query throws.
     */
    @Override
    public int getPlayerState() {
        try {
            if (playerController != null) {
                return playerController.getPlayStatus();
            }
        } catch (Exception ex) {
        }
        return 0;
    }

    @Override
    public boolean isRendering() {
        return isRendering;
    }

    /**
     * Builds one timeline update from the current time from getCurrentTime, the event types at
     * that time and the download rate. The rate text is shown only when the player has a state
     * above 0 or is rendering, for example as a formatted size followed by "/s". Otherwise the
     * speed text is empty.
     */
    @Override
    public void updatePlayDuration(final long realTime) {
        long currentTime = getCurrentTime();
        boolean showSpeed = playerView != null && (getPlayerState() > 0 || isRendering);
        List<EventInfo.EventType> events = presenter.getEventTypes(currentTime);
        // The download bitrate is read only when showSpeed is true, so no controller call happens
        // for an idle player.
        String speed = showSpeed ? SizeFormatter.formatSize(playerController.getDownloadBitrate()) + "/s" : "";
        if (liveView != null) {
            liveView.updateTimeline(realTime, currentTime, presenter.isLive(), showSpeed, events, speed);
        }
    }

    @Override
    public long getCurrentPlayTime() {
        if (liveView != null) {
            return liveView.getCurrentPosition();
        }
        return 0L;
    }

    /**
     * EventBus calls this on the main thread because of ThreadMode.MAIN. Types 7 and 13 report SD
     * card format results, 10 stops the player, 11 closes the screen and 12 updates the defence
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DeviceEvent arg) {
        switch (arg.getType()) {
            case 7:
                Logger.info(TAG, "receive eventbus: format sd card success");
                presenter.onFormatSDCardSuccess();
                break;
            case 8:
                Logger.info(TAG, "receive eventbus : wake door bell");
                break;
            case 10:
                Logger.info(TAG, "receive eventbus : EVENT_CLOSE_PLAYER, isFinishing:" + isFinishing());
                if (!isFinishing()) {
                    stopPlayer();
                }
                break;
            case 11:
                Logger.info(TAG, "receive eventbus : EVENT_CLOSE_PLAYER_ACTIVITY");
                finish();
                break;
            case 12: {
                // A gateway change applies when its data is not empty and the device id ends with
                // it. For example, id abc123 with data 123 matches.
                String gateway = String.valueOf(arg.getData());
                boolean mySelf = !TextUtils.isEmpty(gateway) && deviceConfig.getDeviceId().endsWith(gateway);
                Logger.info(TAG, String.format("receive eventbus: change gateway:%s,defence:%s,isMySelf:%s", gateway, deviceConfig.isDefenceOn(), mySelf));
                if (mySelf) {
                    setGatewayDefence(deviceConfig.isDefenceOn());
                }
                break;
            }
            case 13:
                presenter.onFormatSDCardFail();
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes the aspect and scale, resizes the cover and the container, then passes the aspect
     * to the bar controller. Frame-size changes, state 9 and onPlaySuccess call it.
     */
    private void updateVideoLayout() {
        computePlayerAspect();
        updateCoverLayout();
        if (liveView != null) {
            liveView.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Runs the same three steps as updateVideoLayout. setLandscapeFlags uses it on every
     * orientation change.
     */
    private void refreshVideoLayout() {
        computePlayerAspect();
        updateCoverLayout();
        if (liveView != null) {
            liveView.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Landscape uses the screen size as the aspect and sets the player's scale ratio. Portrait
     * resets the scale to 1.0 and takes the aspect from the first source that is available.
     */
    private void computePlayerAspect() {
        if (isLandscape()) {
            aspectRatio = new int[]{screenSize[0], screenSize[1]};
            // A wall-mounted fisheye with a timeline uses the screen's own ratio; 2340 by 1080
            // gives about 2.17. Without a timeline it uses 1.23.
            if (deviceConfig.isFishEyeWallMounted()) {
                if (deviceConfig.isTimelineAvailable()) {
                    Logger.debug(TAG, "updatePlayerAspect ratio is " + (float) screenSize[0] / screenSize[1]);
                    playerController.setScaleRation((float) screenSize[0] / screenSize[1]);
                } else {
                    playerController.setScaleRation(1.23f);
                }
            } else if (videoWidth != 0 && videoHeight != 0) {
                // With a known frame size, the ratio is the screen aspect divided by the video
                // aspect. A 2340 by 1080 screen and 1920 by 1080 video give 2340*1080/1080/1920 =
                // 1.21875. With no frame size yet, the scale is left as it was.
                playerController.setScaleRation((float) screenSize[0] * videoHeight / screenSize[1] / videoWidth);
            }
        } else {
            if (playerView != null) {
                playerController.setScaleRation(1.0f);
            }
            // Portrait order: swipe mode forces 1:1, a known frame size is copied into the array,
            // a playing player fills the array itself, and otherwise the aspect is 16:9.
            if (isSupportSwipe) {
                aspectRatio = new int[]{1, 1};
            } else if (videoWidth != 0 && videoHeight != 0) {
                aspectRatio[0] = videoWidth;
                aspectRatio[1] = videoHeight;
            } else if (playerView != null && isPlaying()) {
                playerController.getAspectRatio(aspectRatio);
            } else {
                aspectRatio = new int[] {16, 9};
            }
        }
    }

    /**
     * False once the screen is finishing, so layout and snapshot code treat a closing screen as
     * portrait.
     */
    private boolean isLandscape() {
        return !isFinishing() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void hideCoverImage() {
        Logger.info(TAG, "post delay to hide image");
        if (coverImage.getVisibility() != View.GONE) {
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the video with a black cover and the given message, and clears the bar's overlays
     * and playback state.
     */
    @Override
    public void showNoVideoHint(final int resId) {
        hideCoverImage();
        coverView.setVisibility(View.VISIBLE);
        coverView.setBackgroundColor(getResources().getColor(R.color.clr_black));
        liveView.release2();
        liveView.dismissOverlays();
        loadingBar.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(getString(resId));
    }

    @Override
    public void updateTimelinePosition(final long timestamp, final boolean isPlaying) {
        liveView.seekTo(timestamp, isPlaying);
    }

    @Override
    public void refreshTimeline() {
        liveView.onSeekFinished();
    }

    /**
     * Only one error dialog exists at a time. It cannot be cancelled, and OK clears the field and
     * closes the screen.
     */
    @Override
    public void showPlayError(final int resId) {
        if (!isFinishing() && errorDialog == null) {
            errorDialog = MessageUtils.builder(this).setTitle5(getResources().getString(R.string.common_info_title))
                    .setMessage(getString(resId))
                    .setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            errorDialog = null;
                            finish();
                        }
                    }).create();
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * Retrying is signalled only by the local invalid-token broadcast; this screen does nothing
     * else itself.
     */
    @Override
    public void onLoadRetry() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INVALID_TOKEN));
    }

    /**
     * Volume is 0 when muted and 1 otherwise. The bar's mute icon is updated in the same call.
     */
    @Override
    public void setMuteState(boolean isMuted) {
        if (playerController != null) {
            playerController.setVolume(isMuted ? 0 : 1);
        }
        if (liveView != null) {
            liveView.setMuted(isMuted);
        }
    }

    @Override
    public void showTalkView(boolean onAudioTalk) {
        if (liveView != null) {
            liveView.setAudioTalkEnabled(onAudioTalk);
        }
    }

    @Override
    public void hideTalkView() {
        if (overlayController != null) {
            overlayController.hide();
        }
    }

    @Override
    public void setControlsVisible(boolean shared) {
        if (liveView != null) {
            liveView.setControlsVisible(shared);
        }
    }

    @Override
    public void showTalkVolume(long timestamp) {
        if (liveView != null) {
            liveView.showTalkVolume(timestamp);
        }
    }

    public void setCaptureBusy(boolean isBusy) {
        if (liveView != null) {
            liveView.setCaptureBusy(isBusy);
        }
    }

    /**
     * Starting a recording captures the current frame into lastFrame for the preview shown when it
     * stops.
     */
    @Override
    public void setRecordingState(boolean recording) {
        if (recording && playerController != null) {
            lastFrame = playerController.captureFrame();
        }

        if (liveView != null) {
            liveView.setRecording(recording);
        }
    }

    /**
     * On success, each saved file is announced to the media scanner. Landscape shows a toast and
     * portrait shows the captured frame. The bar leaves recording state on every path.
     */
    @Override
    public void onRecordStopped(boolean success, String message, boolean allowRelaySharing) {
        if (success) {
            try {
                // The message holds one path or several comma-separated paths. For example,
                // "a.mp4,b.mp4" sends two scan broadcasts. A SecurityException from sending is
                // printed and the result is still shown.
                if (message.contains(",")) {
                    for (String p : message.split(",")) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(p))));
                    }
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(message))));
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (isLandscape()) {
                SystemUtils.showShortToast(DHRefactorPlayerActivity.this, R.string.live_record_success);
            } else {
                liveView.showCapturedFrame(lastFrame);
            }
        } else {
            SystemUtils.showShortToast(this, getString(R.string.common_setting_failed));
        }
        liveView.setRecording(false);
    }

    /**
     * A null result is ignored. Status 0 with a path lets the bar show the result, and if the bar
     * declines, a saved message with the thumbnail path is shown. Status 2 reports low memory, and
     * any other status reports failure.
     */
    @Override
    public void onSnapshotResult(SnapshotManager.SnapshotResult result) {
        if (result != null) {
            Logger.debug(TAG, "snapshot result path:" + result.path);
            if (result.status == 0 && !TextUtils.isEmpty(result.path)) {
                if (liveView != null && !liveView.showSnapshotResult(result)) {
                    showSnapshotMessage(String.format(getString(R.string.live_capture_saved), result.thumbnailPath));
                }
            } else if (2 == result.status) {
                showSnapshotMessage(getString(R.string.live_capture_low_memory));
            } else {
                showSnapshotMessage(getString(R.string.common_fail_et));
            }
        }
    }

    /**
     * Marks capture as busy, sets the tip text and fades it in. The tip hides itself four seconds
     * after the fade ends.
     */
    private void showSnapshotMessage(String message) {
        setCaptureBusy(true);
        tipsText.setText(message);
        showTipsAnimated();
    }

    @Override
    public void showUpdateFailed() {
        liveView.showUpdateFailed();
    }

    @Override
    public void showUpdateComplete() {
        liveView.showUpdateComplete();
    }

    @Override
    public void onIotOperateSuccess() {
        // An arm or disarm shows through the gateway's change event (12); the snapshot's tip and
        // mode are not this operation's.
        Logger.info(TAG, "iot operation succeeded");
    }

    @Override
    public void showLocalMissedCount(int action) {
        liveView.showMissedEventCount(action);
    }

    @Override
    public void showPtzHint() {
        liveView.showPtzHint();
    }

    @Override
    public void updateTimelineSections(boolean isEventRange) {
        if (liveView != null) {
            liveView.updateTimelineSections(isEventRange);
        }
    }

    @Override
    public void showUpdateStatus(UpdateProgress.UpdateStatus state) {
        liveView.setUpdateStatus(state);
    }

    /**
     * Starts or resumes live playback. A player past state 5 that is not being released only seeks
     * back to live. Otherwise any old player is released and a new one is prepared and started.
     */
    @Override
    public void showConnecting() {
        Logger.info(TAG, "startPlayLiveData start, CLPlayer status:" + (playerView != null ? playerController.getPlayStatus() : -1));
        if (isFinishing()) {
            return;
        }
        if (soundPlayer != null) {
            soundPlayer.acquire();
        }
        if (liveView != null) {
            liveView.onLiveStart();
        }
        Logger.info(TAG, "startPlayLiveData start, CLPlayer bReleasing:" + isReleasing);
        // This path skips prepare and keeps the current stream session. The timestamps {1, 0, 0}
        // are passed as they stand.
        if (!isReleasing && playerController.getPlayStatus() > 5) {
            playerController.seekWithTimeline(0, new long[]{1L, 0L, 0L});
            Logger.info(TAG, "startPlayLiveData start, CLPlayer seek");
            return;
        }
        Logger.info(TAG, "startPlayLiveData start, CLPlayer preparePlayer");
        if (playerController.getPlayer() != null) {
            Logger.info(TAG, "startPlayLiveData getMediaPlayer not null, release");
            playerController.releasePlayer();
        }
        // RTT stats for the device are taken before prepare. The info overlay shows them later.
        rttStats = HolePunchManager.getInstance().getRttInfo(getCurrentDeviceId());
        playerController.prepare();
        Logger.info(TAG, "startPlayLiveData start, CLPlayer status:" + (playerView != null ? playerController.getPlayStatus() : -1));
        // The stream session is read after prepare and start. onTalkRequested passes it to the
        // presenter.
        streamSession = playerView.getStreamSession();
        if (liveView != null && deviceConfig.isFisheyeMode()) {
            playerView.setFishEyeMode(liveView.getFisheyeMode());
        }
        playerController.start();
        // Each new start gets a fresh request id, so its stats and talk reports are tagged
        // separately.
        refreshRequestId();
        Logger.info(TAG, "startPlayLiveData start, CLPlayer status:" + (playerView != null ? playerController.getPlayStatus() : -1));
        Logger.info(TAG, "startPlayLiveData end");
    }

    /**
     * Plays recorded video from the given timestamps and keeps the URL in timelineUrl. A player in
     * state 10 is started first. SD card playback outside private shares seeks within the current
     * stream. Other sources seek to the URL using the current playbackType.
     */
    @Override
    public void startTimelinePlay(long[] timestamps, String url, boolean unused) {
        Logger.info(TAG, "startPlayTimelineData start, CLPlayer status:" + (playerView != null ? playerController.getPlayStatus() : -1));
        this.soundPlayer.acquire();
        refreshRequestId();
        // The speed is reset through the bar listener's onSpeedChanged(1), which asks the
        // presenter for play mode 1.
        liveControlListener.onSpeedChanged(1);
        this.timelineUrl = url;
        boolean seekDirectly = presenter.isPlaySDCard() && !deviceConfig.isPrivateShare();
        if (isStopped()) {
            playerController.start();
        }
        presenter.onTimelineScrollStart();
        if (seekDirectly) {
            playerController.seekWithTimeline(0, timestamps);
        } else {
            playerController.seekToTimeline(0, timestamps, this.timelineUrl, playbackType, null);
        }
        ShowTimeTracker.startStage(ShowTimeTracker.ShowTimeStage.RenderTimeline);
        Analytics.getInstance().trackEvent(this, "playing_timeline");
        Logger.info(TAG, "startPlayTimelineData end ");
        if (liveView != null) {
            liveView.dismissOverlays();
        }
    }

    /**
     * Live play with the time-OSD feature uses the phone clock. Every other case uses the player's
     * own time.
     */
    public long getCurrentTime() {
        return presenter.isLive()
                ? (deviceConfig.getTimeOSDFeature() ? System.currentTimeMillis() : playerController.getCurrentTime())
                : playerController.getCurrentTime();
    }

    /**
     * Landscape follows the sensor so either landscape side works. Portrait is fixed.
     */
    public void setOrientation(boolean isLandscape) {
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * matchesCurrentDevice is read after the super call. When it is set, the presenter is told the
     * device is online.
     */
    @Override
    public void onDeviceValueChanged(CameraDevice device, Object data) {
        super.onDeviceValueChanged(device, data);
        if (matchesCurrentDevice) {
            Logger.debug(TAG, "onLineDevice cameraInfo srcId is " + device.getSrcId());
            presenter.onDeviceOnline();
        }
    }

    /**
     * When matchesCurrentDevice is set after the super call, the presenter is told the device is
     * offline.
     */
    @Override
    public void onDeviceFlagChanged(CameraDevice device, boolean value) {
        Logger.debug(TAG, "offLineDevice cameraInfo srcId is " + device.getSrcId());
        super.onDeviceFlagChanged(device, value);
        if (matchesCurrentDevice) {
            presenter.onDeviceOffline();
        }
    }

    /**
     * A matching change tells the presenter the device's power is on.
     */
    @Override
    public void onDeviceChanged(CameraDevice device) {
        super.onDeviceChanged(device);
        Logger.debug(TAG, "turnOnDevice cameraInfo srcId is " + device.getSrcId());
        if (matchesCurrentDevice) {
            presenter.onDevicePowerChanged(true);
        }
    }

    /**
     * A matching add tells the presenter the device's power is off.
     */
    @Override
    public void onDeviceAdded(CameraDevice device) {
        super.onDeviceAdded(device);
        Logger.debug(TAG, "turnOffDevice cameraInfo srcId is " + device.getSrcId());
        if (matchesCurrentDevice) {
            presenter.onDevicePowerChanged(false);
        }
    }

    /**
     * For a shared device that was not removed through this screen's own confirmation, shows a
     * dialog whose OK closes the screen.
     */
    @Override
    public void onSessionResult(String deviceSrcId, String value, boolean isShared) {
        Logger.debug(TAG, "removeDevice cameraInfo srcId is " + deviceSrcId);
        super.onSessionResult(deviceSrcId, value, isShared);
        if (matchesCurrentDevice && isShared && !isDeleteConfirmed) {
            MessageUtils.builder(this).setMessage(R.string.share_device_delete)
                    .setPositiveButton(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create().show();
        }
    }

    /**
     * Matching status codes go to the presenter together with the device.
     */
    @Override
    public void onDeviceCodeChanged(CameraDevice device, int value) {
        super.onDeviceCodeChanged(device, value);
        if (matchesCurrentDevice) {
            Logger.debug(TAG, "updatingStatus src is " + device.getSrcId() + " value is " + value);
            presenter.onDeviceStatusChanged(device, value);
        }
    }

    /**
     * A matching device passes its preset state to the bar.
     */
    @Override
    public void onDeviceRemoved(CameraDevice device) {
        super.onDeviceRemoved(device);
        if (matchesCurrentDevice) {
            liveView.setPresetAction(device.getPresetState());
        }
    }

    /**
     * In AP mode only the device name is refreshed.
     */
    @Override
    public void onDeviceListLoaded(List<CameraDevice> list, DataSource source) {
        if (deviceConfig.isApMode()) {
            if (cameraInfo != null) {
                liveView.setDeviceName(cameraInfo.getName());
            }
            return;
        }
        // A NOTEXIST source, or a list whose first element is null, closes the screen. A null or
        // empty list keeps the screen open but changes nothing.
        if (source != DataSource.NOTEXIST && (list == null || list.size() <= 0 || list.get(0) != null)) {
            // Only a list with exactly one device, from a source other than DB, replaces
            // cameraInfo and refreshes the reporter and the bar.
            if (liveView != null && list != null && list.size() == 1 && DataSource.DB != source) {
                cameraInfo = list.get(0);
                if (statsReporter != null) {
                    statsReporter.setDevice(cameraInfo);
                }
                liveView.setDeviceName(cameraInfo.getName());
                liveView.refreshDeviceInfo();
                liveView.refreshDeviceStatus();
                Logger.debug(TAG, String.format("notifyDeviceChange lastMode:%s, currentMode:%s", playRecordMode, cameraInfo.getPlayRecordMode()));
                // A changed record mode is stored so the next change compares against it, and the
                // presenter switches storage.
                if (playRecordMode != cameraInfo.getPlayRecordMode()) {
                    playRecordMode = cameraInfo.getPlayRecordMode();
                    presenter.onStorageSwitched();
                }
                // For fisheye mode, a changed install position replaces the stored one and the
                // fisheye mode is applied again to the player.
                if (deviceConfig.isFisheyeMode() && !fisheyeInstallPos.equalsIgnoreCase(deviceConfig.getFisheyeInstallPos())) {
                    fisheyeInstallPos = cameraInfo.getFisheyeInstallPos();
                    if (playerView != null) {
                        playerView.setFishEyeMode(liveView.getFisheyeMode());
                    }
                }
                liveView.refreshSettings();
                // A device that has been switched off stops playback and shows a black cover in
                // place of the video.
                if (!cameraInfo.isDeviceStatusOn()) {
                    stopPlayer();
                    coverImage.setVisibility(View.GONE);
                    coverView.setBackgroundColor(getResources().getColor(R.color.clr_black));
                    coverView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void showAdList(List<AdItem> list) {
        if (liveView != null) {
            liveView.setAdItems(list);
        }
    }

    @Override
    public void setWifiStrength(final int doorbellPower) {
        if (liveView != null) {
            liveView.setWifiStrength(doorbellPower);
        }
    }

    @Override
    public void showMissedEventCount(int mode) {
        if (liveView != null) {
            liveView.showMissedEventCount(mode);
        }
    }

    @Override
    public void setEventListVisible(boolean state) {
        if (liveView != null) {
            liveView.setEventListVisible(state);
        }
    }

    /**
     * Reports whether the bar's timeline is visible. It is false before the bar exists.
     */
    @Override
    public boolean isControlsVisible() {
        if (liveView != null) {
            return liveView.isTimelineVisible();
        }
        return false;
    }

    @Override
    public void showSwitchTip(boolean enabled) {
        if (liveView != null) {
            liveView.showSwitchTip(enabled);
        }
    }

    @Override
    public void showPtzTip(boolean enabled) {
        if (liveView != null) {
            liveView.showPtzTip(enabled);
        }
    }

    /**
     * Retrying is asked for only on a mobile data connection.
     */
    @Override
    public boolean shouldRetryRtsp() {
        return NetworkUtil.isMobileConnected(getApplicationContext());
    }

    /**
     * Replaces any warning that is showing. The dialog cannot be cancelled, and OK passes the
     * checkbox state to retryPlay.
     */
    @Override
    public void showRetryDialog() {
        if (isFinishing()) {
            return;
        }
        if (networkWarningDialog != null && networkWarningDialog.isShowing()) {
            networkWarningDialog.dismiss();
            networkWarningDialog = null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.warnning_change_to_3g_network_dialog, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.warnning_change_to_3g_network_dialog_cb);
        networkWarningDialog = MessageUtils.builder(this).setView(view).setTitle5(getString(R.string.change_wifi_3g_title_ed))
                .setPositiveButton(getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        presenter.retryPlay(checkBox.isChecked());
                        dialog.dismiss();
                    }
                }).create();
        networkWarningDialog.setCancelable(false);
        networkWarningDialog.show();
    }

    @Override
    public void setTalkButtonEnabled(boolean enabled) {
        if (liveView != null) {
            liveView.setTalkButtonEnabled(enabled);
        }
    }

    @Override
    public void showDoorbellSleepHint() {
        liveView.showDoorbellSleepHint();
    }

    @Override
    public void onShareCancelled() {
        finish();
    }

    /**
     * Skipped while an update dialog is already showing. Later only closes it. Update closes it
     * and asks the presenter to refresh the device state. UpdateManager is told that the dialog
     * was shown.
     */
    @Override
    public void showUpgradeView() {
        if (isFinishing()) {
            return;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        updateDialog = MessageUtils.builder(this).setMessage(UpdateManager.getUpdateMessage(this))
                .setNegativeButton(R.string.homepage_update_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                            updateDialog = null;
                        }
                    }
                })
                .setPositiveButton(R.string.homepage_dialog_update_this_device, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                            updateDialog = null;
                        }
                        if (presenter != null) {
                            presenter.refreshDeviceState();
                        }
                    }
                }).setCancelable(false).create();
        updateDialog.show();
        UpdateManager.setDialogShown(true);
    }

    private void openCameraPage(int nextId) {
        startActivity(AdvertJumpUtil.buildWebIntent(this, cameraInfo.getSrcId(), nextId));
    }

    /**
     * Tracks three analytics events and opens ContentActivity with fragment type 5 for this
     * camera.
     */
    public void openEventsScreen(long timestamp) {
        Analytics.getInstance().trackEvent(this, "1_Video_Events");
        Map<String, String> map = new HashMap<>();
        Analytics.getInstance().trackEvent(this, "tap_on_events");
        map.put("from", "PhonePlayer");
        Analytics.getInstance().trackEvent(this, "View_events_screen", map);
        Intent intent = new Intent();
        // Channel devices are opened under their relay src id, and the channel number is sent as
        // .CHANNEL_ID.
        intent.putExtra(EXTRA_SRC, cameraInfo.isChannelDevice() ? cameraInfo.getRelaySrcId() : cameraInfo.getSrcId());
        intent.putExtra(".fragmentType", 5);
        intent.putExtra(".CHANNEL_ID", cameraInfo.getChannelNo());
        intent.setClass(this, ContentActivity.class);
        startActivity(intent);
    }

    private void openCloudAlbum() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SRC, cameraInfo.isChannelDevice() ? cameraInfo.getRelaySrcId() : cameraInfo.getSrcId());
        intent.putExtra(".ALBUM_TYPE", 901);
        intent.setClass(this, CloudAlbumActivity.class);
        startActivity(intent);
    }

    /**
     * A hidden tip fades in over 500 ms and schedules MSG_HIDE_TIPS 4 seconds after the fade ends.
     * A tip that is already visible only restarts the 4-second timer, so repeated messages keep it
     * on screen.
     */
    private void showTipsAnimated() {
        if (tipsText != null && tipsText.getVisibility() != View.VISIBLE) {
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE_TIPS, 4000L);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            set.addAnimation(animation);
            // Pending hides are removed before the fade, so an older timer cannot cut the new tip
            // short.
            uiHandler.removeMessages(MSG_HIDE_TIPS);
            tipsText.setVisibility(View.VISIBLE);
            tipsText.startAnimation(animation);
        } else {
            uiHandler.removeMessages(MSG_HIDE_TIPS);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_TIPS, 4000L);
        }
    }

    /**
     * Fades the tip out over 500 ms and sets it to GONE only when the fade ends.
     */
    private void hideTipsAnimated() {
        if (tipsText != null && tipsText.getVisibility() != View.GONE) {
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    tipsText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            set.addAnimation(animation);
            tipsText.startAnimation(animation);
        }
    }

    /**
     * Turns a single-finger drag into one PTZ step. It requires a press that began in the video
     * space, a PTZ device, live play, display zoom exactly 100, no pinch, rendering, and movement
     * of more than 5 pixels on either axis.
     */
    private void handleSlidePtz(MotionEvent event) {
        // Private shares may only drive PTZ when their PTZ permission is 1.
        if (deviceConfig.isPrivateShare() && deviceConfig.getPrivPTZ() != 1) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        int dx = (int) (x - downX);
        int dy = (int) (y - downY);
        int displayZoom;
        if (isRendering) {
            displayZoom = playerController.getDisplayZoom();
        } else {
            displayZoom = 0;
        }
        Logger.info("SLIDEPTZ",
                String.format("x=%s,y=%s,dtx=%s,dty=%s,isDownInSurface=%s,isRendering=%s,zoom=%s,isDoubleFinger:%s",
                        x, y, dx, dy, isTouchDownInPlayer, isRendering, displayZoom, isPinching));
        if (isTouchDownInPlayer && deviceConfig.isSupportPtzFeature() && presenter.isLive() && displayZoom == 100 && !isPinching
                && isRendering && (Math.abs(dx) > 5 || Math.abs(dy) > 5)) {
            // The axis with the larger movement wins. Right, left, down and up map to directions
            // 1, 2, 3 and 4.
            if (Math.abs(dx) > Math.abs(dy)) {
                // The step is the drag as millionths of the matching screen dimension. A dx of 270
                // over 1080 gives 250000. Horizontal drags divide by screenSize[0] in landscape
                // and by screenSize[1] in portrait.
                int step = (int) ((double) Math.abs(dx) / (isLandscape() ? screenSize[0] : screenSize[1]) * 1E06);
                Logger.info("SLIDEPTZ", String.format("dtx = %s, screenSize = %s, step = %s", Math.abs(dx),
                        isLandscape() ? screenSize[0] : screenSize[1], step));
                if (dx > 0) {
                    presenter.ptzMove(1, step);
                } else {
                    presenter.ptzMove(2, step);
                }
            } else {
                // Vertical drags use the other dimension, screenSize[1] in landscape and
                // screenSize[0] in portrait, so each axis is measured against its own screen edge.
                int step = (int) ((double) Math.abs(dy) / (isLandscape() ? screenSize[1] : screenSize[0]) * 1E06);
                Logger.info("SLIDEPTZ", String.format("dtx = %s, screenSize = %s, step = %s", Math.abs(dy),
                        isLandscape() ? screenSize[1] : screenSize[0], step));
                if (dy > 0) {
                    presenter.ptzMove(3, step);
                } else {
                    presenter.ptzMove(4, step);
                }
            }
        }
    }

    /**
     * Creates a new request id and installs it as the player's data-source URL and the presenter's
     * report tag, then sends stats event 1001.
     */
    private void refreshRequestId() {
        requestId = ProtoLogManager.generateRequestId();
        playerView.setInnerDataSource(new PlayerSource() {
            @Override
            public String getUrl() {
                return requestId;
            }
        });
        presenter.setReportTag(requestId);
        if (statsReporter != null) {
            statsReporter.reportEvent(1001, 0, playId, presenter != null && presenter.isLive(),
                    SystemUtils.getPlayerInfo(playerController, playerView, cameraInfo),
                    SystemUtils.getStreamMode(playerView));
        }
    }

    /**
     * Failure with code 20041 shows the record-failed toast. Code 0 shows a success message naming
     * the clip and the cloud album. Any other code shows the save-failed toast. The bar leaves
     * local-record state in every case.
     */
    @Override
    public void onClipResult(boolean success, int code, String name) {
        SystemUtils.dismissLoadingDialog();
        if (!success && code == 20041) {
            SystemUtils.showShortToast(this, R.string.live_save_record_failed_ed);
        } else if (code == 0) {
            SystemUtils.showShortToast(this,
                    String.format(getResources().getString(R.string.live_make_clip_success), name,
                            getResources().getString(R.string.mine_cloudalbum)));
        } else {
            SystemUtils.showShortToast(this, R.string.ios_save_failed);
        }
        liveView.setLocalRecord(false);
    }

    /**
     * Ignored while finishing. Success hides the bar's loading state and confirms the deletion.
     * Either way the bar leaves local-record state and reloads the timeline.
     */
    @Override
    public void onDeleteResult(boolean success, int code) {
        if (isFinishing()) {
            return;
        }
        if (success) {
            if (liveView != null) {
                liveView.hideLoading();
            }
            SystemUtils.showShortToast(this, getString(R.string.live_timeline_deleted));
        } else {
            SystemUtils.showShortToast(this, getString(R.string.live_video_delete_failed_et));
        }
        liveView.setLocalRecord(false);
        liveView.refreshTimeline();
    }

    public void setGatewayDefence(boolean isDefenceOn) {
        liveView.setGatewayDefence(isDefenceOn);
    }

    @Override
    public void set4GStrength(int speed) {
        liveView.set4GStrength(speed);
    }

    @Override
    public void updateDoorbellBattery() {
        liveView.updateDoorbellBattery();
    }

    /**
     * Sets the player speed from PLAYBACK_SPEEDS and tells the bar the index, together with
     * whether the player is rendering.
     */
    @Override
    public void setPlayModeView(int speedIndex) {
        playerController.setPlaybackSpeed(PLAYBACK_SPEEDS[speedIndex]);
        liveView.setSpeedIndex(speedIndex, isRendering);
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Opens only when no AP failure dialog is showing. Re-add opens the AP link add flow, and
     * cancel only closes the dialog.
     */
    private void showApFailDialog() {
        if (apFailDialog != null && apFailDialog.isShowing()) {
            return;
        }
        apFailDialog = MessageUtils.builder(this).setTitle3(R.string.ap_play_fail_title)
                .setMessage(getResources().getString(R.string.ap_play_fail))
                .setPositiveButton(R.string.ap_readd, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        startActivity(WebIntentFactory.createApLinkAddIntent(DHRefactorPlayerActivity.this));
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.common_cancel, null).create();
        apFailDialog.show();
    }

    /**
     * Any earlier low-battery dialog is dismissed first, so at most one is open. The new dialog
     * cannot be cancelled.
     */
    private void showLowBatteryDialog() {
        if (lowBatteryDialog != null) {
            lowBatteryDialog.dismiss();
            lowBatteryDialog = null;
        }
        lowBatteryDialog = MessageUtils.builder(this).setMessage(getString(R.string.live_low_battery_alarm))
                .setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).create();
        lowBatteryDialog.setCancelable(false);
        lowBatteryDialog.show();
    }

    @Override
    public void onRequestCompleted(CameraEventListener.CameraEventType eventType, Object data, Map<String, String> params) {
    }

    @Override
    public void onDeviceOffline(CameraDevice androidCameraInfo) {
    }

    public void onPlayFailed() {
    }

    /**
     * ui listener
     */
    private DHPlayerBarController.LiveViewListener liveControlListener = new DHPlayerBarController.LiveViewListener() {
        // The bar's button events arrive here, and most forward to the presenter. Returning to
        // live also resets the speed to 1.0 and raises the volume unless the saved mute preference
        // is set.
        @Override
        public void onResumeLive() {
            presenter.onGotoLivePressed();
            playerController.setPlaybackSpeed(1.0);
            if (!EncryptedPreference.open(getApplicationContext(), PREF_KEY).getBoolean(PREF_MUTE, false)) {
                playerController.setVolume(1.0f);
            }
        }

        @Override
        public void onPauseRequested() {
            presenter.stopTimelinePlay();
        }

        @Override
        public void onStopRequested() {
            presenter.skipToEventEnd();
        }

        @Override
        public void onBackRequested() {
            onBackPressed();
        }

        // Opens the settings page for this camera; the page depends on the device type.
        @Override
        public void onSettingsRequested() {
            // Doorbells are muted while settings are open, through onPause and state 9.
            isMuteOnPause = deviceConfig.isDoorbell();
            // AP devices open ContentActivity with fragment type 7 and return without the
            // analytics event.
            if (cameraInfo.isApMode()) {
                Intent intent = new Intent();
                intent.putExtra(".fragmentType", 7);
                intent.putExtra(EXTRA_SRC, getCurrentDeviceId());
                intent.setClass(DHRefactorPlayerActivity.this, ContentActivity.class);
                startActivity(intent);
                return;
            }
            Analytics.getInstance().trackEvent(DHRefactorPlayerActivity.this, "1_Video_CameraSettings");
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SRC, cameraInfo.getSrcId());
            intent.putExtra(".isGateway", deviceConfig.isGateway());
            String channelId = String.valueOf(deviceConfig.getChannelNo());
            String parentMac = cameraInfo.getRelaySrcId();
            // Doorbells open the native settings screen with channel and parent ids. Other devices
            // open a web settings page built with the current cloud token.
            if (cameraInfo.isDoorbell()) {
                intent.setClass(DHRefactorPlayerActivity.this, DHSettingActivity.class);
                intent.putExtra(".CHANNEL_ID", channelId);
                intent.putExtra(".PARENT_MAC", parentMac);
            } else {
                intent = WebIntentFactory.createHybirdChannelIntent(DHRefactorPlayerActivity.this, cameraInfo.getSrcId(),
                        CloudManager.getInstance().getToken(), channelId, parentMac);
            }
            // Request code 1 identifies results that come back from the settings screen.
            startActivityForResult(intent, 1);
            MtaStatisticUtils.countEvent("0_Go_Setting_Page_Count");
        }

        // Recording needs external storage write permission. When the permission is missing, the
        // request sets isPermissionRequested so the lifecycle skips pause and resume around the
        // dialog.
        @Override
        public void onRecordRequested() {
            if (hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                presenter.startRecord();
            } else {
                isPermissionRequested = true;
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        new DeviceBaseActivity.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                presenter.startRecord();
                            }

                            @Override
                            public void onPermissionsDenied(List<String> deniedPermissions) {
                                PermissionUtils.showDeniedToast(DHRefactorPlayerActivity.this, 1);
                            }
                        });
            }
        }

        @Override
        public void onEventSelected(TimelineRecord record, long timestamp) {
            presenter.onTimelineRecordSelected(record, timestamp);
        }

        @Override
        public void onAutoGotoLiveToggled(boolean enabled) {
            presenter.onTimelineReachNow(enabled);
        }

        @Override
        public void onOpenTimeline() {
            presenter.onTimelineReset();
        }

        // Each capture gets a new snapshot path and passes the player controller to the presenter.
        // A denied permission sets capture busy and shows the denied toast.
        @Override
        public void onSnapshotRequested() {
            if (hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                Analytics.getInstance().trackEvent(DHRefactorPlayerActivity.this, "1_Video_Snapshot");
                snapshotPath = SnapshotPaths.getSnapshotFilePath(DHRefactorPlayerActivity.this);
                presenter.captureSnapshot(DHRefactorPlayerActivity.this, playerController, snapshotPath);
            } else {
                isPermissionRequested = true;
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        new DeviceBaseActivity.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                Analytics.getInstance().trackEvent(DHRefactorPlayerActivity.this, "1_Video_Snapshot");
                                snapshotPath = SnapshotPaths.getSnapshotFilePath(DHRefactorPlayerActivity.this);
                                presenter.captureSnapshot(DHRefactorPlayerActivity.this, playerController, snapshotPath);
                            }

                            @Override
                            public void onPermissionsDenied(List<String> deniedPermissions) {
                                setCaptureBusy(true);
                                PermissionUtils.showDeniedToast(DHRefactorPlayerActivity.this, 1);
                            }
                        });
            }
        }

        @Override
        public void onPlayStopRequested() {
            presenter.replayEvent();
        }

        // Starts two-way talk. The start report is made before any check, so it is recorded even
        // when talk does not start.
        @Override
        public void onTalkRequested() {
            reportTalkStart(deviceConfig.getDeviceId());
            // State 1 or below means there is no usable player, so the request ends here.
            if (playerController.getPlayStatus() <= 1) {
                return;
            }
            // With the permission already held, talk starts with the player's audio output
            // pointer, or 0 when audio talk is off.
            if (hasPermissions(new String[]{"android.permission.RECORD_AUDIO"})) {
                long cx = deviceConfig.isAudioTalkEnabled() && playerView != null
                        ? playerController.getAudioOutputPointer() : 0L;
                presenter.startTalk(streamSession, cx);
            } else {
                isPermissionRequested = true;
                requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new DeviceBaseActivity.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        long cx = deviceConfig.isAudioTalkEnabled() && playerView != null
                                ? playerController.getAudioOutputPointer() : 0L;
                        // After a new grant, talk starts only when audio talk is enabled.
                        if (deviceConfig.isAudioTalkEnabled()) {
                            presenter.startTalk(streamSession, cx);
                        }
                    }

                    // A denial sends an end report with status -1, shows the denied toast, stops
                    // talk and hides the talk view.
                    @Override
                    public void onPermissionsDenied(List<String> deniedPermissions) {
                        reportTalkEnd(-1);
                        PermissionUtils.showDeniedToast(DHRefactorPlayerActivity.this, 3);
                        presenter.stopTalk();
                        showTalkView(false);
                    }
                });
            }
        }

        @Override
        public void onTalkReleased() {
            reportTalkEnd(0);
            presenter.stopTalk();
        }

        // Stamps the shared 70019 talk message with the start time, the request id and the device.
        // reportTalkEnd sends it later.
        private void reportTalkStart(String deviceId) {
            CLGPAudioTalkMessage eventMsg = CLGPManager.getInstance()
                    .getEventMsg("70019", CLGPAudioTalkMessage.class);
            eventMsg.setClackTime(System.currentTimeMillis());
            eventMsg.setRequestID(CLGPManager.REQUEST_ID);
            CLGPDevice device = new CLGPDevice();
            device.setDeviceId(deviceId);
            eventMsg.setDevice(device);
        }

        // Completes and sends the same 70019 message. Status 0 marks a normal release and -1 a
        // denied permission.
        private void reportTalkEnd(int statusCode) {
            CLGPAudioTalkMessage eventMsg = CLGPManager.getInstance()
                    .getEventMsg("70019", CLGPAudioTalkMessage.class);
            eventMsg.setEndTime(System.currentTimeMillis());
            eventMsg.setStatusCode(statusCode);
            // Used time is end minus start. A start of 1000 and an end of 4500 give 3500 ms.
            eventMsg.setUsedTime(eventMsg.getEndTime() - eventMsg.getClackTime());
            CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70019", eventMsg, requestId);
        }

        @Override
        public void onEventsRequested(long timestamp) {
            openEventsScreen(timestamp);
        }

        // Sets fisheye cruise on the player with a factor of 1.0 and updates the bar's cruise
        // icon.
        @Override
        public void onCruiseChanged(boolean isCruise) {
            playerController.setFishEyeCruiseStatus(isCruise, 1.0f);
            liveView.setCruise(isCruise);
        }

        // A double click is ignored, so a rapid second tap does not open the album twice.
        @Override
        public void onCloudAlbumRequested() {
            if (!SystemUtils.isDoubleClick()) {
                openCloudAlbum();
            }
        }

        // Toggles orientation: portrait asks for sensor landscape, and landscape asks for
        // portrait.
        @Override
        public void onOrientationToggled() {
            setOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        }

        @Override
        public void onClipRequested(long timestamp) {
            liveView.setLocalRecord(true);
        }

        @Override
        public void onRefreshRequested() {
            if (presenter != null) {
                presenter.refreshDeviceState();
            }
        }

        @Override
        public void onRetryRequested() {
            presenter.onRefreshPlay();
        }

        // The bar enters live mode first, and then the presenter pauses playback without muting.
        @Override
        public void onLiveModeEntered() {
            liveView.enterLiveMode();
            presenter.pausePlayback(false);
        }

        @Override
        public void onStopRecordRequested() {
            presenter.stopRecording();
        }

        @Override
        public void onStreamRequested() {
            presenter.cancelRequests();
        }

        @Override
        public void onPlayToggled() {
            presenter.onUserActive();
        }

        @Override
        public void onVolumeToggled(boolean isOn) {
            presenter.turnOnCamera(isOn);
        }

        @Override
        public void onCloudAlbumOpen() {
            startActivity(new Intent(DHRefactorPlayerActivity.this, CloudAlbumActivity.class)
                    .putExtra(".ALBUM_TYPE", 902));
        }

        // When the service status is 2, the default id is set to "1" and the days left are
        // tracked. A banner whose redirect is "default" opens camera page 0, a non-empty redirect
        // opens the web activity, and a null banner opens camera page nextId.
        @Override
        public void onBannerClicked(AdItem bannerBean, int nextId) {
            if (deviceConfig.getServiceStatus() == 2) {
                AppConfig.defaultId = "1";
                Analytics.getInstance().trackEvent(getApplicationContext(), "4_LIVE_AD_CLICK_DAY",
                        "leftDay", "" + deviceConfig.getRemainingDaysToBeExpire());
            }
            Analytics.getInstance().trackEvent(getApplicationContext(), "1_Click_Timeline_Ads");
            if (bannerBean != null) {
                Logger.info(TAG, String.format("TimelineBannerBean redirectUrl = [%s]", bannerBean.redirectUrl));
                if ("default".equalsIgnoreCase(bannerBean.redirectUrl)) {
                    openCameraPage(0);
                } else if (!TextUtils.isEmpty(bannerBean.redirectUrl)) {
                    Intent intent = new Intent(DHRefactorPlayerActivity.this, DHWebActivity.class);
                    intent.putExtra("..url", bannerBean.redirectUrl);
                    startActivity(intent);
                }
            } else {
                openCameraPage(nextId);
            }
        }

        // Replaces any delete dialog that is showing. Continue marks the delete as confirmed
        // before cancelling the share, so onSessionResult stays quiet.
        @Override
        public void onDeleteDialogRequested() {
            if (isFinishing()) {
                return;
            }

            if (deleteCameraDialog != null && deleteCameraDialog.isShowing()) {
                deleteCameraDialog.dismiss();
                deleteCameraDialog = null;
            }

            deleteCameraDialog = MessageUtils.builder(DHRefactorPlayerActivity.this)
                    .setTitle5(getResources().getString(R.string.common_careful))
                    .setMessage(getResources().getString(R.string.live_delete_shared_camera_ed))
                    .setPositiveButton(getResources().getString(R.string.common_btn_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            isDeleteConfirmed = true;
                            presenter.cancelShare();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.common_btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).create();
            deleteCameraDialog.show();
        }

        @Override
        public void onFullscreenRequested() {
            if (playerView != null && isPlaying()) {
                presenter.resetPtzPosition();
            }
        }

        // The maximum scale is set before the scale, so the new value is checked against the
        // camera's current zoom ratio.
        @Override
        public void onScaleChanged(float scaleRatio) {
            if (playerController != null && cameraInfo != null) {
                playerController.setMaxScale(cameraInfo.getZoomRatio());
                playerController.setScaleRation(scaleRatio);
                if (liveView != null) {
                    liveView.applyScale(scaleRatio);
                }
            }
        }

        @Override
        public void onZoomStep(int scale) {
            if (playerView != null && isPlaying()) {
                presenter.ptzContinuous(scale);
            }
        }

        @Override
        public void onZoomChanged(int step) {
            if (playerView != null) {
                playerView.setFishEyeMode(step);
            }
        }

        // Toggles the video info text. Showing it creates the stats overlay once and starts it.
        // Hiding it stops the overlay but keeps the object for reuse.
        @Override
        public void onInfoToggled() {
            TextView textView = (TextView) DHRefactorPlayerActivity.this.findViewById(R.id.dhplayer_tv_video_info);
            if (textView.getVisibility() == View.VISIBLE) {
                textView.setVisibility(View.GONE);
                if (infoOverlay != null) {
                    infoOverlay.stop();
                }
            } else {
                textView.setVisibility(View.VISIBLE);
                if (infoOverlay == null) {
                    infoOverlay = new StatsOverlay(textView);
                }
                infoOverlay.start();
            }
        }

        @Override
        public void onSettingChanged(int setting) {
            presenter.updateSetting(setting);
        }

        @Override
        public void onVolumeChanged(int volume) {
            presenter.ptzZoom(volume);
        }

        @Override
        public void onTalkCancelled() {
            presenter.hideTalkView();
        }

        // Accepts only ranges where start is before end and the span is at most 600000 ms, which
        // is ten minutes. Other ranges are ignored.
        @Override
        public void onClipRangeSelected(long start, long end, String timeZone) {
            if (start < end && end - start <= 600000L) {
                ArrayList<TimedRecord> list = playbackManager.buildRegionList(start, end);

                // With no region list, a single entry covers from totalDays-1 days ago until now
                // in the camera's region. If totalDays were 7, it would go back six days.
                if (list == null || list.size() == 0) {
                    list = new ArrayList<>();
                    long time = System.currentTimeMillis();
                    list.add(new TimedRecord(time - (NewTimeline.totalDays - 1) * 86400000L, time, cameraInfo.getRegion()));
                }

                // For each region entry, a clip is built from the timeline record found in the
                // range, using that entry's timestamp, expiry and path. When no record is found,
                // the bar leaves local-record mode.
                for (int i = 0; i < list.size(); i++) {
                    TimelineRecord data = liveView.findRecordInRange(start, end);
                    if (data != null) {
                        ClipRecord mergedRecord = new ClipRecord(deviceConfig.getDeviceId(), list.get(i).timestamp,
                                list.get(i).expiresAt, timeZone, data.getDuration(), list.get(i).path);
                        SystemUtils.showLoadingDialog(DHRefactorPlayerActivity.this, getString(R.string.common_connecting_msg));

                        String fileName = TimeFormatUtils.formatFileName(DHRefactorPlayerActivity.this, mergedRecord.getTime());
                        // A null or empty label is replaced with a file name formatted from the
                        // clip time.
                        if (mergedRecord.getLabel() == null || mergedRecord.getLabel().equals("")) {
                            mergedRecord.setLabel(fileName);
                        }
                        presenter.makeClip(mergedRecord);
                    } else {
                        liveView.setLocalRecord(false);
                    }
                }
            }
        }

        @Override
        public void onSpeedChanged(int speed) {
            presenter.setPlayMode(speed);
        }

        @Override
        public void onMuteChanged(boolean isMuted) {
            presenter.toggleMute();
        }

        @Override
        public boolean isPlayingLive() {
            return presenter.isLive();
        }

        @Override
        public void onShareRequested() {
            presenter.setContext(DHRefactorPlayerActivity.this);
        }

        @Override
        public void onSeekPosition(long timestamp) {
            if (presenter != null) {
                presenter.loadTimeline(timestamp);
            }
        }

        @Override
        public void onRangeSelected(long left, long right) {
            if (presenter != null) {
                presenter.deleteRecords(left, right);
            }
        }

        @Override
        public TimelineRecord getCurrentRecord() {
            return presenter.getCurrentRecord();
        }

        @Override
        public boolean isEventPlaybackMode() {
            return isEventPlayback;
        }

        // Lets the bar switch event playback mode on or off. The flag starts from whether onCreate
        // received an event time.
        @Override
        public void setEventPlayback(boolean arg) {
            isEventPlayback = arg;
        }
    };

    /**
     * live state controller
     */
    private PtzQuickLocationView.PtzController liveCallbackListener = new PtzQuickLocationView.PtzController() {

        // Answers queries from the PTZ quick-location view. getPan returns 1 when no-PTZ-preset is
        // supported and 0 otherwise. getTilt returns the share's view permission. Both return 0
        // before deviceConfig exists.
        @Override
        public int getPan() {
            if (deviceConfig != null) {
                return deviceConfig.isSupportNoPTZPreset() ? 1 : 0;
            }
            return 0;
        }

        @Override
        public int getTilt() {
            if (deviceConfig != null) {
                return deviceConfig.getPrivView();
            }
            return 0;
        }

        @Override
        public Bitmap captureFrame() {
            if (playerView != null) {
                return playerController.captureFrame();
            }
            return null;
        }

        // Position queries and moves go through the presenter and are skipped while it is null.
        @Override
        public void requestPosition(PtzQuickLocationView.PositionCallback callback) {
            if (presenter != null) {
                presenter.queryPtzPosition(callback);
            }
        }

        @Override
        public void moveTo(int pan, int tilt) {
            if (presenter != null) {
                presenter.ptzSetPosition(pan, tilt);
            }
        }

        // zoomTo only updates the position shown in the bar; the player is not changed here.
        @Override
        public void zoomTo(int level, int scale) {
            if (liveView != null) {
                liveView.updatePtzPosition(level, scale);
            }
        }
    };

    /**
     * Refreshes the video info text about once a second while it is started. It is created on
     * first use in onInfoToggled and stopped in onDestroy.
     */
    class StatsOverlay {
        private BackgroundTask<?, ?, ?> statsTask;
        private TextView statsView;

        StatsOverlay(TextView view) {
            statsView = view;
        }

        /**
         * Stops any earlier task first, so only one refresh loop runs at a time.
         */
        public void start() {
            stop();
            statsTask = new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... voids) {
                    // The loop publishes progress and then sleeps one second, repeating until the
                    // task is cancelled.
                    while (!isCancelled()) {
                        publishProgress();
                        SystemClock.sleep(1000L);
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(final Void... values) {
                    super.onProgressUpdate(values);
                    // The text is the player info, then the RTT if it was sampled, then the
                    // priority modes with no separator. Modes {1, 4} add " [14]".
                    StringBuilder sb = new StringBuilder(SystemUtils.getPlayerInfo(playerController, playerView, cameraInfo, true));
                    if (rttStats != null) {
                        sb.append(String.format("rtt: %s", rttStats.getRtt()));
                    }
                    int[] priority = cameraInfo.getPriorityAccess();
                    if (priority != null) {
                        sb.append(" [");
                        for (int mode : priority) {
                            sb.append(Integer.valueOf(mode));
                        }
                        sb.append("]");
                    }
                    statsView.setText(sb.toString());
                }
            }.execute();
        }

        /**
         * Turns player statistics off and cancels the task. A second call does nothing, because
         * the task field is then null.
         */
        public void stop() {
            if (statsTask != null) {
                if (playerView != null) {
                    playerController.enableStatisticInfo(false);
                }
                // cancel(true) marks the task cancelled, and the loop ends at its next isCancelled
                // check.
                statsTask.cancel(true);
                statsTask = null;
            }
        }
    }
}
