/*
 * Merges PlayerApi and PlayerControl into one type without adding members.
 */
package com.v2.clsdk.player;

public interface CLXPlayerContract extends PlayerApi, PlayerControl {

}
