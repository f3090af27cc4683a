package com.v2.clhttpclient.api.request;

/**
 * 配对检查接口<p>
 */
public interface PairChecker {

    /**
     * Decides whether a command id and value pair is accepted.
     */
    public boolean accept(String cmdId, String value);
}
