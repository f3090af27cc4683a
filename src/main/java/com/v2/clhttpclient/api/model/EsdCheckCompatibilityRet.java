/*
 * Extends the failure and attribute fields of EsdUpdateResult with client-update details and two
 * raw camera values. The raw values currentcameras and newestcamera stay untyped until
 * parseCameraInfo is called with the camera ids of interest. That call turns each raw value into
 * its own list of EsdCheckCameraInfo. Until that call, or a setter, the two list getters return
 * null.
 */
package com.v2.clhttpclient.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EsdCheckCompatibilityRet extends EsdUpdateResult{

    /**
     * Each raw value is read through toString, which must yield JSON object text mapping camera id
     * to an integer type. No shown method sets these two fields, and only parseCameraInfo reads
     * them.
     */
    Object currentcameras;
    Object newestcamera;
    /**
     * 平台类型
     */
    int urltype;
    int updatetype;

    /**
     * 是否是最新客户端
     */
    int clientnewest;
    /**
     * url的md5值
     */
    String checksum;
    /**
     * 客户端版本
     */
    String version;
    /**
     * url地址
     */
    String url;
    /**
     * 客户端描述
     */
    String clientDesc;

    List<EsdCheckCameraInfo> currentCameraList;
    List<EsdCheckCameraInfo> newestcameraList;
    /**
     * Builds the two lists independently from the same ids. Each list follows the order of
     * cameraids, with one entry per id, duplicates included. optInt yields 0 for an id that is
     * missing from the object or not numeric: with {"a":2} and ids ["a","b"] the list is
     * (a,2),(b,0). A null raw value skips its list and leaves that list as it was. cameraids must
     * be non-null whenever either raw value is set, since the loop iterates it directly.
     */
    public void parseCameraInfo(String[] cameraids){
        if(currentcameras != null){
            currentCameraList = new ArrayList<>();
            try {
                // The list is assigned before parsing. If the text is not a JSON object, the
                // exception is printed and the list stays empty rather than null.
                JSONObject jsonObject = new JSONObject(currentcameras.toString());
                for (String s : cameraids) {
                    EsdCheckCameraInfo esdCheckCameraInfo = new EsdCheckCameraInfo();
                    esdCheckCameraInfo.setsCameraId(s);
                    esdCheckCameraInfo.setiType(jsonObject.optInt(s));
                    currentCameraList.add(esdCheckCameraInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(newestcamera != null){
            newestcameraList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(newestcamera.toString());
                for (String s : cameraids) {
                    EsdCheckCameraInfo esdCheckCameraInfo = new EsdCheckCameraInfo();
                    esdCheckCameraInfo.setsCameraId(s);
                    esdCheckCameraInfo.setiType(jsonObject.optInt(s));
                    newestcameraList.add(esdCheckCameraInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public List<EsdCheckCameraInfo> getCurrentCameraList() {
        return currentCameraList;
    }

    public void setCurrentCameraList(List<EsdCheckCameraInfo> currentCameraList) {
        this.currentCameraList = currentCameraList;
    }

    public List<EsdCheckCameraInfo> getNewestcameraList() {
        return newestcameraList;
    }

    public void setNewestcameraList(List<EsdCheckCameraInfo> newestcameraList) {
        this.newestcameraList = newestcameraList;
    }

    public int getUrltype() {
        return urltype;
    }

    public void setUrltype(int urltype) {
        this.urltype = urltype;
    }

    public int getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(int updatetype) {
        this.updatetype = updatetype;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public int getClientnewest() {
        return clientnewest;
    }

    public void setClientnewest(int clientnewest) {
        this.clientnewest = clientnewest;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClientDesc() {
        return clientDesc;
    }

    public void setClientDesc(String clientDesc) {
        this.clientDesc = clientDesc;
    }
}
