/*
 * Declares what a device player screen must offer: playback control, a loading indicator, text
 * visibility, and a listener told when audio talk starts and stops.
 */
package com.privarex.devicecomponents;

public interface DeviceViewContracts {

    interface PlayerView {
        void seekTo(long progress);

        void showLoading();

        void hideLoading();

        void play();

        void pause();

        void stop();

        void setAudioTalkViewListener(AudioTalkListener audioTalkViewListener);

        void setTextViewVisibility(int visibility);
    }

    interface  AudioTalkListener {
        void onAudioTalkStart();

        void onAudioTalkStop();
    }
}
