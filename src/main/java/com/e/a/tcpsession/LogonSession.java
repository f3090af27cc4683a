/*
 * Declares the logon-level operations layered on CameraDeviceApi: setup with a config and
 * callback, connect and disconnect, resource-id parsing, and opening or closing numbered sessions
 * per device. LogonSessionFactory supplies the instance, and NullLogonSession implements it with
 * failure values.
 */
package com.e.a.tcpsession;

import android.content.Context;

import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.camera.app.model.ConnectConfig;
import com.e.a.camera.CameraDeviceApi;

public interface LogonSession extends CameraDeviceApi {
    public void init(Context env, ConnectConfig config, P2PWrapperCallback callback);

    public void connect(String activation, String host, String registerServer, String stun, String turn);

    public void disconnect();

    public P2PWrapper getP2pWrapper();

    public String parseResourceId(String fullResourceId);

    public boolean isValidFullResourceId(String fullResourceId);

    public boolean isFriendFullResouceId(String ResourceId);

    public long createSession(String udid);

    public void destroySession(long session);

    public int getP2pConnectType(String device);

    @Override
    public long getHandle();
}
