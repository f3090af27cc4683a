/*
 * Picks which backing object ServiceProxyHandler.create builds for the proxy.
 */
package com.v2.timeline;

public enum StorageType {
    STATIC,
    DYNAMIC,
    OSS
}
