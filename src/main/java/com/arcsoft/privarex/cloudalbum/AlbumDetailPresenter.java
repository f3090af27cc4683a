/*
 * Drives the album detail screen. On construction it hands itself to the view, and it shows the
 * cloud or local item list taken from AlbumCache. Deleting a CloudClip goes through a cloud
 * request, and the list changes only when the callback reports code 0; any other item is removed
 * locally at once. Renaming sends a cloud request and, on success, updates the CloudClip's file
 * name in memory. Player callbacks are turned into view updates.
 */
package com.arcsoft.privarex.cloudalbum;

import android.content.res.Configuration;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.cloudalbum.model.CloudClip;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.player.CLXBasePlayer;
import com.v2.clsdk.player.PlayerEngine;
import com.v2.clsdk.player.PlayerListener;
import com.v2.timeline.request.ClipService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 播放界面的控制器，调用回调，控制界面
 */
public class AlbumDetailPresenter implements AlbumDetailContract.BaseAlbumView, PlayerListener {

    public AlbumDetailContract.AlbumDetailView view;
    private String  albumName;
    private boolean isCloud;

    /**
     * view.accept(this) runs last, after the fields are set, so the view gets a presenter that is
     * ready to use.
     */
    AlbumDetailPresenter(AlbumDetailContract.AlbumDetailView view, String group_name, boolean isCloud) {
        this.view = view;
        this.albumName = group_name;
        this.isCloud = isCloud;
        view.accept(this);
    }

    /**
     * Any orientation other than portrait, undefined included, gets the landscape layout.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.showPortraitLayout();
        } else {
            view.showLandscapeLayout();
        }
    }

    @Override
    public void refreshList() {
        // Clears the view and resets it to portrait before showing a fresh flat (ungrouped) copy
        // of the cached items.
        view.clearList();
        view.showPortraitLayout();
        // The flag tells getItems which map to read: the cloud one for cloud items.
        view.showItems(AlbumCache.getInstance().getItems(isCloud, false));
    }

    /**
     * index is a position in the flat, ungrouped list. If it is out of range for the freshly
     * fetched list it is skipped, but the cache removal, which goes by file id, still happens. A
     * null item does nothing.
     */
    public void deleteItem(final int index, CloudClipInfo cloud_clip) {
        if (cloud_clip == null) {
            return;
        }
        final List<CloudClipInfo> toRemove = new ArrayList<>(1);
        toRemove.add(cloud_clip);
        // Only CloudClip items are deleted on the server. Any other CloudClipInfo is handled as a
        // local item.
        if (cloud_clip instanceof CloudClip) {
            albumApi.sendCloudRequest(cloud_clip.getDeviceId(), cloud_clip.getFileId(), cloud_clip.getFileSize(), cloud_clip.getRegion2(), new ResultCallback<CloudRequestResult>() {
                @Override
                public void onResult(CloudRequestResult result) {
                    if (result != null && result.getCode() == 0) {
                        // The list is fetched again inside the callback, so index is checked
                        // against the cache as it stands when the server answers.
                        List<CloudClipInfo> items = AlbumCache.getInstance().getItems(isCloud, false);
                        if (index < items.size()) {
                            items.remove(index);
                        }

                        view.updateCount(0, items.size());
                        // getItems returns a copy, so this call is what actually removes the item
                        // from the cache.
                        AlbumCache.getInstance().removeItems(true, toRemove);
                        // When the last item is deleted, the view gets a count of 0 but is not
                        // sent an empty list.
                        if (items.size() > 0) {
                            view.showItems(items);
                        }
                    } else {
                        List<CloudClipInfo> items = AlbumCache.getInstance().getItems(isCloud, false);
                        // A failure leaves the cache unchanged and reports the current count with
                        // the server code, or -1 when no result came back.
                        view.updateCount(result == null ? -1 : result.getCode(), items.size());
                    }
                }
            });
        } else {
            List<CloudClipInfo> items = AlbumCache.getInstance().getItems(isCloud, false);
            if (index < items.size()) {
                items.remove(index);
            }
            // The local branch removes from the local map and updates the view at once, with no
            // server call.
            AlbumCache.getInstance().removeItems(false, toRemove);
            view.updateCount(0, items.size());
            if (items.size() > 0) {
                view.showItems(items);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so albumApi is set before the view
     * receives the presenter.
     */
    private ClipService albumApi = CloudApiManager.getInstance().getCloudApi();

    /**
     * cloud_clip must not be null, since its fields are read before the request. The view gets the
     * result code for every response. Only a success on a CloudClip changes the stored name; other
     * item types keep their old name in memory.
     */
    public void renameItem(final CloudClipInfo cloud_clip, final String text) {
        albumApi.sendCloudRequestByKey(cloud_clip.getDeviceId(), cloud_clip.getFileId(), text, cloud_clip.getDownloadUrl(), new ResultCallback<CloudRequestResult>() {
            @Override
            public void onResult(CloudRequestResult result) {
                view.renameResult(result == null ? -1 : result.getCode(), text);
                if (result != null && result.getCode() == 0 && cloud_clip instanceof CloudClip) {
                    CloudClip downloaded = ((CloudClip) cloud_clip);
                    downloaded.setFile_name(text);
                }
            }
        });
    }

    public void onMediaError(CMMFMediaPlayer player, String ctl_info, String param) {

    }

    @Override
    public void onStatusChanged(int playState, int errorCode) {
        AppLog.info("AlbumDetailPresenter", String.format(Locale.getDefault(), "receive onPlayStateChanged, playState = %d, error code = %d", playState, errorCode));

        view.updatePlayState(playState, errorCode);

        // The player's states (CLXBasePlayer); states not listed change nothing beyond
        // updatePlayState.
        switch (playState) {
            // Playback is over, so the controls are hidden and reset after the end UI is shown.
            case CLXBasePlayer.STATE_COMPLETED:
                view.hideControls();
                view.showPaused();
                view.showEnded();
                view.resetControls();
                break;
            case CLXBasePlayer.STATE_PLAYING://显示正在播放控制UI
                // For playing, showPaused runs first and showPlaying second, so the playing
                // controls are what the view ends up showing.
                view.showPaused();
                view.showPlaying();
                break;
            case CLXBasePlayer.STATE_PAUSED://显示暂停控制UI
                view.showPaused();
                break;
            case CLXBasePlayer.STATE_BUFFERING_START://显示正在播放缓冲UI
                view.showBuffering();
                break;
            case CLXBasePlayer.STATE_ERROR:
                view.showError();
                break;
            case CLXBasePlayer.STATE_STOPPED:
                view.refreshList();
                break;
            default:
                break;

        }
    }

    @Override
    public void onPlayerInfo(int infoType, int infoValue) {
        if (infoType == 14) {
            view.showNotSupported();
        }
    }

    @Override
    public void onFrameInfo(PlayerEngine playerEngine, int width, int height) {
        AppLog.debug("AlbumDetailPresenter","onPlayerVideoSize width is " + width + ", height is " + height);
        view.setVideoSize(width, height);
    }

}
