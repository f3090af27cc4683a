package com.v2.clsdk.player;

/**
 * Controller side of CLXPlayerContract. PlayerProxy sends every call whose signature the
 * controller has to the controller; PlaybackType is the controller's.
 */
public interface PlayerApi extends PlayerController {
}
