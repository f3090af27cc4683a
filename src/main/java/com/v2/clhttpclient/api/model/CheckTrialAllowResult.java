/*
 * Holds a trial-eligibility reply: a string fail flag and message plus a data block. That block
 * lists per-device TrialItem entries and keeps trial service details as raw Gson JsonObjects. No
 * constructor sets defaults, so every field reads null until set.
 */
package com.v2.clhttpclient.api.model;

import com.google.gson.JsonObject;

import java.util.List;

public class CheckTrialAllowResult {

    /**
     * A String here, not an int, and null when unset, so callers compare text rather than numbers.
     */
    String failflag;
    String failmsg;
    ResultData data;

    public String getFailflag() {
        return failflag;
    }

    public void setFailflag(String failflag) {
        this.failflag = failflag;
    }

    public String getFailmsg() {
        return failmsg;
    }

    public void setFailmsg(String failmsg) {
        this.failmsg = failmsg;
    }

    public ResultData getData() {
        return data;
    }

    public void setData(ResultData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance is tied to an outer CheckTrialAllowResult and needs
     * one in order to be created.
     */
    public class ResultData {
        List<TrialItem> deviceList;

        public List<TrialItem> getDeviceList() {
            return deviceList;
        }

        public void setDeviceList(List<TrialItem> deviceList) {
            this.deviceList = deviceList;
        }

        /**
         * Kept as an untyped JsonObject; its structure is not fixed by this class, and callers
         * read members by name.
         */
        JsonObject trailService;

        public JsonObject getTrailService() {
            return trailService;
        }

        public void setTrailService(JsonObject trailService) {
            this.trailService = trailService;
        }
    }

    /**
     * Also a non-static inner class, so it likewise needs an enclosing CheckTrialAllowResult
     * instance.
     */
    public class TrialItem {
        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getTrialAllow() {
            return trialAllow;
        }

        public void setTrialAllow(String trialAllow) {
            this.trialAllow = trialAllow;
        }

        String deviceId;
        /**
         * trialAllow is kept as a string, so callers decide how to interpret its text.
         */
        String trialAllow;

        public JsonObject getTrailService() {
            return trailService;
        }

        public void setTrailService(JsonObject trailService) {
            this.trailService = trailService;
        }

        JsonObject trailService;
    }
}
