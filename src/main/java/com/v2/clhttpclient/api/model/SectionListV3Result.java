/*
 * Holds one page of a section list: the start and end of the span, the page size, a has_more flag,
 * the SectionInfo entries and a vds_server string. The field names match the snake_case keys
 * directly.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class SectionListV3Result {
    private long start_time;
    private long end_time;
    private int page_size;
    /**
     * A primitive boolean, so a reply without has_more reads as false, the same as an explicit
     * final page.
     */
    private boolean has_more;
    private List<SectionInfo> section_list;
    private String vds_server;

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    public List<SectionInfo> getSection_list() {
        return section_list;
    }

    public void setSection_list(List<SectionInfo> section_list) {
        this.section_list = section_list;
    }

    @Override
    public String toString() {
        // Omits vds_server, and a missing section list prints as null rather than failing.
        return "SectionListV3Result{" +
                "start_time=" + start_time +
                ", end_time=" + end_time +
                ", page_size=" + page_size +
                ", has_more=" + has_more +
                ", section_list=" + (section_list == null ? null : section_list.toString()) +
                '}';
    }
}
