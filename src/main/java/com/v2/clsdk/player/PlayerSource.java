package com.v2.clsdk.player;

/**
 * Gives a player the address it should open.
 */
public interface PlayerSource {

    /**
     * 获取url.
     * 
     * @return url.
     */
    public abstract String getUrl();
}
