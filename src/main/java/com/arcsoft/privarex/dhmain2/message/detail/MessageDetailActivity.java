/*
 * Reads the event from the intent, finds its camera and sets up the player view. A main-thread
 * listener carries player callbacks to a live or playback handler, chosen by whether the event has
 * an end time. The presenter calls back through the View methods to toggle loading, errors,
 * controls and layout. The activity owns the player's lifecycle: it prepares a fresh player on
 * every resume and releases it on pause. For playback, a self-reposting runnable on the UI handler
 * turns the player's current time into a 0 to 100 value until a pause, stop, error, completion or
 * release removes it.
 */
package com.arcsoft.privarex.dhmain2.message.detail;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.codec.CodecSupport;
import com.arcsoft.privarex.utils.BaseActivity;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clsdk.player.CLXPlayerContract;
import com.v2.clsdk.player.CLXPlayerView;
import com.v2.clsdk.player.MainThreadPlayerListener;
import com.v2.clsdk.player.PlayerController;

import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * Plays one event of the event list (started by EventListAdapter with .src, .CHANNEL_ID,
 * .starttime, .endtime and .region, the event's download server). A finished event is played back
 * from the cloud; an event that has no end yet is still going on, so the camera is shown live. The
 * collect button saves the event's clip to the cloud album.
 */
public class MessageDetailActivity extends BaseActivity implements MessageContract.View {
    /**
     * Progress refresh period in milliseconds, so the bar moves at most twice a second.
     */
    private static final long PROGRESS_INTERVAL = 500L;

    /**
     * Set only through setPresenter; while it is null, resume and rotation are ignored.
     */
    private MessageContract.Presenter presenter;
    /**
     * Handler of player callbacks, live or playback, created once in onCreate with this activity
     * as its view.
     */
    private BaseDetailPresenter playerListener;
    private CameraDevice device;
    private String srcId;
    private String channelId;
    private long startTime;
    private long endTime;
    private String region;
    /**
     * True when the intent carried no end time. It is fixed for the life of the activity and
     * selects the live timeline, a null region and no progress updates.
     */
    private boolean live;

    private View topBar;
    private CLXPlayerView playerView;
    private CLXPlayerContract playerController;
    private ProgressBar loadingView;
    private TextView errorView;
    private View liveControls;
    private View playbackControls;
    /**
     * Selected means playing; every path that pauses, stops, completes or fails clears it.
     */
    private View playButton;
    private ProgressBar progressBar;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Progress is the elapsed share of the event. Start 1000, end 11000 and current time 6000 give
     * 5000 * 100 / 10000 = 50. Times before the start or past the end are clamped to 0 and 100.
     * The runnable reposts itself even when it cannot compute, so only removeCallbacks ends the
     * chain.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playerController != null && endTime > startTime) {
                long played = playerController.getCurrentTime() - startTime;
                progressBar.setProgress((int) Math.max(0, Math.min(100, played * 100 / (endTime - startTime))));
            }
            uiHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // A missing end time reads as 0, which later makes the event live.
        srcId = getIntent().getStringExtra(".src");
        channelId = getIntent().getStringExtra(".CHANNEL_ID");
        startTime = getIntent().getLongExtra(".starttime", 0L);
        endTime = getIntent().getLongExtra(".endtime", 0L);
        region = getIntent().getStringExtra(".region");
        // Without a matching device the activity finishes before any view or player is set up.
        device = DeviceManager.getInstance().findDeviceBySrcId(null, srcId);
        if (device == null) {
            AppLog.info("MessageDetailActivity", "no device for " + srcId);
            finish();
            return;
        }

        topBar = findViewById(R.id.rl_top_bar);
        playerView = findViewById(R.id.player_view);
        loadingView = findViewById(R.id.pb_loading);
        errorView = findViewById(R.id.tv_error);
        liveControls = findViewById(R.id.layLiveControls);
        playbackControls = findViewById(R.id.layPlaybackControls);
        playButton = findViewById(R.id.iv_play);
        progressBar = findViewById(R.id.progress);
        // The bar always holds a percentage, matching the 0 to 100 values the updater writes.
        progressBar.setMax(100);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Channel devices send the channel number followed by 2, e.g. channel 3 gives 32;
                // other devices send 2, as the event list does.
                int channel = TextUtils.isEmpty(channelId) ? 2
                        : Integer.parseInt(String.format(Locale.getDefault(), "%s%d", channelId, 2));
                presenter.downloadClip(channel, srcId, startTime, endTime);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means playing, so the tap pauses. A prepared but paused player
                // resumes where it was. Anything else, such as a player already released by
                // completion, starts the event again from the beginning.
                if (playButton.isSelected()) {
                    playerController.pause();
                    onPlayPaused();
                } else if (playerController.isPrepared()) {
                    playerController.start();
                    playButton.setSelected(true);
                } else {
                    startPlay();
                }
            }
        });

        // An event without an end is still going on, so it is shown live.
        live = endTime <= 0;
        playerView.initCamera(device.isFishEyeCamera(), CodecSupport.isAvcHwDecodeSupported(), device, live);
        playerController = playerView.getPlayerController();
        // The handler is picked once from live, so a live event never gets playback handling.
        playerListener = live ? new LiveDetailPresenter(this) : new PlaybackDetailPresenter(this);
        // Player callbacks reach the presenter on the UI thread.
        playerController.setListener(new MainThreadPlayerListener(uiHandler, playerListener));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until the presenter registers itself; nothing is started before that.
        if (presenter == null) {
            return;
        }
        presenter.onResume();
        // Re-sends the current configuration so the presenter sees the orientation on every
        // resume, not only when it changes.
        presenter.onConfigChanged(getResources().getConfiguration());
        // Each resume prepares a fresh player, because onPause released the previous one.
        startPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops progress ticks and releases the player, so a paused screen holds no stream.
        stopPlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (presenter != null) {
            presenter.onConfigChanged(newConfig);
        }
    }

    private void startPlay() {
        // Any existing player is released first, so a restart from the play button, a decoder
        // retry or a resume never leaves two streams prepared.
        if (playerController.getPlayer() != null) {
            playerController.releasePlayer();
        }
        // The timeline is {1, start, end}; {1, 0, 0} asks for live.
        long[] timeline = live ? new long[]{1L, 0L, 0L} : new long[]{1L, startTime, endTime};
        // Live passes no region; playback uses the event's download server region from the intent.
        playerController.prepareTimeline(live ? null : region, timeline, PlayerController.PlaybackType.TYPE_NORMAL, null);
        playerController.start();
    }

    private void stopPlay() {
        uiHandler.removeCallbacks(progressUpdater);
        if (playerController != null && playerController.getPlayer() != null) {
            playerController.releasePlayer();
        }
    }

    @Override
    public void setPresenter(MessageContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void resetView() {
        // Puts the screen into its pre-playback state: error hidden, loading shown, play button
        // idle and progress at 0.
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        playButton.setSelected(false);
        resetProgress();
    }

    @Override
    public void showPortraitLayout() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        topBar.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        // Keeps the player in a 16:9 box across the screen width. A width of 1080 gives 1080 * 9 /
        // 16 = 607 by integer division.
        params.height = SystemUtils.getScreenWidth(this) * 9 / 16;
        playerView.setLayoutParams(params);
    }

    @Override
    public void showLandscapeLayout() {
        // Landscape hides the status bar and top bar, and the player fills the parent's height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        topBar.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(params);
    }

    @Override
    public void onPlayStateChanged(int state, int errorCode) {
        // Only logs; the presenter's own handling decides what the screen shows.
        AppLog.info("MessageDetailActivity", String.format(Locale.getDefault(), "play state %d, code %d", state, errorCode));
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoReady() {
        errorView.setVisibility(View.GONE);
        playButton.setSelected(true);
        // Live video has no fixed length, so no progress is tracked for it.
        if (!live) {
            // Removing before posting keeps a single update chain when this is called more than
            // once.
            uiHandler.removeCallbacks(progressUpdater);
            uiHandler.post(progressUpdater);
        }
    }

    @Override
    public void onPlayPaused() {
        playButton.setSelected(false);
        uiHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onPlayCompleted() {
        uiHandler.removeCallbacks(progressUpdater);
        // Completion sets the bar to 100 even if the last tick showed less.
        progressBar.setProgress(100);
        playButton.setSelected(false);
        // A later tap on play starts the event again.
        playerController.releasePlayer();
    }

    @Override
    public void onPlayStopped() {
        uiHandler.removeCallbacks(progressUpdater);
        playButton.setSelected(false);
    }

    @Override
    public void resetProgress() {
        progressBar.setProgress(0);
    }

    @Override
    public void showPlayError() {
        // Progress stops and the play button goes idle, so the next tap runs startPlay again.
        uiHandler.removeCallbacks(progressUpdater);
        playButton.setSelected(false);
        errorView.setText(R.string.common_fail_et);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Info 14: the stream cannot be decoded this way, so the other decoder is tried.
     */
    @Override
    public void showPlayerErrorInfo() {
        // The decoder is toggled before startPlay, which releases the player and prepares it in
        // the new mode.
        playerController.toggleHardwareMode();
        startPlay();
    }

    @Override
    public void showDownloading() {
        // This is the same shared progress dialog that onDownloadResult hides, so a result closes
        // it even without hideDownloading.
        SystemUtils.showProgress(this, getString(R.string.common_connecting_msg));
    }

    @Override
    public void hideDownloading() {
        SystemUtils.hideProgress();
    }

    /**
     * The result may arrive on a request thread. 20041 and the other failures get the messages the
     * event list shows for them.
     */
    @Override
    public void onDownloadResult(final int code, final String fileName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemUtils.hideProgress();
                if (code == 0) {
                    // The success toast text is built from two strings joined by a space.
                    SystemUtils.showShortToast(MessageDetailActivity.this, getString(R.string.toast_has_been_added) + " " + getString(R.string.to_cloud_album));
                } else if (code == 20041) {
                    SystemUtils.showShortToast(MessageDetailActivity.this, R.string.live_save_record_failed_ed);
                } else {
                    SystemUtils.showShortToast(MessageDetailActivity.this, R.string.message_save_error);
                }
            }
        });
    }

    @Override
    public void showLiveControls() {
        liveControls.setVisibility(View.VISIBLE);
        playbackControls.setVisibility(View.GONE);
    }

    @Override
    public void showPlaybackControls() {
        liveControls.setVisibility(View.GONE);
        playbackControls.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPortraitPlaybackBar() {
        // Portrait only makes the bar visible and leaves its place in the layout unchanged.
        playbackControls.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLandscapePlaybackBar() {
        playbackControls.setVisibility(View.VISIBLE);
        // In landscape the player fills the screen, so the bar is raised above it in drawing
        // order.
        playbackControls.bringToFront();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending callback and message on uiHandler, including the progress runnable,
        // so none of them runs after the activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
