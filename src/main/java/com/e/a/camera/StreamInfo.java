/*
 * Lets the sessions treat every command the same way: they read its text and numeric fields
 * through these getters and synchronize on the object itself while waiting for the camera's reply,
 * so an implementation should not also use its own monitor for unrelated locking.
 */
package com.e.a.camera;

/**
 * A command sent to a camera over a session (XmppRequest and its subclasses). Its getters carry
 * the command's values under stream-like names: the sessions and CommandExecutor read bitrate as
 * the wait timeout or channel, frame rate as the message session id, width and height as the
 * request and sub-request codes, resolution as the message version and video codec as the nonce.
 * The object is also the monitor a sender waits on for the camera's reply.
 */
public interface StreamInfo {
    /**
     * The message text sent to the camera (the request's JSON).
     */
    String getStreamName();

    long getBitrate();

    /**
     * Sets how long a sender waits for the camera's reply (read back as getBitrate); 0 sends
     * without waiting.
     */
    void setTimeout(int timeout);

    boolean isPlaying();

    int getFrameRate();

    int getResolution();

    int getWidth();

    int getHeight();

    String getVideoCodec();
}
