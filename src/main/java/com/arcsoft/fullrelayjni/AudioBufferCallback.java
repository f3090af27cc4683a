/*
 * Called with audio data from the native audio buffer, with its length and content and usage type
 * values.
 */
package com.arcsoft.fullrelayjni;

/**
 * Receives the audio data the native audio buffer delivers through AudioBufferProxy.
 */
public interface AudioBufferCallback {
    void HandleAudioBufferCB(byte[] data, int contentType, int usageType, int length);
}
