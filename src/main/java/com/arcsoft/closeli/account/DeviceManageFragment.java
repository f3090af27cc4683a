/*
 * Lists the user's IoT devices, grouped so that each gateway row is followed by the devices
 * attached to it. The user can tap a device to open its settings page or long press a row to
 * delete it. loadDevices fetches the list through IOTDeviceManager in a BackgroundTask and drops
 * type code "12". sortDevices then rebuilds sortedDevices, the only list the adapter reads. The
 * list reloads without a spinner when an EventBus DeviceEvent of type 4 or 5 arrives, or when the
 * camera listener receives a successful add or delete of a device or gateway.
 */
package com.arcsoft.closeli.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.SmartSuiteSettingsActivity;
import com.arcsoft.closeli.event.DeviceEvent;
import com.arcsoft.privarex.iot.IOTDomainManager;
import com.arcsoft.privarex.iot.model.IOTOperate;
import com.arcsoft.privarex.iot.model.IOTOperateWrapper;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.CustomDialog;
import com.privarex.task.BackgroundTask;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.stream.session.CameraManager;
import com.e.a.camera.CameraEventListener;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTDeviceInfo;
import com.v2.clsdk.iot.model.IOTHttpResponse;
import com.v2.clsdk.iot.result.IOTGetDeviceListResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tosee.tocoding.com.en.R;

public class DeviceManageFragment extends BaseFragment{
    private static final String TAG = "DeviceManageFragment";
    private View rootView2;
    private DeviceAdapter adapter;
    /**
     * Devices from the last successful load, type code "12" excluded, in server order; sortDevices
     * reads from it.
     */
    private List<IOTDeviceInfo> devices;
    /**
     * The list the adapter displays: grouped gateways and their sub-devices first, then all the
     * rest.
     */
    private List<IOTDeviceInfo> sortedDevices;
    /**
     * Starts as a copy of devices. sortDevices removes each entry it places under a gateway,
     * leaving the ungrouped ones to append at the end.
     */
    private List<IOTDeviceInfo> unsortedDevices;
    /**
     * Length of the grouped prefix of sortedDevices, which counts gateways plus their sub-devices,
     * not gateways alone; bindDevice uses it for indentation.
     */
    private int gatewayCount = 0;
    /**
     * Holds the most recently parsed operation message from the camera listener.
     */
    private IOTOperateWrapper operateWrapper;
    private CameraEventListener cameraListener = new CameraEventListener() {

        @Override
        public void onCameraOnline(String deviceid, String username, Object ex) {

        }

        @Override
        public void onCameraOffline(String deviceid, String username, Object ex) {

        }

        @Override
        public void onCameraMessage(CameraEventListener.CameraEventType type, Object ex, Map<String, String> from) {
            // Only IoT device operation events are handled; the payload is turned into JSON text
            // with String.valueOf.
            if (type == CameraEventListener.CameraEventType.IotDeviceOperation) {
                String xmppmessge = String.valueOf(ex);
                Logger.info(TAG, "xmppmessge = " + xmppmessge);
                // The listener is added in onResume and removed in onDestroy, so this callback
                // also fires while a settings screen covers the fragment.
                operateWrapper = JsonUtils.fromJson(xmppmessge, IOTOperateWrapper.class);
                // Only operations whose result is "success" lead to any handling; other messages
                // are just logged.
                if ("success".equals(operateWrapper.getOperateInfo().getResult())) {
                    handleOperate(operateWrapper.getOperateInfo());//处理消息
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The isRegistered check stops a second onCreateView on the same instance from registering
        // twice; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView2 = inflater.inflate(R.layout.device_manage, null);
        // initData must run before getCurrentEvents because it creates the adapter that the
        // RecyclerView is given. It also resets all three lists and starts a load with the
        // spinner.
        initData();
        getCurrentEvents();
        return rootView2;
    }

    @Override
    public void onResume() {
        super.onResume();
        CameraManager.getInstance().addListener(cameraListener);
    }

    @Override
    public void onDestroy() {
        CameraManager.getInstance().removeListener(cameraListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent event) {
        // Event types 4 and 5 both reload the list without the loading spinner; other types are
        // ignored.
        switch (event.getType()) {
            case 4: {
                loadDevices(false);
                break;
            }

            case 5: {
                loadDevices(false);
                break;
            }
            default:
                break;
        }
    }

    private void getCurrentEvents() {
        RecyclerView mRv = rootView2.findViewById(R.id.rv_device);
        mRv.setLayoutManager(new LinearLayoutManager(activity));
        mRv.setAdapter(adapter);
    }

    private void initData() {
        adapter = new DeviceAdapter();
        devices = new ArrayList<>();
        sortedDevices = new ArrayList<>();
        unsortedDevices = new ArrayList<>();
        loadDevices(true);
    }

    /**
     * showLoading is true only for the first load from initData; later reloads refresh silently.
     */
    private void loadDevices(final boolean showLoading) {
        new BackgroundTask<Void, Void, IOTGetDeviceListResult>() {

            @Override
            protected void onPreExecute() {
                if (showLoading) {
                    showLoading();
                }
            }

            @Override
            protected IOTGetDeviceListResult doInBackground(Void... params) {
                return IOTDeviceManager.getInstance().getAllDeviceList();
            }

            @Override
            protected void onPostExecute(IOTGetDeviceListResult result) {
                if (showLoading) {
                    hideLoading();
                }
                // Code "0" is taken as success. Any other code is only logged, and the previous
                // lists and display stay as they were.
                if ("0".equals(result.getCode())) {
                    devices.clear();
                    unsortedDevices.clear();
                    // A null device list leaves both lists cleared, so the display becomes empty
                    // after the sort.
                    if (result.getDeviceInfoList() != null) {
                        for (int i = 0; i < result.getDeviceInfoList().size(); i++) {
                           // Type code "12" is dropped here. Each kept device goes into both
                           // devices and unsortedDevices, so that sortDevices can pull grouped
                           // entries out of the second list.
                           if (!result.getDeviceInfoList().get(i).getDeviceTypeCode().equalsIgnoreCase("12")){
                               devices.add(result.getDeviceInfoList().get(i));
                               unsortedDevices.add(result.getDeviceInfoList().get(i));
                           }
                        }
                    }
                    for (IOTDeviceInfo info : devices) {
                        Logger.info(TAG,"before sort info detail = " + info);
                    }
                    Logger.info(TAG,"=======================");
                    // sortDevices rebuilds sortedDevices completely before the adapter is told to
                    // refresh.
                    sortDevices(devices);
                    for (IOTDeviceInfo info : sortedDevices) {
                        Logger.info(TAG,"after sort info detail = " + info);
                    }
                    Logger.info(TAG,String.format("mSortedDeviceList length = %s", sortedDevices.size()));
                    adapter.notifyDataSetChanged();
                } else {
                    Logger.info(TAG, String.format("error code = %s, error msg = %s", result.getCode(), result.getMessage()));
                }
            }
        }.execute();
    }

    // Each gateway is followed by its sub-devices; the remaining devices are appended at the end.
    private void sortDevices(List<IOTDeviceInfo> list) {
        // Example: [G1 (type 1000, sdMac M1), a (gwMac M1), x (gwMac M9), G2 (type 1000, sdMac
        // M2), b (gwMac M2)] gives the grouped part [G1, a, G2, b] and gatewayCount 4. Then x,
        // left in unsortedDevices, is appended, giving [G1, a, G2, b, x].
        sortedDevices.clear();
        for (int i = 0; i < list.size(); i++) {
            IOTDeviceInfo info = list.get(i);
            if ("1000".equals(info.getDeviceTypeCode())) {
                // contains uses IOTDeviceInfo equality and stops an entry that is already placed,
                // such as a repeated gateway, from being added twice.
                if (sortedDevices.contains(info)) {
                    continue;
                }
                sortedDevices.add(info);
                unsortedDevices.remove(info);
                // Scans the whole list for devices whose gwMac matches this gateway's sdMac, so
                // sub-devices keep their order from the input list.
                for (int j = 0; j < list.size(); j++) {
                    IOTDeviceInfo sub = list.get(j);
                    if (sub.getGwMac().equals(info.getSdMac())) {
                        if (sortedDevices.contains(sub)) {
                            continue;
                        }
                        sortedDevices.add(sub);
                        unsortedDevices.remove(sub);
                    }
                }
            }
        }
        // Recorded before the ungrouped devices are appended, so positions below this value belong
        // to the grouped section.
        gatewayCount = sortedDevices.size();
        Logger.info(TAG,"sortSize=======================" + gatewayCount);
        for (IOTDeviceInfo info : unsortedDevices) {
            Logger.info(TAG,"tempList info detail = " + info);
        }
        Logger.info(TAG,"=======================");
        sortedDevices.addAll(unsortedDevices);
    }

    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        // The host activity must implement FragmentCallback or the cast throws; returning true
        // marks the back key as handled.
        notifyCallback((FragmentCallback) getActivity(), true);
        return true;
    }

    private void showLoading() {
        // isAdded keeps the progress dialog from being shown with no attached activity.
        if (isAdded()) {
            SystemUtils.showConnectingProgress(activity);
        }
    }

    private void hideLoading() {
        SystemUtils.hideProgress();
    }

    private void showDeleteDialog(final IOTDeviceInfo device) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle3(R.string.common_tips_ed)
                .setMessage(getString(R.string.device_manage_confirm_delete, device.getSdName()))
                .setPositiveButton(R.string.device_manage_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request starts and the dialog closes at once, without waiting
                        // for the result.
                        deleteDevice2(device);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteDevice2(final IOTDeviceInfo device) {
        new BackgroundTask<Void, Void, IOTHttpResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected IOTHttpResponse doInBackground(Void... params) {
                // Gateways (type code "1000") are deleted with first argument 1 and all other
                // devices with 0, both keyed by sdMac.
                if (device.getDeviceTypeCode().equals("1000")){
                    return IOTDeviceManager.getInstance().deleteDevice(1,device.getSdMac());
                } else {
                    return IOTDeviceManager.getInstance().deleteDevice(0,device.getSdMac());
                }

            }

            @Override
            protected void onPostExecute(IOTHttpResponse result) {
                hideLoading();
                // On code "0" only this row is removed from sortedDevices and the list refreshed;
                // any other code leaves the display unchanged.
                if ("0".equals(result.getCode())) {
                    sortedDevices.remove(device);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void handleOperate(IOTOperateWrapper.IOTOperateInfo operateInfo) {
        // Only the add and delete operations for devices and gateways reload the list; the other
        // operations are ignored here.
        IOTOperate operate = IOTOperate.getEnum(operateInfo.getOps());
        if (operate == IOTOperate.DEFENCE) {
        } else if (operate == IOTOperate.UNDEFENCE) {
        } else if (operate == IOTOperate.ONLINE) {
        } else if (operate == IOTOperate.OFFLINE) {
        } else if (operate == IOTOperate.ADDDEVICE) {
            loadDevices(false);
        } else if (operate == IOTOperate.DELETEDEVICE) {
            loadDevices(false);
        } else if (operate == IOTOperate.DELETEGATEWAY) {
            loadDevices(false);
        } else if (operate == IOTOperate.RENAMEDEVICE) {
        } else if (operate == IOTOperate.RENAMEGATEWAY) {
        } else if (operate == IOTOperate.CLOSEDEVICE) {
        } else if (operate == IOTOperate.OPENDEVICE) {
        } else if (operate == IOTOperate.ADDGATEWAY) {
            loadDevices(false);
        }
    }

    /**
     * Adapter over sortedDevices; every position index refers to that list.
     */
    class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public DeviceAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDevice((DeviceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public DeviceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the inflater does not apply the layout parameters of the
            // item's XML root.
            View rootView = LayoutInflater.from(activity).inflate(R.layout.device_manage_item_layout,null);
            DeviceViewHolder viewHolder = new DeviceViewHolder(rootView);
            return viewHolder;
        }

        public void bindDevice(DeviceViewHolder viewHolder, int position) {
            // Rows are recycled, so each branch below sets again the click listeners, compound
            // drawables and status visibility it uses instead of relying on the holder's previous
            // state.
            final IOTDeviceInfo device = sortedDevices.get(position);
            Drawable mainIcon = null;
            Drawable endIcon = null;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.nameView.getLayoutParams();
            // Type code "1000" marks a gateway row: icon only, no status, no tap action and no end
            // arrow.
            if ("1000".equals(device.getDeviceTypeCode())){
                mainIcon = getResources().getDrawable(R.drawable.img_gateway);
                // The bounds are set by hand because setCompoundDrawables, unlike the
                // IntrinsicBounds variant, draws the icon at the bounds it is given.
                mainIcon.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.notification_close_height),getResources().getDimensionPixelSize(R.dimen.notification_close_height));
                viewHolder.nameView.setCompoundDrawables(mainIcon, null, null, null);
                viewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                // The gateway's name comes from a camera found by a src id built from the fixed
                // prefix and gwMac; if no camera is found, sdName is used.
                CameraDevice rawCam = DeviceManager.getInstance().findDeviceBySrcId(null, "xxxxS_" + device.getGwMac());
                if (rawCam != null) {
                    viewHolder.nameView.setText(rawCam.getName());
                } else {
                    viewHolder.nameView.setText(device.getSdName());
                }
                // Clears a click listener that the recycled row may still hold from a non-gateway
                // device.
                viewHolder.rootItem.setOnClickListener(null);
                viewHolder.rootItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteDialog(device);
                        return true;
                    }
                });
            } else {
                // The icon is chosen by type code; any code not listed gets the same icon as code
                // "2".
                if ("2".equals(device.getDeviceTypeCode())){
                    mainIcon = getResources().getDrawable(R.drawable.man_water_n);
                }else if ("1".equals(device.getDeviceTypeCode())){
                    mainIcon = getResources().getDrawable(R.drawable.man_tem_n);
                }else if ("3".equals(device.getDeviceTypeCode())){
                    mainIcon = getResources().getDrawable(R.drawable.man_guard_n);
                }else if ("4".equals(device.getDeviceTypeCode())){
                    mainIcon = getResources().getDrawable(R.drawable.man_body_n);
                }else if ("12".equals(device.getDeviceTypeCode())){
                    mainIcon = getResources().getDrawable(R.drawable.man_door_n);
                }else if ("5".equals(device.getDeviceTypeCode())){
                    mainIcon = getResources().getDrawable(R.drawable.my_smart_device_smoke);
                }else if ("13".equals(device.getDeviceTypeCode())){
                    mainIcon = getResources().getDrawable(R.drawable.my_smart_device_remote);
                }else{
                    mainIcon = getResources().getDrawable(R.drawable.man_water_n);
                }
                mainIcon.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.notification_close_height),getResources().getDimensionPixelSize(R.dimen.notification_close_height));
                viewHolder.nameView.setCompoundDrawables(mainIcon, null, null, null);
                // Tapping opens SmartSuiteSettingsActivity with the device detail URL, the
                // device's sdMac and its name as extras.
                viewHolder.rootItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ipcSetting = new Intent(context, SmartSuiteSettingsActivity.class);
                        ipcSetting.putExtra("..url", IOTDomainManager.iotDeviceDetailUrl);
                        ipcSetting.putExtra(".src", device.getSdMac());
                        ipcSetting.putExtra(".devicename",device.getSdName());
                        DeviceManageFragment.this.activity.startActivity(ipcSetting);
                    }
                });
                viewHolder.rootItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteDialog(device);
                        // Returning true consumes the long press so the normal click does not
                        // fire as well, like the gateway row.
                        return true;
                    }
                });
                // The right arrow appears only on tappable non-gateway rows.
                endIcon = activity.getResources().getDrawable(R.drawable.arrow_right_n);
                viewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, endIcon, null);
                viewHolder.nameView.setText(device.getSdName());
            }


            // Sub-devices listed under a gateway are indented further.
            if ("1000".equals(device.getDeviceTypeCode()) || position >= gatewayCount) {
                // Example with gatewayCount 4: a sub-device at position 1 takes the 50 pixel
                // margin, while a gateway at 0 and an ungrouped device at 4 take 10.
                layoutParams.setMargins(10, 0, 0, 0);
            } else {
                layoutParams.setMargins(50, 0, 0, 0);
            }
            viewHolder.nameView.setLayoutParams(layoutParams);
            // Status 1 shows the on text; any other value, including 0, shows the off text.
            viewHolder.statusView.setText(1 == device.getSdStatus() ? getResources().getString(R.string.device_manage_status_on) : getResources().getString(R.string.device_manage_status_off));
            if ("1000".equals(device.getDeviceTypeCode())){
                viewHolder.statusView.setVisibility(View.GONE);
            }else {
                viewHolder.statusView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return sortedDevices.size();
        }

        /**
         * Caches the row's root, name and status views so that binding does not look them up
         * again.
         */
        class DeviceViewHolder  extends RecyclerView.ViewHolder {
            View rootItem;
            TextView nameView;
            TextView statusView;

            DeviceViewHolder(View itemView) {
                super(itemView);
                rootItem = itemView.findViewById(R.id.rl_root_item);
                nameView = itemView.findViewById(R.id.item_tv_name);
                statusView = itemView.findViewById(R.id.item_tv_status);
            }
        }
    }
}
