/*
 * Callbacks for a message screen: player state with an error code, exporting one channel's clip
 * between two times with its event, sound toggling, loading and error display, and playback start
 * and stop.
 */
package com.arcsoft.privarex.dhmain2.message.callback;

import com.v2.clhttpclient.api.model.EventInfo;

public interface MessageListener {
    void onPlayStateChanged(final int even, final int errCode);
    void exportClip(final int channel, final String viewerId, final long startTime, final long endTime, final EventInfo info);
    void setSoundEnabled(final boolean enabled);

    void showLoading();
    void hideLoading();
    void showError();

    void onPlaybackStarted();
    void onPlaybackStopped();
}
