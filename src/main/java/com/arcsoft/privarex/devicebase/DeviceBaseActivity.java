/*
 * Gives device screens a common base that connects them to the device layer. Each screen registers
 * as a NetworkUtil listener from onCreate to onDestroy, and as DeviceManager's event listener on
 * every resume, and each resume also triggers a device-list refresh. Most DeviceCallback handlers
 * only record in matchesCurrentDevice whether an event's source id matches the subclass's
 * getCurrentDeviceId(). onSessionResult finishes the screen when its session closes, and
 * onDeviceFlagChanged fetches device info again when the relay status turns false. A
 * callback-based runtime permission helper uses request code 100.
 */
package com.arcsoft.privarex.devicebase;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.utils.BaseActivity2;
import com.camera.app.model.XmppUpdateResponse;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DataSource;
import com.privarex.devicecomponents.DeviceCallback;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.core.ClSdkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*****************************************************************************

 the class to extend to register the device manager listeners
 ****************************************************************************/
public abstract class DeviceBaseActivity extends BaseActivity2 implements
        NetworkUtil.NetworkListener, DeviceCallback{
    /**
     * Most device callbacks overwrite this with a case-insensitive comparison against
     * getCurrentDeviceId(), so it reflects only the latest event.
     */
    public boolean matchesCurrentDevice = false;
    /**
     * Set in onStop and passed to every refreshDeviceList call in onResume; it stays 0 until the
     * first stop.
     */
    public  long    lastStopTime;


    /**
     * Receives the outcome of requestPermissions: granted when nothing is denied, otherwise the
     * names of the denied permissions.
     */
    public interface PermissionCallback {
        void onPermissionsGranted();

        void onPermissionsDenied(List<String> perms);
    }

    /**
     * Only one request is tracked at a time, so a second requestPermissions call replaces the
     * callback of the first.
     */
    private PermissionCallback permissionCallback;

    /**
     * Stays true until the first onResume has done its one-time setup.
     */
    public boolean             firstResume          = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NetworkUtil.addListener(this);

        View decorView = getWindow().getDecorView();
        // Sets the light-status-bar flag as the whole visibility value, which clears any other
        // system UI flags on the decor view.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    }


    @Override
    protected void onResume() {
        super.onResume();
        ClSdkLog.logInfo("DeviceComponents",String.format("onResume, size=[%s]",DeviceManager
                .getInstance().getDeviceList().size()));

        // Called on every resume, not only the first.
        DeviceManager.getInstance().setEventListener(this);

        // refresh the device list and device info
        if (firstResume) {
            DeviceManager.getInstance().setContext(this);
            DeviceManager.getInstance().refreshDeviceList(DeviceManager.RefreshType.TYPE_CHANGED,getCurrentDeviceId(),lastStopTime,getTargetDeviceId());
            if(!TextUtils.isEmpty(CloudManager.getInstance().getToken())) {
                DeviceManager.getInstance().refreshDeviceList(DeviceManager.RefreshType.TYPE_SERVER,getCurrentDeviceId(),lastStopTime,getTargetDeviceId());
                onServerConnected();
            }
            firstResume = false;
        } else {
            DeviceManager.getInstance().refreshDeviceList(DeviceManager.RefreshType.TYPE_CHANGED,getCurrentDeviceId(),lastStopTime,getTargetDeviceId());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.lastStopTime = System.currentTimeMillis();
    }

    /**
     * Hook for subclasses; it is called from the first onResume only, and only when a cloud token
     * exists.
     */
    public void onServerConnected() {
    }


    @Override
    public void onDeviceListLoaded(List<CameraDevice> cameraDeviceList,
                                   DataSource dataSource) {
    }

    @Override
    public void onDeviceValueChanged(CameraDevice device, Object value) {
        matchesCurrentDevice = device.getSrcId().equalsIgnoreCase(getCurrentDeviceId());
    }


    @Override
    public void onDeviceFlagChanged(final CameraDevice device,
                                    final boolean newRelayStatus) {
        // When a current device id is set, events for other devices are ignored; with an empty id
        // every event passes.
        matchesCurrentDevice = device.getSrcId().equalsIgnoreCase(getCurrentDeviceId());
        if(!TextUtils.isEmpty(getCurrentDeviceId()) && !matchesCurrentDevice){
            return;
        }
        // Only a false relay status starts work. Device info is fetched again for the target id,
        // and if the refreshed device is still not relay-online the method calls itself with true.
        // In this class that call does nothing more, but overrides can react to it.
        if (newRelayStatus == false) {
            DeviceManager.getInstance().getCameraInfosFromServer(getTargetDeviceId(),new DeviceManager.DeviceListCallback() {
                @Override
                public void onDevicesLoaded(List<CameraDevice> cameraDeviceList) {
                    if (cameraDeviceList == null) {
                        return;
                    }
                    final CameraDevice currentDevice = DeviceManager.getInstance()
                            .findDeviceBySrcId(getTargetDeviceId(),device.getSrcId()
                            );
                    if (currentDevice != null && !currentDevice.isRelayOnline()) {
                        onDeviceFlagChanged(currentDevice, true);

                        // A relay device whose src id equals the non-empty AppConfig.appKey also
                        // opens NewMainActivity.
                        if (currentDevice.isRelayDevice() && !TextUtils.isEmpty(AppConfig.appKey) && currentDevice.getSrcId().equalsIgnoreCase
                                (AppConfig.appKey)) {
                            Intent intent = new Intent(DeviceBaseActivity.this,NewMainActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
            return;
        }
    }


    @Override
    public void onDeviceChanged(CameraDevice device) {
        matchesCurrentDevice = device.getSrcId().equalsIgnoreCase(getCurrentDeviceId());
    }

    @Override
    public void onDeviceAdded(CameraDevice device) {
        matchesCurrentDevice = device.getSrcId().equalsIgnoreCase(getCurrentDeviceId());
    }

    @Override
    public void showMessage(String deviceId) {
        // Compares the deviceId argument directly, because there is no device object here.
        matchesCurrentDevice = deviceId.equalsIgnoreCase(getCurrentDeviceId());
    }

    @Override
    public void onStatusCode(String deviceSrcId, int statusCode) {

    }

    @Override
    public void onSessionResult(String deviceSrcId, String sessionId,
                                boolean opened) {
        // A closed session for the current device finishes the screen unless it is already
        // finishing; open sessions and other devices are ignored.
        matchesCurrentDevice = deviceSrcId.equalsIgnoreCase(getCurrentDeviceId());
        if(!matchesCurrentDevice){
            return ;
        }
        if(!isFinishing() && !opened){
        	finish();
        }
    }
    
    @Override
    public void onDeviceRemoved(CameraDevice device) {
        matchesCurrentDevice = device.getSrcId().equalsIgnoreCase(getCurrentDeviceId());
    }

    @Override
    public void onDeviceCodeChanged(CameraDevice device, int status) {
        matchesCurrentDevice = device.getSrcId().equalsIgnoreCase(getCurrentDeviceId());
    }

    @Override
    public void onDeviceOnline(CameraDevice cameraDevice) {
        matchesCurrentDevice = cameraDevice.getSrcId().equalsIgnoreCase(getCurrentDeviceId());
    }

    @Override
    public void onDeviceOffline(CameraDevice cameraDevice) {
        matchesCurrentDevice = cameraDevice.getSrcId().equalsIgnoreCase(getCurrentDeviceId());
    }

    @Override
    public void onDeviceResult(CameraDevice device,
                               XmppUpdateResponse xmppUpdateResponse) {
        // Compares the response's src id rather than the device's.
        matchesCurrentDevice = xmppUpdateResponse.getSrcId().equalsIgnoreCase(getCurrentDeviceId());
    }


    @Override
    public void onJsonReceived(JSONObject obj) {
        //Do nothing

    }

    @Override
    public void onTimeUpdate(long nTimeStamp) {
        //Do nothing

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with addListener in onCreate.
        NetworkUtil.removeListener(this);
    }

    // Not getDeviceId(): Context.getDeviceId() (API 34) returns int.
    public abstract String getCurrentDeviceId();

    /**
     * Null by default; subclasses override it to scope refreshDeviceList and findDeviceBySrcId
     * lookups to a target.
     */
    public String getTargetDeviceId(){
        return null;
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {

    }

    /**
     * A null callback returns before any check. Only permissions not yet granted are requested,
     * checked against the application context, under code 100. For example, with CAMERA granted
     * and RECORD_AUDIO not, only RECORD_AUDIO is requested. If everything is already granted,
     * onPermissionsGranted is called at once, synchronously.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        this.permissionCallback = callback;

        if(this.permissionCallback == null) return;

        List<String> permissionList = new ArrayList<>();
        // If there are any denied permissions left, request
        for (String perm: permissions) {
            if (ContextCompat.checkSelfPermission(IPCamApplication.getAppContext(), perm) !=
                PackageManager.PERMISSION_GRANTED) {
                permissionList.add(perm);
            }
        }

        if(!permissionList.isEmpty()) {
            String[] perms = new String[permissionList.size()];
            perms = permissionList.toArray(perms);
            ActivityCompat.requestPermissions(this, perms, 100);
        } else {
            this.permissionCallback.onPermissionsGranted();
        }
    }

    /**
     * Returns true for an empty array and stops at the first permission that is not granted.
     */
    public boolean hasPermissions(String[] permissions) {
        boolean hasAllPermissions = true;
        for (String perm: permissions) {
            if (ContextCompat.checkSelfPermission(IPCamApplication.getAppContext(), perm) !=
                PackageManager.PERMISSION_GRANTED) {
                hasAllPermissions = false;
                break;
            }
        }

        return hasAllPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes and an empty grantResults, which Android delivers when the request
        // is cancelled, reach no callback.
        if(this.permissionCallback == null) return;

        if (requestCode == 100) {
            if (grantResults.length > 0) {
                List<String> deniedPerms = new ArrayList<>();
                // Each result is paired with permissions[i] by index, and every denied name is
                // collected so the callback gets the full list.
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    String permission = permissions[i];

                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        deniedPerms.add(permission);
                    }
                }

                if(this.permissionCallback != null) {
                    if(deniedPerms.isEmpty()) {
                        this.permissionCallback.onPermissionsGranted();
                    } else {
                        this.permissionCallback.onPermissionsDenied(deniedPerms);
                    }
                }
            }
        }
    }

}
