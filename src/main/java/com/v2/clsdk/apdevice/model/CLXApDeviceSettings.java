/*
 * Mutable holder for one AP device's settings and status values, with a plain getter and setter
 * per field. Nothing is validated, so any int or string is accepted and ints stay 0 until set.
 */
package com.v2.clsdk.apdevice.model;

public class CLXApDeviceSettings {
    /*图像分辨率*/
    private String HD;
    /*旋转类型*/
    private String ROTATE;
    /*亮度*/
    private int LIGHT;
    /*移动检测灵敏度*/
    private int MotionSensitivity;
    /*PIR感应灵敏度*/
    private int PirSensitivity;
    /*录像时长*/
    private int RecordDuration;
    /*抗频闪*/
    private int Antiflicker;
    /*LED指示灯*/
    private int Led;
    /*录像模式*/
    private int RecordMode;
    /*电池状态*/
    private int BatteryStatus;
    /*电量百分比*/
    private int Percent;
    /*pir状态*/
    private int PirStatus;

    public int getPirStatus() {
        return PirStatus;
    }

    /**
     * The parameter is lowercase pirStatus, so the bare PirStatus names the field. If the
     * parameter were renamed to PirStatus, this line would assign it to itself and the field would
     * never change.
     */
    public void setPirStatus(int pirStatus) {
        PirStatus = pirStatus;
    }

    public int getLIGHT() {
        return LIGHT;
    }

    /**
     * Here the parameter has exactly the field's name and shadows it, so the this. prefix is what
     * makes the assignment reach the field.
     */
    public void setLIGHT(int LIGHT) {
        this.LIGHT = LIGHT;
    }

    /**
     * HD and ROTATE are the only string-valued settings and default to null. Every other field is
     * an int.
     */
    public String getHD() {
        return HD;
    }

    public void setHD(String HD) {
        this.HD = HD;
    }

    public String getROTATE() {
        return ROTATE;
    }

    public void setROTATE(String ROTATE) {
        this.ROTATE = ROTATE;
    }

    public int getMotionSensitivity() {
        return MotionSensitivity;
    }

    public void setMotionSensitivity(int motionSensitivity) {
        MotionSensitivity = motionSensitivity;
    }

    public int getPirSensitivity() {
        return PirSensitivity;
    }

    public void setPirSensitivity(int pirSensitivity) {
        PirSensitivity = pirSensitivity;
    }

    public int getRecordDuration() {
        return RecordDuration;
    }

    public void setRecordDuration(int recordDuration) {
        RecordDuration = recordDuration;
    }

    public int getAntiflicker() {
        return Antiflicker;
    }

    public void setAntiflicker(int antiflicker) {
        Antiflicker = antiflicker;
    }

    public int getLed() {
        return Led;
    }

    public void setLed(int led) {
        Led = led;
    }

    public int getRecordMode() {
        return RecordMode;
    }

    public void setRecordMode(int recordMode) {
        RecordMode = recordMode;
    }

    public int getBatteryStatus() {
        return BatteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        BatteryStatus = batteryStatus;
    }

    public int getPercent() {
        return Percent;
    }

    public void setPercent(int percent) {
        Percent = percent;
    }

    @Override
    public String toString() {
        // Lists the setting fields plus PirStatus but leaves out BatteryStatus and Percent, so
        // logged output shows no battery values.
        return  "CLXApDeviceSettings{" +
                "HD='" + HD + '\'' +
                ", ROTATE='" + ROTATE + '\'' +
                ", LIGHT=" + LIGHT +
                ", MotionSensitivity=" + MotionSensitivity +
                ", PirSensitivity=" + PirSensitivity +
                ", RecordDuration=" + RecordDuration +
                ", Antiflicker=" + Antiflicker +
                ", PirStatus=" + PirStatus +
                ", Led=" + Led +
                ", RecordMode=" + RecordMode +
                '}';
    }
}
