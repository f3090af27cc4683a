/*
 * Holds one camera entry: an identifier string paired with an integer type code. parseCameraInfo
 * creates one for each requested id.
 */
package com.v2.clhttpclient.api.model;

/**
 *
 *@description:相机信息
 */
public class EsdCheckCameraInfo {
    //相机ID
    String sCameraId;
    //类型
    int iType;

    public String getsCameraId() {
        return sCameraId;
    }

    public void setsCameraId(String sCameraId) {
        this.sCameraId = sCameraId;
    }

    public int getiType() {
        return iType;
    }

    public void setiType(int iType) {
        this.iType = iType;
    }
}
