/*
 * Exposes one native entry point that takes a JSON document as text and returns nothing, so
 * callers learn no result.
 */
package com.pelderex.MediaPlayer;

/**
 * Sends a data-collection document to the collection server the native player is configured
 * with.
 */
class PostUtils {
    static native void Post(String json);
}
