/*
 * Adds clearToken to the ClipService access and getDebugInfo that it inherits.
 */
package com.v2.sdk;

public interface ClipSession extends ClipServiceProvider, TokenProvider{

    void clearToken();
}
