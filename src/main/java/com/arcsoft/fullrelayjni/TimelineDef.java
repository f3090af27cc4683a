/*
 * Groups the input and output records of one timeline page query. The caller fills InTimeLineParam
 * with device, channel, time range, cursor and page size. The native call writes the page's
 * sections and range into OutTimeLineParam.
 */
package com.arcsoft.fullrelayjni;

/**
 * Parameters of the SD card timeline query (TCPBufferProxy.AM_Tcp_Buffer_Get_Timeline_Section_List);
 * the native code reads InTimeLineParam and fills OutTimeLineParam.
 */
public class TimelineDef {

    public static class InTimeLineParam {
        public String szDeviveID;
        public long ulChannelID;
        public long llStartTime;
        public long llEndTime;
        /**
         * The paging cursor: sections older than this time are returned.
         */
        public long llLastTime;
        public long llPageSize;
    }

    public static class OutTimeLineParam {
        public String szDeviveID;
        public long llStartTime;
        public long llEndTime;
        public long llPageSize;
        public boolean bHasMore;
        public String szDownloadServer;
        /**
         * Newest first; null when the page holds none.
         */
        public SectionInfo[] sectionInfo;
    }

    /**
     * One section from the card with its id and its start and end times.
     */
    public static class SectionInfo {
        public String szSectionId;
        public long llStartTime;
        public long llEndTime;
    }
}
