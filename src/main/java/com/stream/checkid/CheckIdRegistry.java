/*
 * Static holder with one setter; no instance is needed.
 */
package com.stream.checkid;

import com.v2.clhttpclient.api.contract.CheckIdApi;
import com.v2.clhttpclient.api.ext.ExtApi;

/**
 * Process-wide place where the SDK registers the service that fetches device check ids, with the
 * extension api that goes with it. A later register replaces the earlier pair.
 */
public class CheckIdRegistry {
    /**
     * volatile so a pair registered on one thread is visible to reads on any other.
     */
    private static volatile CheckIdApi checkIdApi;
    private static volatile ExtApi extApi;

    public static void register(CheckIdApi api, ExtApi ext) {
        checkIdApi = api;
        extApi = ext;
    }
}
