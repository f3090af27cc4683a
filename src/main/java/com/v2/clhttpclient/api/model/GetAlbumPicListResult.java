/*
 * Holds the response of an album picture list query: a numeric code, error text, a description and
 * a list of PictureInfo entries. Each entry names the server to download from, a picture id and a
 * long time value. Both classes are plain containers with readable toString output.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class GetAlbumPicListResult {
    private int code;
    private String error;
    private String description;
    private List<PictureInfo> pic_list;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<PictureInfo> getPic_list() {
        return pic_list;
    }

    public void setPic_list(List<PictureInfo> pic_list) {
        this.pic_list = pic_list;
    }

    /**
     * pic_list is printed through the list's own toString, which calls PictureInfo.toString for
     * each entry. A null list prints as pic_list=null.
     */
    @Override
    public String toString() {
        return "GetAlbumPicListResult{" +
                "code=" + code +
                ", error='" + error + '\'' +
                ", description='" + description + '\'' +
                ", pic_list=" + (pic_list == null ? null : pic_list.toString()) +
                '}';
    }

    /**
     * Static nested class, so entries can be created without an enclosing result instance.
     */
    public static class PictureInfo {
        private String download_server;
        private String pic_id;
        private long pic_time;

        public String getDownload_server() {
            return download_server;
        }

        public void setDownload_server(String download_server) {
            this.download_server = download_server;
        }

        public String getPic_id() {
            return pic_id;
        }

        public void setPic_id(String pic_id) {
            this.pic_id = pic_id;
        }

        public long getPic_time() {
            return pic_time;
        }

        public void setPic_time(long pic_time) {
            this.pic_time = pic_time;
        }

        /**
         * pic_time prints as a raw number, with no date formatting.
         */
        @Override
        public String toString() {
            return "PictureInfo{" +
                    "download_server='" + download_server + '\'' +
                    ", pic_id='" + pic_id + '\'' +
                    ", pic_time=" + pic_time +
                    '}';
        }
    }
}
