/*
 * Shows and edits the settings of one CameraApDeviceItem, looked up in AppDeviceStore by the
 * ".src" argument. onCreateView binds the rows first, and getCurrentEvents then fills them with
 * the MAC, serial number, model, two version strings and the anti-flicker value. Tapping the
 * anti-flicker row runs a Wi-Fi name check, then opens an action sheet. The chosen frequency goes
 * out through ApSettingCommands, and settingCallback writes the returned value back to the device
 * and redraws the row.
 */
package com.arcsoft.closeli.aplink;

import com.arcsoft.privarex.aplink.AppDeviceStore;
import com.arcsoft.privarex.aplink.MoreActionSheet;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.aplink.command.ApSettingCommands;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.closeli.event.DeviceEvent;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.widget.SettingItemView;
import com.e.a.camera.CameraSessionApi;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.CameraInfoAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import tosee.tocoding.com.en.R;

public class ApSettingDetailFragment extends BaseFragment {

    private final String tag = "APSettingDetail";
    private CameraApDeviceItem device;
    /**
     * Stays null until the first frequency change creates it; later changes reuse the same
     * session.
     */
    private CameraSessionApi cameraSdk;


    private SettingItemView macItem;
    private SettingItemView idItem;
    private SettingItemView modelItem;
    private SettingItemView versionItem;
    private SettingItemView appItem;

    private SettingItemView antiFlickerItem;
    // supported anti-flicker frequencies in Hz
    private final int[] frequencies = new int[]{50, 60};
    /**
     * Built from frequencies, so it must stay declared after that field: instance initializers run
     * in textual order and would otherwise read a null array. Sheet index i maps to
     * frequencies[i], e.g. 1 gives "60HZ" and sends 60.
     */
    private ArrayList<String> frequencyOptions = new ArrayList<String>() {{
        add(frequencies[0] + "HZ");
        add(frequencies[1] + "HZ");
    }};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_device_ap_setting_detail, container, false);
        // Views must be bound before getCurrentEvents writes into them.
        bindViews(view);
        getCurrentEvents();
        return view;
    }


    private void bindViews(View v) {
        antiFlickerItem = (SettingItemView) v.findViewById(R.id.ap_camera_setting_siv_motion);
        macItem = (SettingItemView) v.findViewById(R.id.camera_setting_siv_mac);
        idItem = (SettingItemView) v.findViewById(R.id.camera_setting_siv_id);
        modelItem = (SettingItemView) v.findViewById(R.id.ap_camera_setting_siv_model);
        versionItem = (SettingItemView) v.findViewById(R.id.camera_setting_siv_version);
        appItem = (SettingItemView) v.findViewById(R.id.camera_setting_siv_app);

        antiFlickerItem.setOnClickListener((view) -> {
            // Stops here when SystemUtils' check against the device's Wi-Fi name fails;
            // exitListener is handed to that check.
            if (!SystemUtils.checkWifiSsid(activity, device.getWifiName(), exitListener)) {
                return;
            }
            // Preselects option 1 (60HZ) only when the device reports exactly 60; any other value,
            // 50 included, preselects option 0.
            int selected = (60 == device.getAntiFlicker()) ? 1 : 0;
            MoreActionSheet actionSheet = MoreActionSheet.showWithSelection(getActivity(), frequencyOptions, selected);
            actionSheet.setOnActionSelectedListener((index1) -> {
                // Ignores indices past the last frequency, so only 0 and 1 reach the command.
                if (index1 > frequencies.length - 1) {
                    return;
                }
                if (cameraSdk == null) {
                    cameraSdk = new CameraInfoAdapter(device).openLive(false, false, false);
                }
                // The progress dialog is shown only while attached, but settingCallback hides it
                // in every case.
                if (isAdded()) {
                    SystemUtils.showConnectingProgress(getActivity());
                }
                ApSettingCommands.setAntiFlickerFrequency(cameraSdk, device.getSrcId(), frequencies[index1], settingCallback);
            });
        });
    }

    /**
     * Posts DeviceEvent(11) on the default EventBus, then closes the hosting activity.
     */
    DialogInterface.OnClickListener exitListener = (dialog, which) -> {
        EventBus.getDefault().post(new DeviceEvent(11));
        getActivity().finish();
    };


    private void getCurrentEvents() {
        if (getArguments() != null) {
            // Without arguments or with an unknown id, device stays null and every row keeps its
            // layout defaults.
            device = AppDeviceStore.getInstance().getDevice(getArguments().getString(".src"));
        }
        if (device == null) {
            return;
        }
        // Strips the "xxxxS_" prefix, puts a colon after every two characters and upper-cases,
        // e.g. "xxxxS_a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6:"; the next line drops the trailing
        // colon.
        String mac = device.getSrcId().replace("xxxxS_", "").replaceAll("(.{2})", "$1:").toUpperCase();
        mac = mac.substring(0, mac.length() - 1);
        macItem.setSubtitleTextRight(mac);
        refreshAntiFlicker();
        idItem.setSubtitleTextRight(device.getSerialNumber());
        modelItem.setSubtitleTextRight(device.getCameraModelType());
        // Entries 0 and 1 of the current service version list feed the version and app rows, so
        // the list needs at least two items.
        versionItem.setSubtitleTextRight(device.getCameraUpdateInfo().getCurrentServiceVersionList().get(0).serviceVersion);
        appItem.setSubtitleTextRight(device.getCameraUpdateInfo().getCurrentServiceVersionList().get(1).serviceVersion);
    }

    private void refreshAntiFlicker() {
        // When the device lacks anti-flicker support the row is hidden, but its subtitle is still
        // updated.
        antiFlickerItem.setVisibility(device.isSupportAntiFlicker() ? View.VISIBLE : View.GONE);
        antiFlickerItem.setSubtitleTextRight(String.format("%sHZ", device.getAntiFlicker()));
    }

    /**
     * Expects [result code, frequency] from setAntiFlickerFrequency. Only a two-element array with
     * code 0 stores the frequency on the device and redraws the row; null, another length or a
     * non-zero code shows a failure toast. Progress is hidden before the early return taken once
     * no activity is attached.
     */
    ResultCallback<Integer[]> settingCallback = (result) -> {
        SystemUtils.hideProgress();
        if (getActivity() == null) {
            return;
        }
        if (result != null && 2 == result.length && result[0] == 0) {
            device.setAntiFlicker(result[1]);
            refreshAntiFlicker();
        } else {
            SystemUtils.showShortToast(getActivity(), getResources().getString(R.string.ios_setup_failed));
        }
    };

}
