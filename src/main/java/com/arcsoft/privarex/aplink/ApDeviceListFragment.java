/*
 * Lists the access-point cameras saved on this phone and connects to one when it is tapped. A tap
 * first checks the phone's Wi-Fi, then asks ApDeviceManager for device info. A device that reports
 * Wi-Fi status support with zero flags goes to the account screen. Any other device goes through
 * verifyUser, is saved in AppDeviceStore, and opens in the player. The fragment's own devices list
 * backs the adapter and is refilled from the store on each resume. The more-button on a row offers
 * removal, which deletes the device from both the store and the visible list.
 */
package com.arcsoft.privarex.aplink;

import com.arcsoft.closeli.aplink.CameraListItemHolder;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.privarex.adapter.DeviceListAdapter;
import com.arcsoft.privarex.adapter.ItemViewHolder;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.closeli.dhmain2.devicelist.item.SelectableDeviceItem;
import com.arcsoft.privarex.utils.CustomDialog;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.closeli.utils.WebIntentFactory;
import com.e.a.tcpsession.SessionRouter;
import com.v2.clsdk.apdevice.ApDeviceManager;

import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

public class ApDeviceListFragment extends BaseFragment {

    /**
     * Fragment-side copy of the store's devices. It is refilled by reloadDevices, and
     * DeviceAdapter is built on this same list, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<SelectableDeviceItem> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private View emptyView;
    /**
     * Built once on first failure and reused, so repeated failures never stack several dialogs.
     */
    private CustomDialog verifyFailDialog;

    /**
     * Posted with a delay by getCurrentEvents and cancelled by hideConnecting. If the connection
     * settles within the delay, the progress dialog never appears. It also returns quietly once
     * the fragment is detached.
     */
    Runnable connectingRunnable = () -> {
        if (getActivity() == null) return;
        SystemUtils.showProgressDialog(getActivity(), getActivity().getString(R.string.common_connecting_msg), true);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_device_ap_list, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        emptyView = rootView.findViewById(R.id.layEmpty);

        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);

        // Add
        rootView.findViewById(R.id.iv_add_device).setOnClickListener(v -> startActivity(WebIntentFactory.createApLinkAddIntent(getActivity())));

        // Back
        rootView.findViewById(R.id.iv_back).setOnClickListener(v -> getActivity().finish());

        // Rows map to devices by position. Only CameraApDeviceItem rows react; other item types
        // are ignored.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SelectableDeviceItem item = devices.get(position);
            if (item instanceof CameraApDeviceItem) {
                CameraApDeviceItem device = (CameraApDeviceItem) item;
                // When checkWifiSsid returns false, the tap stops here with no progress dialog and
                // no request.
                if (!SystemUtils.checkWifiSsid(activity, device.getWifiName(), null)) {
                    return;
                }

                getCurrentEvents();

                // The device's LED value and battery status are passed on as localId and uniqueId.
                // verifyUser later receives them, and they are written back onto the rebuilt item.
                connectDevice(device.getWifiName(), device.getName(),device.getLedValue(),device.getBatteryStatus());
            }
        });

    }

    private void getCurrentEvents() {
        // Runs connectingRunnable 500 ms later, on the main thread of emptyView's handler.
        emptyView.postDelayed(connectingRunnable, 500);
    }
    private void hideConnecting() {
        // Removing the pending runnable first means a dialog that has not yet appeared never will.
        // hideProgress then closes one that is already showing.
        emptyView.removeCallbacks(connectingRunnable);
        SystemUtils.hideProgress();
    }
    private void connectDevice(String apName, String apNickName, String localId, String uniqueId) {
        // Builds a fresh item from the returned info instead of reusing the tapped row's item. A
        // null result or a non-zero code ends the attempt in the failure dialog.
        ApDeviceManager.getInstance().getDeviceInfo((result) -> {
            if (result == null || result.getCode() != 0) {
                showVerifyFailDialog();
                return;
            }

            CameraApDeviceItem item = new CameraApDeviceItem();
            item.setWifiName(apName);
            item.setName(apNickName);
            item.applyDeviceInfo(result);
            // A device that supports Wi-Fi status and has flags equal to 0 skips verification and
            // goes to the account screen by its srcId. Nothing is saved for it here.
            if (item.isSupportWifiStatus() && item.getFlags() == 0) {
                hideConnecting();
                if (getActivity() == null) {
                    return;
                }
                startActivity(WebIntentFactory.createApLinkAccountIntent(getActivity(), item.getSrcId()));
                return;
            }
            // Verification uses the IV, key and relay host and port taken from the device info. On
            // success, key3 from the reply is stored on the item before it is saved and played.
            ApDeviceManager.getInstance().verifyUser(localId, uniqueId, item.getApIv2(), item.getApKey2(), item.getRelayServerHost(), item.getRelayServerPort(), result1 -> {
                if (result1 == null || result1.getCode() != 0) {
                    showVerifyFailDialog();
                    return;
                }
                hideConnecting();
                item.setLedValue(localId);
                item.setBatteryStatus(uniqueId);
                item.setApKey3(result1.getKey3());
                AppDeviceStore.getInstance().saveDevice(item);

                openPlayer(item);


            });

        });
    }

    /**
     * Can be reached from either SDK callback, so all dialog work is moved to the UI thread.
     * Besides showing the dialog, it also cancels the pending progress runnable and hides any
     * progress dialog.
     */
    private void showVerifyFailDialog() {
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(()-> {
                Logger.info("verifyFail",verifyFailDialog == null?"null":verifyFailDialog.isShowing()+"");
                if(verifyFailDialog == null || !verifyFailDialog.isShowing()) {

                    // The activity is checked again inside the posted block, since the fragment
                    // may detach before the block runs.
                    if(getActivity() == null){
                        return;
                    }

                    if(verifyFailDialog == null) {

                        verifyFailDialog = MessageUtils.builder(activity).setTitle3(R.string.ap_play_fail_title).setMessage(getResources().getString(
                                R.string.ap_play_fail)).setPositiveButton(R.string.ap_readd, (dialog1, which) -> {
                            // The re-add button starts the same add-device flow as the add icon.
                            startActivity(WebIntentFactory.createApLinkAddIntent(getActivity()));
                            dialog1.dismiss();
                        }).setNegativeButton(R.string.common_cancel, null).create();
                    }

                    verifyFailDialog.show();

                    Logger.info("verifyFail","after show:"+(verifyFailDialog == null?"null":verifyFailDialog.isShowing()));

                    emptyView.removeCallbacks(connectingRunnable);
                    SystemUtils.hideProgress();
                }
        });
    }

    private void openPlayer(CameraApDeviceItem item) {
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(()-> {
            // The session router receives this device's relay and key parameters before the player
            // starts. The player then gets the srcId and key3 as ".src" and ".AP_KEY3" extras.
            SessionRouter.getInstance().updateApModeParam(item.getSrcId(), item.getRelayServerHost(), item.getRelayServerPort(), item.getApIv2(), item.getApKey2(), item.getApKey3());

            Intent intent = new Intent(activity, DHRefactorPlayerActivity.class);
            intent.putExtra(".src", item.getSrcId());
            intent.putExtra(".AP_KEY3", item.getApKey3());

            startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up devices added or changed by screens opened from here.
        reloadDevices();
    }

    private void reloadDevices() {
        // Clears and refills the same list object rather than replacing it, because the adapter
        // holds a reference to it.
        devices.clear();
        devices.addAll(AppDeviceStore.getInstance().getDevices());
        adapter.notifyDataSetChanged();

        updateEmptyView();
    }

    private void updateEmptyView() {
        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Every row uses a CameraListItemHolder whose more-button is wired to deviceActionListener.
     */
    private class DeviceAdapter extends DeviceListAdapter {

        DeviceAdapter() {
            super(devices, 1);
        }

        @Override
        public ItemViewHolder createViewHolder(SelectableDeviceItem item) {
            CameraListItemHolder holder = new CameraListItemHolder();
            holder.setMoreListener(deviceActionListener);

            return holder;
        }
    }

    /**
     * Holds one entry, so index 0 is the only choice the action sheet can report.
     */
    private ArrayList<String> removeActionLabels = new ArrayList<String>() {
        {
            add(IPCamApplication.getAppContext().getResources().getString(R.string.setting_remove_camera));
        }
    };

    CameraListItemHolder.OnMoreClickListener deviceActionListener = new CameraListItemHolder.OnMoreClickListener() {
        @Override
        public void onMoreClick(CameraApDeviceItem device) {
            MoreActionSheet.show(getActivity(), removeActionLabels).setOnActionSelectedListener(which -> {
                if (which == 0 && device != null) {
                    CustomDialog.Builder builder = MessageUtils.builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.dl_delete_device_tip1));
                    // In this dialog the positive button is the cancel button and the negative
                    // button confirms the deletion.
                    builder.setPositiveButton(R.string.common_btn_cancel, null);
                    builder.setNegativeButton(R.string.dl_confirm, (dialog, whichButton) -> {
                        dialog.dismiss();

                        // Remove from store
                        AppDeviceStore.getInstance().removeDevice(device.getSrcId());

                        // Remove from list
                        for (int i = 0; i < devices.size(); i++) {
                            if (device.getSrcId().equalsIgnoreCase(devices.get(i).getSrcId())) {
                                devices.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();

                        updateEmptyView();
                    });
                    builder.create().show();
                }
            });
        }
    };
}
