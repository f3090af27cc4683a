/*
 * Splits the event detail screen into two sides. The presenter takes resume, rotation and collect
 * requests from the activity. The view is driven by the presenter to switch layouts, reflect
 * player states and report a clip download. Until the presenter registers through setPresenter,
 * the activity skips resume and rotation work.
 */
package com.arcsoft.privarex.dhmain2.message.detail;

import android.content.res.Configuration;

/**
 * Contract between the event detail screen and its live or playback presenter; the presenter gives
 * itself to the view through setPresenter when it is constructed.
 */
public interface MessageContract {

    interface Presenter {
        /**
         * The activity calls this first on each resume, then onConfigChanged with the current
         * configuration, and then starts playback.
         */
        void onResume();

        /**
         * Receives the configuration both on every resume and on every later configuration change.
         */
        void onConfigChanged(Configuration config);

        /**
         * Saves the event's clip to the cloud album; channel is 2, or the channel number followed
         * by 2 for a channel device.
         */
        void downloadClip(int channel, String viewerId, long startTime, long endTime);
    }

    interface View {
        void setPresenter(Presenter presenter);

        void resetView();

        void showPortraitLayout();

        void showLandscapeLayout();

        /**
         * Every player state change, before the presenter's own handling.
         */
        void onPlayStateChanged(int state, int errorCode);

        void showLoading();

        void hideLoading();

        void onVideoReady();

        void onPlayPaused();

        void onPlayCompleted();

        void onPlayStopped();

        void resetProgress();

        void showPlayError();

        void showPlayerErrorInfo();

        void showDownloading();

        void hideDownloading();

        /**
         * code 0 is success; fileName is the saved clip's name without extension.
         */
        void onDownloadResult(int code, String fileName);

        void showLiveControls();

        void showPlaybackControls();

        void showPortraitPlaybackBar();

        void showLandscapePlaybackBar();
    }
}
