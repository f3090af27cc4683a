/*
 * Declares playback control, volume and zoom, frame capture, and status and statistics queries for
 * a player engine, adding fisheye control through FishEyeController. PlayerListener.onFrameInfo
 * passes an instance of it.
 */
package com.v2.clsdk.player;

import android.graphics.Bitmap;

public interface PlayerEngine extends FishEyeController {
    void start();

    void pause();

    void setVolume(float volume);

    void setScaleRation(float ration);

    boolean setMaxScale(float scaleIndex);

    Bitmap captureFrame();

    int getPlayStatus();

    int getPlayFPS();

    int getDownloadBitrate();

    void setMP4MuxHandle(long hMP4Mux);

    void enableStatisticInfo(boolean enable);

    long getAudioOutputPointer();

    int getDisplayZoom();

    void getAspectRatio(int[] out2);

    int getConfig(int index, int[] out2);

    int getVideoWidth();

    int getVideoHeight();
}
