/*
 * Shows and edits the settings of one camera reached over a direct access-point link, looked up in
 * AppDeviceStore by the ".src" argument. onCreateView binds the rows and renders the cached values
 * at once. It also starts a device-info request whose successful reply is merged into the device,
 * saved and rendered again. getCurrentEvents is the one place that copies device state into the
 * rows, and it runs again after each command and on resume. The rotate and LED switches send
 * commands over a live session opened on first use; the other rows open further screens, and every
 * row action first passes a Wi-Fi SSID check. A DeviceEvent of type 11 closes the screen, and
 * confirmClickListener, which is handed to each SSID check, posts that event.
 */
package com.arcsoft.closeli.aplink;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.aplink.AppDeviceStore;
import com.arcsoft.closeli.aplink.command.ApSettingCommands;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.closeli.event.DeviceEvent;
import com.arcsoft.privarex.setting.CameraSettingDeviceNameEditActivity;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.widget.SettingItemView;
import com.e.a.camera.CameraSessionApi;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.apdevice.ApDeviceManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tosee.tocoding.com.en.R;

public class ApCameraSettingFragment extends BaseFragment {
    /**
     * Request code for the name-edit screen (0x3e8 is 1000); onActivityResult acts only on results
     * that carry this code.
     */
    private final int requestCode = 0x3e8;

    private SettingItemView   nameItem;
    private SettingItemView   rotateItem;
    private SettingItemView   pirItem;
    private SettingItemView   ledItem;
    private View              passwordItem;
    private SettingItemView   recordTimeItem;
    private SettingItemView   detailItem;
    private CameraSessionApi  session;
    private CameraApDeviceItem device;

    /**
     * Indexed by sensitivity / 50, capped at 2: 0–49 gives low, 50–99 gives medium and 100 or more
     * gives high.
     */
    private int[] pirLevelTextIds              = {
            R.string.setting_low, R.string.setting_medium,
            R.string.setting_high };
    /**
     * Filled by double-brace initialization; the keys are recording durations in seconds as the
     * device reports them, and -1 maps to a label read from app resources when the fragment is
     * constructed.
     */
    private HashMap<Integer, String> recordDurationLabels = new HashMap<Integer, String>() {
        {
            put(15, "15s");
            put(30, "30s");
            put(45, "45s");
            put(-1, IPCamApplication.getAppContext().getResources().getString(R.string.dl_never_expired));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_device_ap_setting, container, false);

        // Without arguments the device stays null, and getCurrentEvents then returns early without
        // touching the rows.
        if (getArguments() != null) {
            final String src = getArguments().getString(".src");
            device = AppDeviceStore.getInstance().getDevice(src);
            // When the stored device is gone, the hosting activity is closed and no view is
            // returned; if no activity is attached, setup goes on with a null device.
            if (device == null && getActivity() != null) {
                getActivity().finish();
                return null;
            }
        }
        // Binding must come first, because both the render and the info callback write into the
        // view fields it assigns.
        bindViews(view);
        fetchDeviceInfo();
        getCurrentEvents();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the subscription alive for
        // the whole fragment lifetime, including while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread; only type 11 is handled, by finishing the hosting activity,
     * and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent event) {
        switch (event.getType()) {
            case 11:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    private void getCurrentEvents() {
        if (null == device) {
            return;
        }

        nameItem.setSubtitleTextRight(device.getName());
        AppLog.debug("APSettingFrag", ">>>>>>>" + device.getCameraImageRotate());
        // The rotate switch is on only when the device reports exactly 180 degrees; any other
        // value, such as 90, shows it as off.
        rotateItem.setSwitchCheckedQuietly(180 == device.getCameraImageRotate(), false);
        // The LED switch mirrors getRecordMode2 == 1, the same field that setLedEnabled writes
        // from the device reply.
        ledItem.setSwitchCheckedQuietly(1 == device.getRecordMode2(), false);

        // 移动侦测
        int level = Math.min(device.getPirSensitivity() / 50, 2);
        // For example, a sensitivity of 75 gives 75 / 50 = 1, shown as medium, and 150 gives 3,
        // capped to 2, shown as high.
        pirItem.setSubtitleTextRight(getString(pirLevelTextIds[level]));

        // 录像时长
        if (recordDurationLabels.containsKey(device.getSdCardRecordDuration())) {
            // Only durations present in the map update the subtitle; any other value, such as 20,
            // leaves the previous text in place.
            recordTimeItem.setSubtitleTextRight(recordDurationLabels.get(device.getSdCardRecordDuration()));
        }
        // Visibility follows the capability flags and is recomputed on every render, so rows can
        // appear once the device-info reply has been applied.
        ledItem.setVisibility(device.isLedSupported() ? View.VISIBLE : View.GONE);
        rotateItem.setVisibility(device.isSupportCameraImageRotate() ? View.VISIBLE : View.GONE);
        recordTimeItem.setVisibility(device.isSupportSdCardRecordDuration() ? View.VISIBLE : View.GONE);
        passwordItem.setVisibility(device.isPasswordUnmodifiable() ? View.GONE : View.VISIBLE);
        // The PIR row shows when either sensitivity or on/off control is supported, matching the
        // two controls on the PIR screen.
        pirItem.setVisibility(device.isSupportPIRSensitivity() || device.isPirSupported() ? View.VISIBLE : View.GONE);
        detailItem.setVisibility(device.isHdSupported() ? View.VISIBLE : View.GONE);

    }

    /**
     * Progress appears only while the fragment is added, and the callback hides it whatever the
     * outcome. A code of 0 counts as success: the result is merged into the device, saved, and
     * rendered through runOnUiThread, which is skipped when the fragment is detached. A null or
     * failed result leaves the cached values shown.
     */
    private void fetchDeviceInfo() {
        if (isAdded()) {
            SystemUtils.showConnectingProgress(getActivity());
        }
        ApDeviceManager.getInstance().getDeviceInfo(clxApGetDeviceInfoResult -> {
            SystemUtils.hideProgress();
            if (clxApGetDeviceInfoResult != null && clxApGetDeviceInfoResult.getCode() == 0) {
                device.applyDeviceInfo(clxApGetDeviceInfoResult);
                AppDeviceStore.getInstance().saveDevice(device);
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> getCurrentEvents());
            }
        });
    }

    /**
     * Plain rows share itemClickListener, which dispatches by view id, while the two switches send
     * their commands directly from their change listeners.
     */
    private void bindViews(View root) {
        nameItem = root.findViewById(R.id.camera_setting_siv_name);
        nameItem.setOnClickListener(itemClickListener);

        passwordItem = root.findViewById(R.id.camera_setting_siv_pwd);
        passwordItem.setOnClickListener(itemClickListener);
        root.findViewById(R.id.camera_setting_siv_sdcard).setOnClickListener(itemClickListener);
        root.findViewById(R.id.btnDelete).setOnClickListener(itemClickListener);

        rotateItem = root.findViewById(R.id.camera_setting_siv_rotate_canvas);
        rotateItem.setOnSwitchCheckedChangedListener((buttonView, isChecked) -> {
            // The rotate command is sent only when the SSID check for the device's Wi-Fi name
            // passes.
            if (!SystemUtils.checkWifiSsid(activity, device.getWifiName(), confirmClickListener)) {
                return;
            }
            setCameraRotate(isChecked);
        });

        ledItem = root.findViewById(R.id.camera_setting_siv_led);
        ledItem.setOnSwitchCheckedChangedListener((buttonView, isChecked) -> {
            if (!SystemUtils.checkWifiSsid(activity, device.getWifiName(), confirmClickListener)) {
                return;
            }
            setLedEnabled(isChecked);
        });


        detailItem = root.findViewById(R.id.ap_camera_setting_siv_detail);
        detailItem.setOnClickListener(itemClickListener);
        pirItem = root.findViewById(R.id.ap_camera_setting_siv_pir);
        pirItem.setOnClickListener(itemClickListener);

        recordTimeItem = root.findViewById(R.id.ap_camera_setting_siv_time);
        recordTimeItem.setOnClickListener(itemClickListener);
    }


    /**
     * Confirming removes the device from the store, broadcasts ".DeleteCamera" locally with its
     * source id, and finishes the activity; cancel just closes the dialog.
     */
    private void showDeleteDialog() {

        MessageUtils.builder(activity).setTitle5(getResources()
                .getString(R.string.setting_remove_camera_title_ed, device.getName()))
                .setPositiveButton(R.string.common_btn_ok, (dialog, which) -> {
                    AppDeviceStore.getInstance().removeDevice(device.getSrcId());
                    dialog.dismiss();
                    Intent intent = new Intent(".DeleteCamera");
                    intent.putExtra(".src", device.getSrcId());
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    getActivity().finish();

                }).setNegativeButton(R.string.common_cancel, null).create().show();

    }

    /**
     * Opens one live session from the device on first use and reuses it for every later command
     * from this fragment.
     */
    private CameraSessionApi getSession() {
        if (session == null) {
            CameraInfoAdapter adapter = new CameraInfoAdapter(device);
            session = adapter.openLive(false, false, false);
        }
        return session;
    }

    private void setCameraRotate(boolean isRotate) {
        // Switch on means 180 degrees and off means 0.
        int cameraImageRotate = isRotate ? 180 : 0;
        if (isAdded()) {
            SystemUtils.showConnectingProgress(getActivity());
        }
        // The refresh runs 1000 ms after the reply, and progress stays visible until then. When no
        // usable reply arrives, the render sets the switch back to the cached angle.
        ApSettingCommands.setImageRotate(getSession(), device.getSrcId(), cameraImageRotate, integers -> {
            // The device's reply in integers[1] is stored when present, without checking a result
            // code.
            if (integers != null && integers.length >= 2) {
                device.setCameraImageRotate(integers[1]);
            }
            nameItem.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.hideProgress();
                    getCurrentEvents();
                }
            }, 1000);

        });
    }

    private void setLedEnabled(boolean isChecked) {
        if (isAdded()) {
            SystemUtils.showConnectingProgress(getActivity());
        }
        // Sends 1 to turn the LED on and 0 to turn it off.
        ApSettingCommands.switchLed(getSession(), device.getSrcId(), isChecked ? 1 : 0, integers -> {
            SystemUtils.hideProgress();
            // Success means a reply of exactly two values whose first is 0; the second value is
            // stored as the new mode.
            if (integers != null && 2 == integers.length && integers[0] == 0) {
                device.setRecordMode2(integers[1]);
            } else {
                if (getActivity() != null) {
                    SystemUtils.showShortToast(getActivity(), getResources().getString(R.string.ios_setup_failed));
                }
            }
            // The render runs on both paths, so after a failure the switch returns to the cached
            // mode.
            getCurrentEvents();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a non-empty ".devicename" changes the device's name and the name
        // row.
        if (this.requestCode == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String name = data.getStringExtra(".devicename");
                if (!TextUtils.isEmpty(name)) {
                    device.setName(name);
                    nameItem.setSubtitleTextRight(name);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Renders again from the held device object each time the fragment returns to the
        // foreground.
        getCurrentEvents();
    }

    DialogInterface.OnClickListener confirmClickListener = (dialog, which) -> {
        // Posts the type-11 event that onEventMainThread handles by finishing the activity.
        EventBus.getDefault().post(new DeviceEvent(11));
    };


    /**
     * After the SSID check, each row opens its screen, and ContentActivity is told which one
     * through ".fragmentType": 11 for record time, 10 for PIR, 9 for detail and 8 for password,
     * each with ".src". The name editor is started for a result with the current name, and unknown
     * ids do nothing.
     */
    View.OnClickListener              itemClickListener  = new View.OnClickListener() {

        public void onClick(View v) {
            if (!SystemUtils.checkWifiSsid(activity, device.getWifiName(), confirmClickListener)) {
                return;
            }
            switch (v.getId()) {
                case R.id.ap_camera_setting_siv_time:
                    startActivity(new Intent(getActivity(), ContentActivity.class).putExtra(".fragmentType",
                            11).putExtra(".src", device.getSrcId()));
                    break;
                case R.id.ap_camera_setting_siv_pir:
                    startActivity(new Intent(getActivity(), ContentActivity.class).putExtra(".fragmentType",
                            10).putExtra(".src", device.getSrcId()));
                    break;
                case R.id.ap_camera_setting_siv_detail:
                    startActivity(new Intent(getActivity(), ContentActivity.class).putExtra(".fragmentType",
                            9).putExtra(".src", device.getSrcId()));
                    break;
                case R.id.camera_setting_siv_name:
                    startActivityForResult(new Intent(getActivity(), CameraSettingDeviceNameEditActivity.class).putExtra(".src", device.getSrcId())
                            .putExtra(".devicename", device.getName()), requestCode);

                    break;
                case R.id.camera_setting_siv_pwd:
                    startActivity(new Intent(getActivity(), ContentActivity.class).putExtra(".fragmentType",
                            8).putExtra(".src", device.getSrcId()));
                    break;
                case R.id.camera_setting_siv_sdcard:
                    startActivity(new Intent(getActivity(), APSettingSDCardActivity.class)
                            .putExtra(".src", device.getSrcId()));
                    break;

                case R.id.btnDelete:
                    showDeleteDialog();
                    break;
            }
        }

    };
}
