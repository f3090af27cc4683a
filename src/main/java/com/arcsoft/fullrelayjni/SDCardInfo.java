/*
 * Groups card-related data classes. SDCardUsage holds total and free byte counts and a writing
 * flag.
 */
package com.arcsoft.fullrelayjni;

/**
 * SD card data the tcpbuffer library and the camera sessions report.
 */
public class SDCardInfo {

    /**
     * Sizes in bytes; filled by the session (or the native query) that reads the card.
     */
    public static class SDCardUsage {
        public long totalsize;
        public long freesize;
        public boolean iswriting;
    }
}
