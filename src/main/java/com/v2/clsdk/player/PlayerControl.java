/*
 * Adds a prepared-state query to the PlayerEngine operations.
 */
package com.v2.clsdk.player;

/**
 * Player side of CLXPlayerContract: what PlayerProxy forwards to the current player.
 */
public interface PlayerControl extends PlayerEngine {
    boolean isPrepared();
}
