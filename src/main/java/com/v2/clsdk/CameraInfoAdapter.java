/*
 * Adapts a CameraInfo to the SessionConsole getters, each reading one CameraInfo value at call
 * time, often under another name, such as the port coming from the camera model and the password
 * from the share id.
 */
package com.v2.clsdk;

import android.text.TextUtils;

import com.stream.session.channel.SessionConsole;
import com.v2.clsdk.model.CameraInfo;

public class CameraInfoAdapter extends SessionConsole {

    /**
     * Read on every call, so later changes to the same CameraInfo show through.
     */
    CameraInfo cameraInfo;

    public CameraInfoAdapter(CameraInfo info){
        this.cameraInfo = info;
    }

    @Override
    public int getServiceType() {
        return cameraInfo.getDvrStatus();
    }

    @Override
    public String getPassword() {
        return cameraInfo.getShareId();
    }

    @Override
    public boolean isRelay() {
        return cameraInfo.isSupportWebsocket();
    }

    @Override
    public boolean isNewP2P() {
        return cameraInfo.isSupportNewP2P();
    }

    @Override
    public String getDeviceId() {
        return cameraInfo.getSrcId();
    }

    @Override
    public int getPort() {
        return cameraInfo.getCameraModel();
    }

    @Override
    public String getServer() {
        return cameraInfo.getRelayServerHost();
    }

    @Override
    public int getServerPort() {
        return cameraInfo.getRelayServerPort();
    }

    @Override
    public String getUuid() {
        return cameraInfo.getRelaySrcId();
    }

    @Override
    public int getChannelNo() {
        // Empty or null channel text gives -1; otherwise Integer.valueOf parses it, so "3" gives 3
        // and non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(cameraInfo.getChannelNo()) ? -1 : Integer.valueOf(cameraInfo.getChannelNo());
    }

    @Override
    public boolean isLowPower() {
        return cameraInfo.isNVRDevice() || cameraInfo.isGBDevice();
    }

    @Override
    public boolean isApMode() {
        return cameraInfo.isApMode();
    }

    @Override
    public String getUser() {
        return cameraInfo.getApIv2();
    }

    @Override
    public String getSecret() {
        return cameraInfo.getApKey2();
    }

    @Override
    public String getCameraId() {
        return cameraInfo.getApKey3();
    }

    @Override
    public boolean isRemote() {
        // Only a non-empty source starting with the prefix third counts as remote; null gives
        // false.
        String source = cameraInfo.getDeviceAddSource();
        return !TextUtils.isEmpty(source) && source.startsWith("third");
    }

}
