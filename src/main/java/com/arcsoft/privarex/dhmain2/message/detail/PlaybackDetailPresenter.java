/*
 * Playback variant of the detail presenter: after the base reset it adds playback controls, and on
 * rotation it swaps both layout and playback bar, adding playback controls back only in portrait.
 */
package com.arcsoft.privarex.dhmain2.message.detail;

import android.content.res.Configuration;

public class PlaybackDetailPresenter extends BaseDetailPresenter {
    PlaybackDetailPresenter(MessageContract.View view) {
        super(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        view.showPlaybackControls();
    }

    @Override
    public void onConfigChanged(Configuration config) {
        super.onConfigChanged(config);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.showPortraitLayout();
            view.showPlaybackControls();
            view.showPortraitPlaybackBar();
        } else {
            view.showLandscapeLayout();
            view.showLandscapePlaybackBar();
        }
    }
}
