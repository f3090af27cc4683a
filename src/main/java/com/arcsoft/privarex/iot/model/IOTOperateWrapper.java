/*
 * A plain holder that Gson fills from the operation push. It has only getters, and any key missing
 * from the JSON leaves its field null.
 */
package com.arcsoft.privarex.iot.model;

/**
 * The JSON of an IoT operation push (camera event IotDeviceOperation), read with Gson: which
 * gateway or device (mac), the kind of operation (type, "1" for arm/disarm) and the operation with
 * its outcome.
 */
public class IOTOperateWrapper {
    /**
     * The field names are the JSON keys Gson matches, so renaming one leaves it null after
     * parsing.
     */
    private String type;
    private String mac;
    private IOTOperateInfo operateInfo;

    public String getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }

    public IOTOperateInfo getOperateInfo() {
        return operateInfo;
    }

    /**
     * ops is an IOTOperate name ("addDevice", "online", "defence", ...); result is "success" when
     * it succeeded.
     */
    public static class IOTOperateInfo {
        private String ops;
        private String result;

        public String getOps() {
            return ops;
        }

        public String getResult() {
            return result;
        }
    }
}
