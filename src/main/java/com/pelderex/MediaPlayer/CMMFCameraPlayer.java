/*
 * Wraps the native camera player: nearly every method goes straight to native code, and only
 * setDataSource and setDisplay do work in Java before delegating. prepareAsync returns before
 * preparation ends; the prepared message (what 1) arrives later through the parent class's
 * listener. Configuration goes in through setConfig and comes back through getConfig and
 * getConfigLong, which fill a one-element array and return a status code.
 */
package com.pelderex.MediaPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Native camera player: live and timeline streams (tcpliveview://, rtpliveview://, ipcamera://,
 * fastipcamera://, with an optional ";muxhandle=N" suffix), fish-eye rendering, frame capture and
 * MP4 muxing. The control calls throw IllegalStateException when the player is in the wrong
 * state; messages come back through the listener of CMMFMediaPlayer.
 */
public class CMMFCameraPlayer extends CMMFMediaPlayer {

    public native void setLogLevel(int level);

    public native void setConfigFile(Context context, String path);

    public native void setBenchmark(int flags);

    public native void reset();

    public native void setFEYUVBuffer(ByteBuffer buffer, int size, int offset);

    /**
     * Returns whether the native player took the value.
     */
    public native boolean setConfig(int id, int value);

    /**
     * Fills value[0]; returns 0 on success.
     */
    public native int getConfig(int id, int[] value);

    /**
     * Fills value[0]; returns 0 on success.
     */
    public native int getConfigLong(int id, long[] value);

    public native void setFEMode(int mode);

    public native void setFECuriseModeVelocity(boolean cruise, float velocity);

    /**
     * timeline holds at least 3 entries; index 1 is the start time and index 2 the end time.
     */
    public native void setTimelineList(long[] timeline);

    public void setDataSource(String url, Map<String, String> headers) throws IOException {
        // Null headers reach native code as two null arrays rather than as empty ones.
        String[] keys = null;
        String[] values = null;
        if (headers != null) {
            // Two parallel arrays of the map's size: entry i's key and value share index i, so
            // {a=1, b=2} in the map's iteration order becomes keys [a, b] and values [1, 2].
            keys = new String[headers.size()];
            values = new String[headers.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                i++;
            }
        }
        _setDataSource(url, keys, values);
    }

    private native void _setDataSource(String url, String[] keys, String[] values) throws IOException;

    public native void setAudioStreamType(int streamType);

    public native void setVolume(float left, float right);

    public native void setHardwareMode(boolean hardware);

    /**
     * The four values are passed to the native player as given.
     */
    public native void setASMEOptions(int option1, int option2, int option3, int option4);

    public native void setRequestId(String requestId);

    public native void prepareAsync();

    public native void start();

    public native void pause();

    public native void stop();

    public native void seekTo(int msec);

    public native boolean isPlaying();

    public native boolean setPlaybackSpeed(double speed);

    public native boolean setExternalData(byte[] buffer, int size);

    public native void updateTimelineURL(String url);

    /**
     * Null detaches the display.
     */
    public void setDisplay(SurfaceHolder holder) {
        // A holder is reduced to its Surface, so this and setSurface set the same output.
        setSurface(holder != null ? holder.getSurface() : null);
    }

    public native void setSurface(Surface surface);

    public native void setDisplayRect(int x, int y, int width, int height);

    /**
     * Returns null when there is no frame to capture.
     */
    public native Bitmap captureFrame(boolean fullSize);

    /**
     * 1 is 4:3, 2 is 16:9, 3 is 100:221.
     */
    public native int getAspectRatio();

    public native int getDuration();

    public native int getCurrentPosition();

    public native int getVideoWidth();

    public native int getVideoHeight();

    public native void setMP4MuxHandle(long handle);

    /**
     * @param type 0:end  1:click or tap 2:scroll 3:double tap
     */
    public native void updateFETouchEvent(int type, PointF startPoint, PointF endPoint);

    public native void updateFETouchPinch(float scale, PointF point);

    public native void updateFETouchMoveVelocity(float velocityX, float velocityY);
}
