/*
 * Carries one enabled flag, read by getEnabled; the controller always passes null options.
 */
package com.v2.clsdk.player;

public class PlaybackOptions {
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }
}
