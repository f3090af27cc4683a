/*
 * Shows one camera tile in a split-screen list by binding a CameraDevice and choosing, from
 * network, update and device state, whether to show a status tip or start live playback through
 * the CLXPlayerView's controller. bindData wires the player and update listeners; refresh,
 * showPage and the other public refresh calls then funnel into updateStatus, which calls
 * startLivePreview and createPlayer while the page is shown. Player status callbacks, update
 * progress and timeouts go through a Handler whose messages re-run updateStatus or call
 * closePlayer. closePlayer releases the player on a background task guarded by closing, while
 * LiveCountTask and TimeOsdTask check the connection limit and tick the on-screen clock. The
 * checker must be set before bindData for auto-start to happen, and release undoes the
 * registrations.
 */
package com.arcsoft.privarex.dhmain2.multi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.adapter.RecyclerItemHolder;
import com.arcsoft.privarex.codec.CodecSupport;
import com.arcsoft.privarex.dhlive.LiveCountModel;
import com.arcsoft.privarex.doorbell.DoorbellWakeupTask;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.thumbnail.ThumbnailManager;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.UpdateProgress;
import com.privarex.task.BackgroundTask;
import com.privarex.common.DateFormatter;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.e.a.camera.CameraSessionApi;
import com.camera.app.model.ClxMsgParam;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.player.CLXPlayerContract;
import com.v2.clsdk.player.CLXPlayerView;
import com.v2.clsdk.player.PlayerController;
import com.v2.clsdk.player.PlayerEngine;
import com.v2.clsdk.player.PlayerListener;

import java.util.Date;

import tosee.tocoding.com.en.R;

// 分屏列表中的单个直播画面，由 playerController 控制 CLXPlayerView 进行直播播放
public class MultiPlayerSubView extends RecyclerItemHolder<CameraDevice> implements NetworkUtil.NetworkListener {
	private final String timeFormat = "HH:mm:ss";

	/**
	 * True between showPage and hidePage or release; updateStatus starts playback only while it is
	 * true.
	 */
	private boolean isPageShown = false;
	/**
	 * Set at player status 8 or 9 and cleared by closePlayer; onReceiveOnline skips re-evaluation
	 * while it is true, so a running stream is not restarted.
	 */
	private boolean isRendering = false;
	private boolean isPlaying;
	/**
	 * Starts true, so each new player comes up silent until setMuted(false); createPlayer and
	 * status 9 reapply it.
	 */
	private boolean isMuted = true;
	/**
	 * Set by player info code 14; the next stop status (0) sees it, clears it and restarts the
	 * preview, so each switch restarts playback once.
	 */
	boolean isSwitching = false;
	/**
	 * Guards closePlayer so only one background release runs at a time; it is cleared once the
	 * background release has finished, whether or not it threw.
	 */
	private boolean closing;

	private View rootView;
	private CLXPlayerView playerView;
	private Context context;
	private CLXPlayerContract playerController;
	private CameraInfoAdapter deviceSession;

	private Bitmap defaultBitmap;
	private CameraDevice device;
	/**
	 * Last frame size reported by onFrameInfo, used for the scale ratio at status 9.
	 */
	private int videoWidth;
	private int videoHeight;
	private LiveDeviceChecker checker;

	//title bar
	private RelativeLayout statusBar;
	private TextView nameView;//设备名称
	private ImageView thumbnailView;//缩略图
	private TextView tipView;//提示,设备达到最大同时连接数
	private TextView timeView;

	//loading
	private ProgressBar loadingBar;//载入正在加载进度条

	//update progress
	private ProgressBar updateProgressBar;//设置向上更新的进度条

	//mask tip
	private ImageView maskView;
	private TextView messageView;//状态提示文字
	private Button wakeUpButton;
	private DoorbellWakeupTask wakeUpRequest = null;
	/**
	 * Filled with the screen size in initViews; indexes 0 and 1 feed the scale ratio at status 9.
	 */
	private int[] screenSize = new int[2];

	private LiveCountTask liveCountTask;
	/**
	 * At most one clock ticker is kept: stopTimeOsd cancels and drops it before a new one is made.
	 */
	private TimeOsdTask timeOsdTask;
	private boolean playerStarted = false; // 这个变量在这个文件之外并没有用到

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 播放超时
				case 1: {
					// On timeout the spinner goes away and the tile is re-evaluated, which starts
					// the preview again if the page is still shown.
					hideLoading();
					if (isPageShown) {
						updateStatus(isPageShown);
					} else {
						Logger.info("MultiPlayerSubView111", "skip start live preview, page is not shown.");
					}
					break;
				}
				case 2: {
					closePlayer();
					break;
				}
				case 100: {
					updateStatus(isPageShown);
					break;
				}
				case 101: {
					int progress = msg.arg1;
					updateStatus(isPageShown);
					updateProgressBar.setProgress(progress);
					break;
				}
				case 102: //stop
				{
					updateStatus(isPageShown);
					break;
				}
				default:
					break;
			}
		}
	};

	public MultiPlayerSubView(View view) {
		super(view);
		// Registers as a network listener here; release is where it is removed.
		context = view.getContext();
		initViews(view);
		NetworkUtil.addListener(this);
	}

	@Override
	public void bindData(int adapterPosition, CameraDevice data) {
		super.bindData(adapterPosition, data);
		device = data;
		// A new session wrapper per bind; LiveCountTask queries the connection count through it.
		deviceSession = new CameraInfoAdapter(device);
		nameView.setText(device.getName());

		// 低功耗配置
		if (data.isLowPowerCam()) {
			// Low-power cams get a leading icon, one drawable for isLpcCamera devices and another
			// for the rest.
			int resId = data.isLpcCamera() ? R.drawable.splitscreen_ipc_n : R.drawable.splitscreen_doorbell_d;
			nameView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		}
		Logger.info("MultiPlayerSubView111", "onBind:" + device.getSrcId() + ":" + (checker != null && checker.isLive(device.getSrcId())));

		// 初始化player
		playerView.initCamera(device.isFishEyeCamera(), CodecSupport.isAvcHwDecodeSupported(), device, true);

		// 这个是设置默认的图片
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The fallback thumbnail is decoded at a quarter of its width and height (1/16 of the
		// pixels) in RGB_565, two bytes per pixel, keeping the bitmap small.
		opt.inSampleSize = 4;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.equipment_defaultimg_n, opt);

		// 监听模块
		device.addUpdateListener(deviceListener); // 监听设备升级进度

		// 配置player，设置监听的回调
		playerController = playerView.getPlayerController();
		// Player events drive the tile: 7 shows the spinner, 8 and 9 mark rendering and cancel the
		// timeout, 2 closes the player, 0 restarts after a codec switch.
		playerController.setListener(new PlayerListener() {
			@Override
			public void onStatusChanged(int status, int message) {
				Logger.info("MultiPlayerSubView111", String.format("onPlayStateChanged, name=[%s], mac=[%s], playState=[%s], code=[%s]", device.getName(), device.getSrcId(), status, message));
				switch (status) {
					case 7: // 加载中
						showLoading();
						break;
					case 8:
						// Status 8 counts as rendering and cancels the timeout, but unlike 9 it
						// does not start the clock, the live-count check or the scale ratio.
						isRendering = true;
						handler.removeMessages(MSG_ID_TIME_OUT);
						hideLoading();
						break;
					case 9: // 渲染开始了
						isRendering = true;
						isPlaying = true;
						setMuted(isMuted);
						handler.removeMessages(MSG_ID_TIME_OUT);
						thumbnailView.setVisibility(View.GONE);
						// The clock and live-count check start only while the page is shown;
						// doorbells skip the live-count check.
						if (isPageShown) {
							thumbnailView.setVisibility(View.GONE);
							hideLoading();
							onReady();
							startTimeOsd();
							if (!device.isDoorbell()) {
								requestLiveCount();
							}
						}
						// Float ratio screenWidth*videoHeight/screenHeight/videoWidth: a 1080x1920
						// screen and a 1920x1080 stream give 1080*1080/1920/1920 ≈ 0.316, using
						// whatever size onFrameInfo last reported.
						playerController.setScaleRation((float) screenSize[0] * videoHeight / screenSize[1]
								/ videoWidth);
						break;
					case 2:
						// Status 2 closes the player through the handler and arms a 5-second
						// timeout unless one, such as the 30-second wake-up timeout, is already
						// pending, so a pending deadline is not replaced.
						handler.sendEmptyMessage(2);
						if (!handler.hasMessages(MSG_ID_TIME_OUT)) {
							handler.sendEmptyMessageDelayed(MSG_ID_TIME_OUT, 5 * 1000);
						}
						break;
					case 0: // 播放停止
						// 切换解码后重新开始直播
						Logger.debug("MultiPlayerSubView111", "onPlayStopped, bSwitch:" + isSwitching);
						// Only a stop that follows a codec switch restarts playback; the flag is
						// cleared first so the next stop is handled as a plain stop.
						if (isSwitching) {
							isSwitching = false;
							stopPlayer();
							startLivePreview();
						}
						break;
				}
			}

			@Override
			public void onPlayerInfo(int code, int message) {
				switch (code) {
					// 切换解码
					case 14: {
						Logger.debug("MultiPlayerSubView111", "onPlayVCodec");
						// Code 14 marks a decoder switch: close now, and restart when the stop
						// status (0) arrives.
						isSwitching = true;
						closePlayer();
						break;
					}
					default:
						break;
				}

			}

			@Override
			public void onMediaError(CMMFMediaPlayer mediaPlayer, String code, String message) {

			}

			@Override
			public void onFrameInfo(PlayerEngine mediaPlayer, int width, int height) {
				videoWidth = width;
				videoHeight = height;
			}

		});
		// Shows the thumbnail or status tip for the current state before auto-start is considered.
		refresh();


		// 如果当前设备处在活动状态，则显示 view
		if (checker != null && checker.isLive(device.getSrcId())) {
			showPage();
		}
	}

	private void requestLiveCount() {
		// Each call starts a new task and overwrites the field, so release can cancel only the
		// latest one.
		liveCountTask = new LiveCountTask(new LiveCountModel.CountListener() {
			@Override
			public void onCountChanged(boolean max, int count) {
				handleMaxDeviceLiveCountView(max);
			}
		});
		liveCountTask.execute(new Void[]{});
	}

	private void handleMaxDeviceLiveCountView(boolean max) {
		Logger.debug("MultiPlayerSubView111", "handleMaxDeviceLiveCountView:" + max);
		// Over the limit the player is closed and the max-connections tip stays visible; otherwise
		// the tip is hidden.
		if (max) {
			closePlayer();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(R.string.live_device_reach_max_connection_count);
		} else {
			tipView.setVisibility(View.GONE);
		}
	}

	public void setLiveDeviceChecker(LiveDeviceChecker checker) {
		this.checker = checker;
	}

	// 初始化控件，赋值给成员变量
	private void initViews(View view) {
		SystemUtils.getScreenSize(context, screenSize);
		rootView = view;
		playerView = (CLXPlayerView) view.findViewById(R.id.player_clvp_video);
		// The player surface stays hidden until createPlayer shows it.
		playerView.setVisibility(View.GONE);
		tipView = (TextView) view.findViewById(R.id.tip_tv);
		statusBar = (RelativeLayout) view.findViewById(R.id.player_status_bar_container);
		nameView = (TextView) view.findViewById(R.id.player_tv_name);
		thumbnailView = (ImageView) view.findViewById(R.id.player_tv_thumbnail);
		maskView = (ImageView) view.findViewById(R.id.player_iv_mask);
		timeView = (TextView) view.findViewById(R.id.player_tv_time);
		messageView = (TextView) view.findViewById(R.id.player_tv_message);
		wakeUpButton = (Button) view.findViewById(R.id.btn_wakeup);
		wakeUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only for low-power cams, the only kind for which updateStatus shows the
				// button.
				if (device.isLowPowerCam()) {
					wakeUpDevice(device.getSrcId());
				}
			}
		});
		loadingBar = (ProgressBar) view.findViewById(R.id.player_pb_loading);
		updateProgressBar = (ProgressBar) view.findViewById(R.id.camera_item_pb_update_progress);
	}

	public void refresh() {
		updateStatus(isPageShown);
	}

	public void showPage() {
		Logger.info("MultiPlayerSubView111", String.format("show page name=[%s], mac=[%s]", device.getName(), device.getSrcId()));
		// A second call returns early, so showPage never starts a second player.
		if (isPageShown) {
			Logger.info("MultiPlayerSubView111", "page already shown.");
			return;
		}
		Logger.info("MultiPlayerSubView111", "show page:" + device.getSrcId());
		isPageShown = true;
		updateStatus(isPageShown);
	}

	public void setMuted(boolean muted) {
		// The choice is stored even without a player so createPlayer and status 9 reapply it;
		// volume is 0 when muted, 1 otherwise.
		isMuted = muted;
		if (playerView != null) {
			playerController.setVolume(muted ? 0 : 1);
		}
	}

	// 关闭播放器并标记页面为隐藏
	public void hidePage() {
		// The timeout is cancelled and the player closed even when the page is already hidden;
		// only the flag change is skipped.
		handler.removeMessages(MSG_ID_TIME_OUT);
		closePlayer();
		if (!isPageShown) {
			Logger.info("MultiPlayerSubView111", "page is already hidden.");
			return;
		}
		Logger.info("MultiPlayerSubView111", String.format("hide page,stop camera=[%s]", device.getName()));
		isPageShown = false;
	}

	// 由外部主动调用，释放所有资源
	public void release() {
		// Teardown order: cancel the timeout, close the player (which also stops the clock),
		// detach update and network listeners, cancel any wake-up request, then the live-count
		// task if it is still running.
		handler.removeMessages(MSG_ID_TIME_OUT);
		closePlayer();
		device.removeUpdateListener(deviceListener);
		NetworkUtil.removeListener(this);
		rootView = null;

		if (wakeUpRequest != null) {
			wakeUpRequest.setCancelled(true);
			wakeUpRequest = null;
		}
		isPageShown = false;

		if (liveCountTask != null && liveCountTask.getStatus() == BackgroundTask.Status.RUNNING) {
			liveCountTask.cancel(true);
		}
	}

	/**
	 * Same id as handler case 1; wake-up arms it for 30 seconds, status 2 for 5 seconds, and each
	 * close path removes it.
	 */
	private static final int MSG_ID_TIME_OUT = 1;

	/**
	 * Show states
	 */
	private void updateStatus(boolean bShow) {
		showThumbnail(device.getSrcId());
		// Hidden first and shown again only while an update is downloading or installing.
		updateProgressBar.setVisibility(View.GONE);
		// Relay devices show a base image and never reach startLivePreview, since both start
		// branches require !isRelayDevice.
		if (device != null && device.isRelayDevice()) {
			thumbnailView.setImageResource(R.drawable.facility_basedefault_n);
		}

		if (device == null) {
			thumbnailView.setImageResource(R.drawable.black);
		} else if (!isNetworkConnected()) // 网络断开连接
		{
			showStatusTip(R.string.live_camera_lost_connection, 0);
		} else if (device.isDeviceStatusOffByUpdate()) // 设备离线升级
		{
			if (device.isUpdateDownloading()) {
				showStatusTip(R.string.homepage_update_downloading, R.drawable.list_status_update);
				updateProgressBar.setVisibility(View.VISIBLE);
			} else if (device.isUpdateInstalling()) {
				showStatusTip(R.string.homepage_updating_tips, R.drawable.list_status_update);
				updateProgressBar.setVisibility(View.VISIBLE);
			} else {
				showStatusTip(R.string.homepage_updating_tips, R.drawable.list_status_update);
			}
		} else {
			// 这里其实才开始直播
			if (device.isLowPowerCam()) {

				wakeUpButton.setVisibility(View.GONE);

				// Low-power checks run in order: sleeping, offline, switched off, busy, then
				// start.
				if (device.isSleepingLowPower()) {
					showStatusTip(R.string.homepage_camera_list_disconnect, R.drawable.list_offline_n);
				} else if (!device.isOnline()) {
					// An offline low-power cam is woken and previewed when the page is shown;
					// otherwise the wake-up button and sleep tip let the user wake it.
					if (bShow) {
						wakeUpDevice(device.getSrcId());
						startLivePreview();
					} else {
						wakeUpButton.setVisibility(View.VISIBLE);
						showStatusTip(R.string.tip_sleep, R.drawable.list_dormant_n);
					}
				} else if (!device.isDeviceStatusOn()) {
					showStatusTip(R.string.homepage_device_close, R.drawable.list_staus_turnoff);
				} else if (device.isBusy()) {
					showStatusTip(R.string.homepage_device_occupy, R.drawable.list_staus_occupy);
				} else if (bShow && !device.isRelayDevice()) {
					startLivePreview();
				}
			} else {

				if (!device.isOnline()) {
					showStatusTip(R.string.homepage_camera_list_disconnect, R.drawable.list_offline_n);
				} else if (device.isForceUpdate()) {
					showStatusTip(R.string.homepage_device_newversion, R.drawable.list_status_update);
				} else if (!device.isDeviceStatusOn()) {
					showStatusTip(R.string.homepage_device_close, R.drawable.list_staus_turnoff);
					// Switched-off non-relay cams also clear the thumbnail behind the tip.
					if (!device.isRelayDevice()) {
						thumbnailView.setImageBitmap(null);
					}
				} else if (device.isBusy()) {
					showStatusTip(R.string.homepage_device_occupy, R.drawable.list_staus_occupy);
				} else if (bShow && !device.isRelayDevice()) {
					// A fish-eye cam with a cached thumbnail gets it centred on a dark background
					// before preview.
					if (device.isFishEyeCamera()) {
						if (ThumbnailManager.getInstance().getBitmap(device.getSrcId()) != null) {
							thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							thumbnailView.setBackgroundResource(R.color.black_60p);
						}
					}
					startLivePreview();
				}
			}
		}
	}

	/**
	 * Shows the cached or default thumbnail, clears any tip and the wake-up button, shows the
	 * spinner, then creates and starts the player; the spinner goes at status 8 or 9, on timeout
	 * or on close.
	 */
	private void startLivePreview() {

		Logger.info("MultiPlayerSubView111", "startLivePreview:" + device.getSrcId());
		showLiveThumbnail(device.getSrcId());

		hideStatusTip();

		showLoading();

		createPlayer();
	}

	/**
	 * Only toggles the controller's hardware mode; the codec-switch path calls it before
	 * restarting the preview.
	 */
	private void stopPlayer() {

		if (playerView != null) {
			playerController.toggleHardwareMode();
		}
	}

	/**
	 * Fish-eye cams are left as they are here; others show the cached thumbnail or the default
	 * bitmap.
	 */
	private void showThumbnail(String srcId) {
		Bitmap bm = ThumbnailManager.getInstance().getBitmap(srcId);
		if (bm == null) {
			bm = defaultBitmap;
		}

		if (!device.isFishEyeCamera()) {
			thumbnailView.setVisibility(View.VISIBLE);
			thumbnailView.setImageBitmap(bm);
		}
	}

	/**
	 * Unlike showThumbnail, fish-eye cams, or a missing bitmap, get a black image.
	 */
	private void showLiveThumbnail(String srcId) {
		Bitmap bm = ThumbnailManager.getInstance().getBitmap(srcId);
		if (bm == null) {
			bm = defaultBitmap;
		}
		if (!device.isFishEyeCamera() && bm != null) {
			thumbnailView.setVisibility(View.VISIBLE);
			thumbnailView.setImageBitmap(bm);
		} else {
			thumbnailView.setImageResource(R.drawable.black);
		}
	}

	// 停止播放器
	private void closePlayer() {
		// The UI resets here run on every call, even while a release is already underway; only the
		// background release is deduplicated.
		isRendering = false;
		hideLoading();
		timeView.setVisibility(View.GONE);
		stopTimeOsd();

		if (closing) {
			return;
		}
		closing = true;

		new BackgroundTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					long startTime = System.currentTimeMillis();
					// Volume and the MP4 mux handle are zeroed before releasePlayer; an exception
					// is logged and the finally block still clears closing.
					playerController.setVolume(0);
					playerController.setMP4MuxHandle(0);
					playerController.releasePlayer();
					Logger.info("MultiPlayerSubView111", "closePlayer sub:" + (System.currentTimeMillis() - startTime));
				} catch (Exception e) {
					Logger.info(this.getClass().getName(), e.getMessage());
				} finally {
					closing = false;
				}
				return null;
			}

		}.execute(new Void[0]);
	}

	/*** 创建播放器并开始直播 **/
	public void createPlayer() {

		isPlaying = false;
		Logger.info("MultiPlayerSubView111", String.format("createPlayer name=[%s], mac=[%s]", device.getName(), device.getSrcId()));

		Logger.info("MultiPlayerSubView111", "startPlayLiveData start, CLPlayer preparePlayer");
		// An existing player is released on the calling thread before a new timeline is prepared
		// and the controller started.
		if (playerController.getPlayer() != null) {
			Logger.info("MultiPlayerSubView111", "startPlayLiveData getMediaPlayer not null, release");
			playerController.releasePlayer();
		}

		playerStarted = true;
		long[] mTimeline = {1, 0, 0};
		playerController.prepareTimeline(null, mTimeline, PlayerController.PlaybackType.TYPE_NORMAL, null);

		playerView.setTouchEnabled(false);
		playerView.setVisibility(View.VISIBLE);
		playerController.start();
		// Applies the stored mute state to the new player.
		setMuted(isMuted);

	}

	private void showStatusTip(int strId, int resId) {
		// Icon goes above the text; resId 0 shows the text with no icon.
		messageView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
		messageView.setText(strId);
		messageView.setVisibility(View.VISIBLE);
		maskView.setVisibility(View.VISIBLE);
	}

	private void hideStatusTip() {
		messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		messageView.setText(null);
		messageView.setVisibility(View.GONE);
		maskView.setVisibility(View.GONE);
		// Hiding the tip also hides the wake-up button, so startLivePreview removes both together.
		wakeUpButton.setVisibility(View.GONE);
	}

	private void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingBar.setVisibility(View.GONE);
	}

	private void onReady() {
	}

	private void startTimeOsd() {
		// Posting to the handler makes stop-and-recreate run on the handler thread, leaving at
		// most one ticker running.
		handler.post(new Runnable() {
			@Override
			public void run() {
				stopTimeOsd();

				timeOsdTask = new TimeOsdTask();
				timeOsdTask.execute(new Void[]{});
			}
		});
	}

	private void stopTimeOsd() {
		if (timeOsdTask != null) {
			timeOsdTask.cancel(true);
			timeOsdTask = null;
		}
	}

	@Override
	public void onNetworkChanged(boolean available) {
		// Losing the network closes the player before updateStatus shows the lost-connection tip;
		// regaining it re-runs updateStatus, which restarts playback if the page is shown.
		if (!available) {
			closePlayer();
		}
		updateStatus(isPageShown);
	}

	private boolean isNetworkConnected() {
		Context context = this.context;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = manager.getActiveNetworkInfo();
		// True only when an active network exists and reports connected.
		return net != null && net.isConnected();
	}

	private void wakeUpDevice(String id) {
		// The preview starts at once and a 30-second timeout is armed before the wake-up request
		// is sent, replacing any earlier request.
		startLivePreview();
		handler.sendEmptyMessageDelayed(MSG_ID_TIME_OUT, 30 * 1000);

		if (wakeUpRequest != null) {
			wakeUpRequest.setCancelled(true);
			wakeUpRequest = null;
		}

		ResultCallback<BellWakeUpResult> cb = new ResultCallback<BellWakeUpResult>() {
			@Override
			public void onResult(BellWakeUpResult response) {
				Logger.debug("MultiPlayerSubView111", "wake up called!");
				if (response != null) {
					// On success (failflag 0) the relay host is stored when non-empty and the port
					// when non-zero, as a string: port 8000 becomes "8000".
					if (response.getFailflag() == 0) {
						if (!TextUtils.isEmpty(response.getRelayhost())) {
							device.setRelayServerHost(response.getRelayhost());
						}
						if (response.getRelayport() != 0) {
							device.setRelayServerPort(String.valueOf(response.getRelayport()));
						}
					}
				}
			}
		};
		wakeUpRequest = new DoorbellWakeupTask(id, cb);
		wakeUpRequest.sendWakeUp2();
	}

	/**
	 * One instance per holder, so removeUpdateListener in release matches the instance added in
	 * bindData.
	 */
	private DeviceListener deviceListener = new DeviceListener();

	// 设备升级进度回调
	private class DeviceListener implements UpdateProgress.UpdateListener {
		@Override
		public void onError(String srcId, int error) {
		}

		@Override
		public void onEvent(String srcId, int type, String message, String expand) {
		}

		@Override
		public void onProgress(String srcId, int percent) {
			Message msg = handler.obtainMessage(101, percent, 0);
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(String srcId) {
			handler.sendEmptyMessage(100);
		}

		@Override
		public void onCancel(String srcId) {
			handler.sendEmptyMessage(100);
		}

		@Override
		public void onStop(String srcId) {
			handler.sendEmptyMessage(102);
		}
	}

	public void restartPage() {
		// Same steps as refreshOnRecover: cancel the timeout, close the player and re-evaluate,
		// which may start a new preview.
		handler.removeMessages(MSG_ID_TIME_OUT);
		closePlayer();
		updateStatus(isPageShown);
	}

	public void onReceiveOnline() {
		Logger.debug("MultiPlayerSubView111", "receiveOnLine isRendering:" + isRendering);
		if (!isRendering) {
			updateStatus(isPageShown);
		}
	}

	public void onStatusChanged() {
		updateStatus(isPageShown);
	}

	public void refreshOnRecover() {
		handler.removeMessages(MSG_ID_TIME_OUT);
		closePlayer();
		updateStatus(isPageShown);
	}

	// 显示播放画面时隐藏缩略图，否则显示缩略图并隐藏播放画面
	public void setPlayerVisible(boolean visible) {
		thumbnailView.setVisibility(visible ? View.GONE : View.VISIBLE);
		playerView.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
	}

	// 是否响应画面上的手势（缩放、拖动）
	public void setInteractive(boolean interactive) {
		playerView.setTouchEnabled(interactive);
	}

	// 只显示或隐藏播放画面（连同其 surface），缩略图不变
	public void setSurfaceVisible(boolean visible) {
		playerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fetches the device's live connection count as JSON in the background and reports whether it
	 * exceeds the maximum.
	 */
	private class LiveCountTask extends BackgroundTask<Void, Void, String> {

		private LiveCountModel.CountListener callback;

		public LiveCountTask(LiveCountModel.CountListener listener) {
			this.callback = listener;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			// An opened live session is tried first and its reply kept unless empty or the literal
			// text "null"; otherwise the stream info object is asked.
			CameraSessionApi session = deviceSession.openLive(false, false, false);
			if (session != null) {
				result = session.getDeviceLiveCount(buildRequestParams());
				Logger.debug("MultiPlayerSubView111", "TcpBufferSession getDeviceLiveCount:" + result);
				if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
					return result;
				}
			}
			result = deviceSession.getStreamInfo().getDeviceLiveCount(buildRequestParams());

			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			Logger.debug("MultiPlayerSubView111", "getDeviceLiveCount:" + s);
			// An empty result or JSON that yields no model leaves the callback uncalled.
			if (!TextUtils.isEmpty(s)) {
				LiveCountModel model = JsonUtils.fromJson(s, LiveCountModel.class);
				if (model != null) {
					// Example: 2 P2P plus 1 relay is 3; with Max_count 2 that is over the limit,
					// with 3 it is not, since the test is strictly greater.
					int liveCount = model.P2P_live_count + model.Relay_live_count;
					boolean isMax = liveCount > model.Max_count;
					this.callback.onCountChanged(isMax, liveCount);
				}
			}
		}
	}

	public String getDeviceId() {
		// Null until bindData has set a device.
		if (device != null) {
			return device.getSrcId();
		}
		return null;
	}

	private String buildRequestParams() {
		ClxMsgParam param = new ClxMsgParam();
		// Channel devices are addressed by their relay id, channel number and device type 2;
		// others by their own id.
		if (device.isChannelDevice()) {
			param.setDeviceId(device.getRelaySrcId());
			param.setChannelNo(device.getChannelNoInt());
			param.setDeviceType(2);
		} else {
			param.setDeviceId(getDeviceId());
		}

		return param.toJson();
	}

	/**
	 * Polls the player's current time once a second in the background and publishes it as HH:mm:ss
	 * in the device's time zone until cancelled.
	 */
	private class TimeOsdTask extends BackgroundTask<Void, String, Void> {
		@Override
		protected void onProgressUpdate(String... values) {
			updateTimeText(values);
		}

		@Override
		protected void onPreExecute() {
			// The clock view is shown only for non-low-power cams whose own time OSD is not both
			// supported and enabled; otherwise it stays as closePlayer left it.
			if (!device.isLowPowerCam()) {
				if (device.isSupportTimeOSD() && device.getTimeOSDFeature()) {

				}else {
					timeView.setVisibility(View.VISIBLE);
				}
			}

			String tz = device.getTimeZone(context);
			// The time zone is set here, before doInBackground formats the first time.
			DateFormatter.setTimeZone(tz, timeFormat);
		}

		@Override
		protected Void doInBackground(Void... params) {
			while (true) {
				if (isCancelled()) {
					break;
				}

				long time = playerController.getCurrentTime();
				// Non-positive times are skipped, so the clock keeps its last text until the
				// player reports a time.
				if (time > 0) {
					publishProgress(String.format("%s", DateFormatter.format(new Date(time), timeFormat)));
				}

				SystemClock.sleep(1000);
			}
			return null;
		}

		protected void updateTimeText(String... values) {
			if (values != null && values.length > 0) {
				timeView.setText(values[0]);
			}
		}
	}
}
