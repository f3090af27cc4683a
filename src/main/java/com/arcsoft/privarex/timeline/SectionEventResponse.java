/*
 * Holds sections and events for Gson deserialization.
 */
package com.arcsoft.privarex.timeline;

import com.google.gson.annotations.SerializedName;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.SectionInfo;

import java.util.List;

public class SectionEventResponse {

    public static class SectionEventPayload {
        /**
         * Gson fills each list from either its main key or its alternate key, and writes the main
         * key when serializing.
         */
        @SerializedName(value = "sections", alternate = {"section_list"})
        public List<SectionInfo> sections;
        @SerializedName(value = "events", alternate = {"event_list"})
        public List<EventInfo> events;
    }
}
