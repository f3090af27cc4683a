/*
 * Lists the IoT operations, each carrying the string that toString returns, and getEnum maps
 * incoming strings back to constants.
 */
package com.arcsoft.privarex.iot.model;

public enum IOTOperate {

    /**
     * The two latch constants use different spellings ("addDoorLacth" and "delDoorLatch"), and
     * getEnum matches each spelling exactly.
     */
    ADDDOORLACTH("addDoorLacth"),

    DELDOORLACTH("delDoorLatch"),


    DEFENCE("defence"),

    UNDEFENCE("undefence"),

    ONLINE("online"),

    OFFLINE("offline"),

    ADDDEVICE("addDevice"),

    DELETEDEVICE("delDevice"),

    DELETEGATEWAY("delGateWay"),

    RENAMEDEVICE("renameDevice"),

    RENAMEGATEWAY("renameGateWay"),

    CLOSEDEVICE("closeDevice"),

    OPENDEVICE("openDevice"),

    ADDGATEWAY("addGateWay"),

    FAMILYDEFANCE("familyDefence");

    IOTOperate(String operate) {
        this.operate = operate;
    }

    private final String operate;

    /**
     * Several inputs can map to one constant: "defence" and "rc_defence" both give DEFENCE.
     * "rc_family_defence" gives FAMILYDEFANCE, but "familyDefence" is not matched and returns
     * null, like any other unknown string. A null value throws NullPointerException from the
     * string switch.
     */
    public static IOTOperate getEnum(String value) {
        switch (value){
            case "defence":
            case "rc_defence":
                return DEFENCE;
            case "undefence":
            case "rc_undefence":
                return UNDEFENCE;
            case "rc_family_defence":
                return FAMILYDEFANCE;
            case "online":
                return ONLINE;
            case "offline":
                return OFFLINE;
            case "addDevice":
                return ADDDEVICE;
            case "delDevice":
                return DELETEDEVICE;
            case "delGateWay":
                return DELETEGATEWAY;
            case "renameDevice":
                return RENAMEDEVICE;
            case "renameGateWay":
                return RENAMEGATEWAY;
            case "closeDevice":
                return CLOSEDEVICE;
            case "openDevice":
                return OPENDEVICE;
            case "addGateWay":
                return ADDGATEWAY;
            case "delDoorLatch":
                return DELDOORLACTH;
            case "addDoorLacth":
                return ADDDOORLACTH;
            default:
                return null;
        }
    }

    /**
     * Returns the operation string instead of the constant name, so DELETEGATEWAY prints as
     * "delGateWay" when logged or concatenated.
     */
    @Override
    public String toString() {
        return operate;
    }
}
