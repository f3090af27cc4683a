package com.v2.sdk;

/**
 * Package-private source of a session token.
 */
interface TokenProvider {

    String getToken();
}
