package com.v2.sdk;

/**
 * Package-private source of the SDK's debug text (library versions).
 */
interface TokenProvider {

    String getDebugInfo();
}
