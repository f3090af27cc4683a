/*
 * Acts as the view of an MVP pair. onCreate builds AlbumDetailPresenter with the group date and
 * source and asks it to load the list. The presenter answers through the AlbumDetailView methods
 * below: showItems, updateCount, renameResult and the player-state calls. items and index hold the
 * list and the shown position, and showCurrent is the one place that turns them into the screen,
 * always stopping any player first. Player events come back on uiHandler, and the play button's
 * selected state tracks whether playback runs.
 */
package com.arcsoft.privarex.cloudalbum;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;
import com.arcsoft.privarex.codec.CodecSupport;
import com.arcsoft.privarex.utils.BaseActivity;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.devicecomponents.DeviceManager;
import com.squareup.picasso.Picasso;
import com.v2.clsdk.player.CLXPlayerContract;
import com.v2.clsdk.player.CLXPlayerView;
import com.v2.clsdk.player.MainThreadPlayerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * Shows one album item at a time, out of the group the album grid was opened on (.GROUP_FROM_CLOUD,
 * .GROUP_DATE, .GROUP_INDEX): videos are played (cloud clips from their url, local videos from
 * their file), snapshots are shown as pictures. Items can be deleted, cloud clips renamed; the grid
 * is told to reload from the cache with .REFRESH_ALBUM.
 */
public class AlbumDetailActivity extends BaseActivity implements AlbumDetailContract.AlbumDetailView {
    private AlbumDetailPresenter presenter;
    /**
     * Filled only by showItems; the same list object is kept and refilled.
     */
    private final List<CloudClipInfo> items = new ArrayList<>();
    /**
     * Position of the shown item. It is valid while 0 <= index < items.size(); otherwise
     * currentItem returns null and nothing is shown. With 3 items, index runs from 0 to 2.
     */
    private int index;
    /**
     * Defaults to true when the extra is missing. It also decides whether rename is offered.
     */
    private boolean fromCloud;

    private View topBar;
    private TextView titleView;
    private CLXPlayerView playerView;
    /**
     * Null until the first startPlay. It stays set after releasePlayer, which is why every check
     * also tests getPlayer().
     */
    private CLXPlayerContract playerController;
    private ImageView photoView;
    private ProgressBar loadingView;
    private TextView errorView;
    private View controls;
    /**
     * Selected means playing. showPlaying selects it, showPaused and resetControls clear it, and
     * togglePlay and onPause read it.
     */
    private View playButton;

    /**
     * Carries player callbacks to the main thread. It is cleared in onDestroy so none of them runs
     * after the screen is gone.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);

        fromCloud = getIntent().getBooleanExtra(".GROUP_FROM_CLOUD", true);
        // A missing .GROUP_INDEX starts at the first item.
        index = getIntent().getIntExtra(".GROUP_INDEX", 0);

        topBar = findViewById(R.id.rl_top_bar);
        titleView = findViewById(R.id.txt_name);
        playerView = findViewById(R.id.player_view);
        photoView = findViewById(R.id.img_photo);
        loadingView = findViewById(R.id.pb_loading);
        errorView = findViewById(R.id.tv_error);
        controls = findViewById(R.id.layControls);
        playButton = findViewById(R.id.iv_play);
        View renameButton = findViewById(R.id.btnRename);
        renameButton.setVisibility(fromCloud ? View.VISIBLE : View.GONE);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_prev).setOnClickListener(clickListener);
        findViewById(R.id.iv_next).setOnClickListener(clickListener);
        findViewById(R.id.btnDelete).setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);

        // The presenter reads the group from the cache: the cloud one for cloud items.
        presenter = new AlbumDetailPresenter(this, getIntent().getStringExtra(".GROUP_DATE"), fromCloud);
        presenter.refreshList();
        // Called right after loading so the presenter can set the layout for the orientation the
        // screen starts in.
        presenter.onConfigurationChanged(getResources().getConfiguration());
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_prev:
                    // Prev and next stop at the ends and do not wrap. With 3 items, prev at 0 and
                    // next at 2 do nothing.
                    if (index > 0) {
                        index--;
                        showCurrent();
                    }
                    break;
                case R.id.iv_next:
                    if (index < items.size() - 1) {
                        index++;
                        showCurrent();
                    }
                    break;
                case R.id.btnDelete:
                    confirmDelete();
                    break;
                case R.id.btnRename:
                    showRenameDialog();
                    break;
                case R.id.iv_play:
                    togglePlay();
                    break;
                default:
                    break;
            }
        }
    };

    private CloudClipInfo currentItem() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Cloud clips and local videos are played; other local items are snapshots.
     */
    private boolean isVideo(CloudClipInfo item) {
        return item.isPlayable() || item.isDownloadable();
    }

    private void showCurrent() {
        // The previous item's player is released first, so the earlier item does not keep playing
        // behind the new one.
        stopPlay();
        CloudClipInfo item = currentItem();
        if (item == null) {
            return;
        }
        // Falls back to the last path segment of the file id when no name is set; /x/y/a.jpg shows
        // as a.jpg.
        titleView.setText(item.getFileName() != null ? item.getFileName() : new File(item.getFileId()).getName());
        errorView.setVisibility(View.GONE);
        if (isVideo(item)) {
            photoView.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            controls.setVisibility(View.VISIBLE);
            startPlay(item);
        } else {
            playerView.setVisibility(View.GONE);
            controls.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            // Pictures always load from the local file named by the file id, with a default image
            // shown while loading.
            Picasso.get().load(new File(item.getFileId())).placeholder(R.drawable.news_defaultimg_n).into(photoView);
        }
    }

    private void startPlay(CloudClipInfo item) {
        // Sets the player up for a fisheye lens and hardware AVC decoding as the item and the
        // device allow. The owning device is looked up by the item's device id.
        playerView.initCamera(item.isFishEyeCamera(), CodecSupport.isAvcHwDecodeSupported(),
                DeviceManager.getInstance().findDeviceBySrcId(null, item.getDeviceId()), false);
        playerController = playerView.getPlayerController();
        // Player callbacks reach the presenter on the UI thread.
        playerController.setListener(new MainThreadPlayerListener(uiHandler, presenter));
        // Cloud clips play from their download url, local videos from their file.
        playerController.preparePathPlayer(item.isPlayable() ? item.getThumbnailUrl() : item.getFileId());
        playerController.start();
        // The spinner stays until showPlaying, showError, showNotSupported or showEnded hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    private void stopPlay() {
        if (playerController != null && playerController.getPlayer() != null) {
            // Only the player is released; the controller is kept and gets a new player on the
            // next startPlay.
            playerController.releasePlayer();
        }
    }

    private void togglePlay() {
        CloudClipInfo item = currentItem();
        if (item == null) {
            return;
        }
        // With no live player (never started, or released after ending or switching items), play
        // starts the item from the beginning. Otherwise the button state decides between pause and
        // resume.
        if (playerController == null || playerController.getPlayer() == null) {
            startPlay(item);
        } else if (playButton.isSelected()) {
            playerController.pause();
            showPaused();
        } else {
            playerController.start();
            showPlaying();
        }
    }

    private void confirmDelete() {
        final CloudClipInfo item = currentItem();
        if (item == null) {
            return;
        }
        Dialog dialog = MessageUtils.builder(this)
                .setMessage(String.format(getResources().getString(R.string.message_delete_dialog_message), 1))
                .setPositiveButton(R.string.common_btn_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Playback stops before the presenter deletes. The current index goes
                        // along with the item, and the result arrives in updateCount.
                        stopPlay();
                        presenter.deleteItem(index, item);
                    }
                })
                .setNegativeButton(R.string.common_btn_cancel, null)
                .create();
        dialog.show();
    }

    private void showRenameDialog() {
        final CloudClipInfo item = currentItem();
        if (item == null) {
            return;
        }
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.rename_dialog, null);
        final EditText input = dialogView.findViewById(R.id.rename_dlg_input_new_name);
        input.setText(item.getFileName());
        MessageUtils.builder(this)
                .setTitle5(getResources().getString(R.string.common_rename))
                .setView(dialogView)
                .setPositiveButton(getResources().getString(R.string.common_rename), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed. An empty name is rejected with a toast, an
                        // unchanged name sends nothing, and any other name goes to the presenter,
                        // which answers in renameResult. The dialog closes in every case.
                        String newName = input.getText().toString().trim();
                        SystemUtils.hideKeyboard(AlbumDetailActivity.this, dialogView);
                        if (newName.isEmpty()) {
                            SystemUtils.showShortToast(AlbumDetailActivity.this, getResources().getString(R.string.dl_invalid_empty));
                        } else if (!newName.equals(item.getFileName())) {
                            presenter.renameItem(item, newName);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.common_btn_cancel), null)
                .create()
                .show();
    }

    private void notifyAlbumChanged() {
        // Sent only after a delete or a rename has succeeded.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(".REFRESH_ALBUM"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity only forwards the new configuration; the presenter chooses the layout.
        presenter.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a running player when the screen leaves the foreground. Nothing resumes it
        // on return, so the user presses play again.
        if (playerController != null && playerController.getPlayer() != null && playButton.isSelected()) {
            playerController.pause();
            showPaused();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are removed before the player is released, so none of them reaches
        // views after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        stopPlay();
        super.onDestroy();
    }

    @Override
    public void accept(AlbumDetailContract.BaseAlbumView presenter) {
        // The presenter hands itself over while onCreate constructs it; onCreate keeps it.
    }

    @Override
    public void updateCount(int errorCode, int counter) {
        // A non-zero error only shows a toast; the list and the index stay as they were.
        if (errorCode != 0) {
            SystemUtils.showShortToast(this, R.string.schedule_clip_images_cant_delete_et);
            return;
        }
        notifyAlbumChanged();
        // counter bounds the index. 0 closes the screen, and an index past the end moves to the
        // last item: deleting the last of 4 items at index 3 gives counter 3 and index 2. Nothing
        // is shown here; that is left to showItems.
        if (counter == 0) {
            finish();
        } else if (index >= counter) {
            index = counter - 1;
        }
    }

    /**
     * Keeps the video's aspect ratio in the portrait layout.
     */
    @Override
    public void setVideoSize(int width, int height) {
        // Zero sizes and landscape are ignored. Height is screen width times height over width in
        // integer math: a 1080 wide screen and a 1920x1080 video give 1080*1080/1920 = 607.
        if (width <= 0 || height <= 0 || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        params.height = SystemUtils.getScreenWidth(this) * height / width;
        playerView.setLayoutParams(params);
    }

    @Override
    public void renameResult(int ret, String text) {
        // 0 puts the new name in the title and tells the grid. 30001 is reported as file not
        // found, and any other code as a rename failure.
        if (ret == 0) {
            titleView.setText(text);
            notifyAlbumChanged();
        } else if (ret == 30001) {
            SystemUtils.showShortToast(this, R.string.record_page_file_not_found_et);
        } else {
            SystemUtils.showShortToast(this, R.string.record_page_rename_failed_et);
        }
    }

    @Override
    public void showItems(List<CloudClipInfo> list) {
        items.clear();
        items.addAll(list);
        // Pulls the index back when the list has shrunk: index 5 with 3 items becomes 2. An empty
        // list makes it -1, and showCurrent then shows nothing.
        if (index >= items.size()) {
            index = items.size() - 1;
        }
        showCurrent();
    }

    @Override
    public void clearList() {
        // Only empties the list; the item already on screen stays visible.
        items.clear();
    }

    /**
     * After the player stopped, the current item is shown again from the start.
     */
    @Override
    public void refreshList() {
        showCurrent();
    }

    @Override
    public void updatePlayState(int status, int error) {
        // Only logged; the screen reflects the state through the show methods.
        AppLog.info("AlbumDetailActivity", String.format(Locale.getDefault(), "play state %d, error %d", status, error));
    }

    @Override
    public void hideControls() {
        controls.setVisibility(View.GONE);
    }

    @Override
    public void resetControls() {
        controls.setVisibility(View.VISIBLE);
        playButton.setSelected(false);
        // The ended player is let go, so play starts the item again.
        stopPlay();
    }

    @Override
    public void showPlaying() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        playButton.setSelected(true);
    }

    @Override
    public void showPaused() {
        playButton.setSelected(false);
    }

    @Override
    public void showBuffering() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNotSupported() {
        loadingView.setVisibility(View.GONE);
        errorView.setText(R.string.album_video_not_supported);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setText(R.string.common_fail_et);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEnded() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLandscapeLayout() {
        // Landscape goes full screen: the top bar hides and the player fills the height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        topBar.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(params);
    }

    @Override
    public void showPortraitLayout() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        topBar.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        // Portrait uses a 16:9 box: a 1080 wide screen gives 1080*9/16 = 607 px. A later
        // setVideoSize replaces this with the video's own ratio.
        params.height = SystemUtils.getScreenWidth(this) * 9 / 16;
        playerView.setLayoutParams(params);
    }
}
