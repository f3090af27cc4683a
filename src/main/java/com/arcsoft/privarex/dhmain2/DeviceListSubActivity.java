/*
 * Shows the camera list for one parent device, whose MAC arrives as the ".PARENT_MAC" extra, in a
 * fragment that fills the content area. Device, session, network and request callbacks from
 * DeviceBaseActivity are passed on to that fragment, most after calling super. onDeviceResult does
 * nothing, and onJsonReceived only logs. getTargetDeviceId reports the parent MAC, and
 * getCurrentDeviceId reports null.
 */
package com.arcsoft.privarex.dhmain2;

import com.arcsoft.closeli.dhmain2.DHXCameraListFragment;
import android.os.Bundle;
import android.view.View;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.devicebase.DeviceBaseActivity;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DataSource;
import com.e.a.camera.CameraEventListener;
import com.camera.app.model.XmppUpdateResponse;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceListSubActivity extends DeviceBaseActivity
{

    private DHXCameraListFragment deviceListFragment;
    private String parentMac;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Asks for dark status bar icons; onResume applies DisplayUtils' status bar style again
        // each time the screen returns.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);

        // After recreation, the fragment restored in android.R.id.content is reused, so a second
        // copy is not added on top of it.
        Object restoredFragment = savedInstanceState == null ? null : getSupportFragmentManager().findFragmentById(android.R.id.content);
        boolean restored = restoredFragment instanceof DHXCameraListFragment;
        deviceListFragment = restored ? (DHXCameraListFragment) restoredFragment : new DHXCameraListFragment();
        Bundle args = getIntent().getExtras();
        // The intent must carry extras, because getString is called on them directly.
        parentMac = args.getString(".PARENT_MAC");
        if (!restored)
        {
            deviceListFragment.setArguments(args);
            // Arguments are set only on a new fragment, since a restored fragment already keeps
            // its own.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, deviceListFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public String getTargetDeviceId()
    {
        // Events are targeted at the parent device, while getCurrentDeviceId below reports no
        // single current device.
        return parentMac;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DisplayUtils.setStatusBarStyle(this);
    }

    @Override
    public String getCurrentDeviceId()
    {
        return null;
    }

    @Override
    public void onDeviceListLoaded(List<CameraDevice> devices, DataSource source)
    {
        super.onDeviceListLoaded(devices, source);
        // deviceListFragment is assigned on every path through onCreate, so this check only
        // matters for calls made before onCreate.
        if (deviceListFragment == null)
            return;
        deviceListFragment.onDeviceListLoaded(devices, source);
    }

    @Override
    public void onSessionResult(String sid, String message, boolean success)
    {
        super.onSessionResult(sid, message, success);
        if (deviceListFragment == null)
            return;
        deviceListFragment.onSessionResult(sid, message, success);
    }

    @Override
    public void showMessage(String msg)
    {
        super.showMessage(msg);
        if (deviceListFragment == null)
            return;
        deviceListFragment.showMessage(msg);
    }

    @Override
    public void onDeviceValueChanged(CameraDevice device, Object obj)
    {
        Logger.debug("DeviceListSubActivity", "callback function onLineDevice");
        super.onDeviceValueChanged(device, obj);
        if (deviceListFragment == null)
            return;
        deviceListFragment.onDeviceValueChanged(device, obj);
    }

    @Override
    public void onDeviceFlagChanged(CameraDevice device, boolean flag)
    {
        Logger.debug("DeviceListSubActivity", "callback function offLineDevice");
        super.onDeviceFlagChanged(device, flag);
        if (deviceListFragment == null)
            return;
        deviceListFragment.onDeviceFlagChanged(device, flag);
    }

    @Override
    public void onDeviceChanged(CameraDevice device)
    {
        Logger.debug("DeviceListSubActivity", "callback function turnOnDevice");
        super.onDeviceChanged(device);
        if (deviceListFragment == null)
            return;
        deviceListFragment.onDeviceChanged(device);
    }

    @Override
    public void onDeviceAdded(CameraDevice device)
    {
        // Unlike the handlers above, onDeviceAdded does not call super.
        Logger.debug("DeviceListSubActivity", "callback function turnOffDevice");
        if (deviceListFragment == null)
            return;
        deviceListFragment.onDeviceAdded(device);
    }

    @Override
    public void onDeviceRemoved(CameraDevice device)
    {
        Logger.debug("DeviceListSubActivity", "callback function serviceChange");
        // From here on, the handlers forward without calling super, except onNetworkChanged and
        // onServerConnected.
        deviceListFragment.onDeviceRemoved(device);
    }

    @Override
    public void onDeviceCodeChanged(CameraDevice device, int code)
    {
        Logger.debug("DeviceListSubActivity", "callback function updatingStatus, value is " + code);
        deviceListFragment.onDeviceCodeChanged(device, code);
    }

    @Override
    public void onDeviceOnline(CameraDevice device)
    {
        Logger.debug("DeviceListSubActivity", "callback function downloadProgress");
        deviceListFragment.onDeviceOnline(device);
    }

    @Override
    public void onRequestCompleted(CameraEventListener.CameraEventType eventType, Object obj, Map<String, String> msg)
    {
        deviceListFragment.onRequestCompleted( eventType,  obj,  msg);
    }

    @Override
    public void onDeviceOffline(CameraDevice device)
    {
        Logger.debug("DeviceListSubActivity", "callback function isCameraBusy");
        deviceListFragment.onDeviceOffline(device);
    }

    @Override
    public void onDeviceResult(CameraDevice device, XmppUpdateResponse resp)
    {

    }

    @Override
    public void onJsonReceived(JSONObject obj)
    {
        Logger.debug("DeviceListSubActivity", "callback function addDeviceError");
    }

    @Override
    public void onNetworkChanged(boolean isConnected)
    {
        super.onNetworkChanged(isConnected);
        deviceListFragment.onNetworkChanged(isConnected);
    }

    @Override
    public void onServerConnected()
    {
        super.onServerConnected();
        // Tells the fragment that the server connection is up, once the base class has handled it.
        deviceListFragment.markResumeReady();
    }
}
