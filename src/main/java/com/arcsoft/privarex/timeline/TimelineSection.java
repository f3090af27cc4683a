/*
 * Adapts a native timeline section to the SDK's SectionInfo type. The server URL and channel go to
 * the superclass, while the id, start and end are read live from the wrapped struct. getC_Key
 * always returns null.
 */
package com.arcsoft.privarex.timeline;

import com.arcsoft.fullrelayjni.TimelineDef;
import com.v2.clsdk.model.SectionInfo;

/**
 * Wraps a TimelineDef.SectionInfo as a SectionInfo.
 */
public class TimelineSection extends SectionInfo {
    /**
     * Must not be null, since each getter reads it directly.
     */
    private TimelineDef.SectionInfo section;

    public TimelineSection(TimelineDef.SectionInfo info, long channelId, String serverUrl) {
        super(serverUrl, channelId);
        section = info;
    }

    @Override
    public String getSectionId() {
        return section.szSectionId;
    }

    @Override
    public long getStartTime() {
        return section.llStartTime;
    }

    @Override
    public long getEndTime() {
        return section.llEndTime;
    }

    @Override
    public String getC_Key() {
        return null;
    }
}
