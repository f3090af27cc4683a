/*
 * Holds one page of cloud clip files for a device, with paging fields such as page size, a more
 * flag and the last clip time. Each ClipFileInfo entry describes one file and can build its
 * download and thumbnail URLs. Both URL methods share one private builder that reads the current
 * token from the CloudManager singleton on every call. A URL built before a token change keeps the
 * old token.
 */
package com.v2.clhttpclient.api.model;

import com.v2.clhttpclient.CloudManager;

import java.util.List;

public class GetClipFileList {
    private String did;
    private String uid;
    private String device_id;
    private int page_size;
    private boolean has_more;
    private long last_clip_time;
    private List<ClipFileInfo> data_list;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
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

    public long getLast_clip_time() {
        return last_clip_time;
    }

    public void setLast_clip_time(long last_clip_time) {
        this.last_clip_time = last_clip_time;
    }

    public List<ClipFileInfo> getData_list() {
        return data_list;
    }

    public void setData_list(List<ClipFileInfo> data_list) {
        this.data_list = data_list;
    }

    /**
     * has_more is printed first. data_list entries appear as the default Object toString of
     * ClipFileInfo, a class name and hash, since that class declares no toString.
     */
    @Override
    public String toString() {
        return "GetClipFileList{" +
                "has_more=" + has_more +
                ", uid='" + uid + '\'' +
                ", did='" + did + '\'' +
                ", device_id='" + device_id + '\'' +
                ", page_size=" + page_size +
                ", last_clip_time=" + last_clip_time +
                ", data_list=" + (data_list == null ? null : data_list.toString()) +
                '}';
    }

    /**
     * One clip file. downUrl is the base every built URL starts with, and file_id becomes the
     * fileId query value.
     */
    public static class ClipFileInfo {
        private String downUrl;
        private String file_id;
        private String region;
        private String file_name;
        private long file_time;
        private int file_type;
        private int file_size;
        private int duration;

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getFile_id() {
            return file_id;
        }

        public void setFile_id(String file_id) {
            this.file_id = file_id;
        }

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }


        public int getFile_type() {
            return file_type;
        }

        public void setFile_type(int file_type) {
            this.file_type = file_type;
        }

        public int getFile_size() {
            return file_size;
        }

        public void setFile_size(int file_size) {
            this.file_size = file_size;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }


        public long getFile_time() {
            return file_time;
        }

        public void setFile_time(long file_time) {
            this.file_time = file_time;
        }


        /**
         * mClientid goes into client_id exactly as given; getUrl describes the layout.
         */
        public String getPlayingUrl(String mClientid) {
            return getUrl(mClientid, CloudManager.getInstance().getToken(), true);
        }

        public String getThumbnailUrl(String mClientid) {
            return getUrl(mClientid, CloudManager.getInstance().getToken(), false);
        }


        /**
         * Joins the base, a fixed path, the action and three query parameters in that order. With
         * downUrl S, client id c, token t and file_id f, isDown true gives
         * S/core/v1/file/download?client_id=c&token=t&fileId=f; false swaps download for
         * thumbnail. Values are appended as they are, without percent-encoding, and a null value
         * appears as the text null.
         */
        private String getUrl(String mClientid, String token, boolean isDown) {
            StringBuilder sb = new StringBuilder();
            sb.append(downUrl)
                    .append("/core/v1/file/")
                    .append(isDown ? "download" : "thumbnail")
                    .append("?client_id=").append(mClientid).append("&token=").
                    append(token).append("&fileId=").append(file_id);
            return sb.toString();
        }

    }
}
