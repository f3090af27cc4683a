/*
 * Connects the player and the cloud clip service to a MessageContract.View. Player callbacks
 * arrive through PlayerListener and become view calls. downloadClip asks the clip service for an
 * MP4 and reports a result code and name back to the view. The constructor registers itself with
 * the view, so a view has its presenter as soon as one is built. Subclasses build on onResume,
 * which resets the view to portrait, and on onConfigChanged, which does nothing here.
 */
package com.arcsoft.privarex.dhmain2.message.detail;

import android.content.res.Configuration;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.utils.TimeFormatUtils;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.clsdk.player.CLXBasePlayer;
import com.v2.clsdk.player.PlayerEngine;
import com.v2.clsdk.player.PlayerListener;
import com.v2.timeline.TimelineCallback;
import com.v2.timeline.request.ClipService;

import java.util.Locale;

public class BaseDetailPresenter implements MessageContract.Presenter, PlayerListener {
    /**
     * Taken from the CloudApiManager singleton when the presenter is built; downloadClip sends its
     * requests through it.
     */
    ClipService dataManager = CloudApiManager.getInstance().getCloudApi();

    public MessageContract.View view;

    BaseDetailPresenter(MessageContract.View view) {
        this.view = view;
        // This runs inside super(), so the view holds this presenter before any subclass
        // constructor body runs.
        this.view.setPresenter(this);
    }

    @Override
    public void onResume() {
        // The reset comes before the portrait layout; subclasses call this first and then add
        // their own controls.
        view.resetView();
        view.showPortraitLayout();
    }

    @Override
    public void onStatusChanged(int event, int errCode) {
        AppLog.info("BaseDetailPresenter", String.format(Locale.getDefault(), "receive onPlayStateChanged, playState = %d, error code = %d", event, errCode));
        // The raw event and error code reach the view before the state-specific calls below.
        view.onPlayStateChanged(event, errCode);

        // The player's states (CLXBasePlayer) drive the view; any other code is only logged and
        // forwarded.
        switch (event){
            case CLXBasePlayer.STATE_PLAYING:
                view.hideLoading();
                view.onVideoReady();
                break;
            case CLXBasePlayer.STATE_BUFFERING_START:
                view.showLoading();
                break;
            case CLXBasePlayer.STATE_PAUSED:
                view.onPlayPaused();
                break;
            case CLXBasePlayer.STATE_BUFFERING_END:
                view.hideLoading();
                break;
            case CLXBasePlayer.STATE_ERROR:
                // On an error the loading indicator is hidden and progress is reset before the
                // error shows, so no spinner or stale position remains under it.
                view.hideLoading();
                view.resetProgress();
                view.showPlayError();
                break;
            case CLXBasePlayer.STATE_COMPLETED:
                view.onPlayCompleted();
                break;
            case CLXBasePlayer.STATE_STOPPED:
                view.onPlayStopped();
                break;
        }
    }

    @Override
    public void onMediaError(CMMFMediaPlayer mediaPlayer, String playId, String error) {

    }

    public void downloadClip(final int channel, final String viewerId, final long startTime, final long endTime) {
        view.showDownloading();
        // The name is the formatted start time plus .mp4; the callbacks below rebuild the same
        // formatted time without the extension when they report back.
        final String fileName = TimeFormatUtils.formatFileName(IPCamApplication.getAppContext(), startTime) + ".mp4";
        // The two booleans and the name go to fetchTimelineClip as given; the outcome comes back
        // only through this callback, not as a return value.
        dataManager.fetchTimelineClip(channel, viewerId, startTime, endTime, true, fileName, false, new TimelineCallback<TimelineClipResult>() {
            @Override
            public void onRange(long start, long end) { }

            @Override
            public void onResult(TimelineClipResult result) {
                view.hideDownloading();
                // A null result is reported as code -1, so onResult passes the view a code in both
                // branches.
                if (result != null) {
                    view.onDownloadResult(result.getCode(), TimeFormatUtils.formatFileName(IPCamApplication.getAppContext(), startTime));
                } else {
                    view.onDownloadResult(-1, TimeFormatUtils.formatFileName(IPCamApplication.getAppContext(), startTime));
                }
            }

            @Override
            public void onError(int i) {
                // No region or no reply: the progress closes and the failure is said.
                view.onDownloadResult(i, TimeFormatUtils.formatFileName(IPCamApplication.getAppContext(), startTime));
            }

            @Override
            public boolean shouldContinue() {
                return false;
            }
        });
    }

    @Override
    public void onFrameInfo(PlayerEngine playerEngine, int w, int h) {

    }

    @Override
    public void onPlayerInfo(int i, int i1) {
        // Only info code 14 reaches the view; 12, 13 and every other code are ignored.
        switch (i) {
            case 14:
                view.showPlayerErrorInfo();
                break;
            case 12:
                break;
            case 13:
                break;
        }
    }

    /**
     * No base behaviour; subclasses call super and then pick portrait or landscape layout by
     * orientation.
     */
    public void onConfigChanged(Configuration config) { }
}
