package com.v2.clhttpclient.api.request;

/**
 * 配对检查接口<p>
 */
public interface PairChecker {

    /**
     * Decides whether a command id and value pair is accepted.
     */
    public boolean accept(String cmdId, String value);

    /**
     * The app's name for accept: every implementation stores the value in the shared
     * configuration (for example "token" or "unified_id").
     */
    default boolean setParam(String key, String value) {
        return accept(key, value);
    }
}
