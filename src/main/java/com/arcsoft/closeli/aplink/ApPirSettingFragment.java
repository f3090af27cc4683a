/*
 * Edits PIR motion detection for one access-point camera, looked up by ".src": an on/off switch
 * and a three-level sensitivity choice. loadDevice shows each control according to the device's
 * capabilities and marks the current level. The switch and each level row send a command over a
 * session opened on first use (getCurrentEvents returns that session) and apply the device's reply
 * only when it reports success. The level rows are disabled while PIR is off.
 */
package com.arcsoft.closeli.aplink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.privarex.aplink.AppDeviceStore;
import com.arcsoft.closeli.aplink.command.ApSettingCommands;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.widget.SettingItemView;
import com.e.a.camera.CameraSessionApi;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.core.ClSdkLog;

import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

public class ApPirSettingFragment extends BaseFragment {
    private final String          tag                = "APSettingPir";
    /**
     * Value sent for each level index; reading back divides by 50, so 0, 50 and 100 return to
     * indexes 0, 1 and 2.
     */
    private final int[]           sensitivityValues  = {0, 50, 100};
    /**
     * Tip text for each level index, in the same low, medium, high order as levelItems.
     */
    private final int[]           tipTextIds         = {
            R.string.ap_pir_detection_low_tip, R.string.ap_pir_detection_medium_tip,
            R.string.ap_pir_detection_high_tip };

    private SettingItemView            pirSwitch;
    private TextView                   tipText;
    private View                       valueGroup;
    /**
     * Holds the rows in low, medium, high order; sensitivityValues, tipTextIds and updateLevelView
     * all rely on this index order.
     */
    private List<SettingItemView>      levelItems;
    private CameraSessionApi           session;
    private CameraApDeviceItem         device;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_device_ap_setting_pir, container, false);

        bindViews(view);
        loadDevice();

        return view;
    }

    private void bindViews(View view) {
        pirSwitch = view.findViewById(R.id.camera_setting_siv_status);
        tipText = view.findViewById(R.id.txtTip);
        valueGroup = view.findViewById(R.id.groupPirValue);
        levelItems = new ArrayList<>();
        levelItems.add(view.findViewById(R.id.camera_setting_siv_low));
        levelItems.add(view.findViewById(R.id.camera_setting_siv_medium));
        levelItems.add(view.findViewById(R.id.camera_setting_siv_high));

        // Replies are ignored once the fragment is detached. On success the returned status is
        // stored and the level rows follow the switch; on failure the switch is set back to its
        // previous state and a toast is shown.
        pirSwitch.setOnSwitchCheckedChangedListener((buttonView, isChecked) -> {
            if (isAdded()) {
                SystemUtils.showConnectingProgress(getActivity());
            }
            ApSettingCommands.setPirStatus(getCurrentEvents(), device.getSrcId(), isChecked ? 1 : 0, integers -> {
                SystemUtils.hideProgress();
                if (getActivity() == null) {
                    return;
                }
                if (integers != null && 2 == integers.length && integers[0] == 0) {
                    device.setPirStatus(integers[1]);
                    setLevelsEnabled(isChecked);
                } else {
                    pirSwitch.setSwitchCheckedQuietly(!isChecked, false);
                    SystemUtils.showShortToast(getActivity(), getResources().getString(R.string.ios_setup_failed));
                }
            });
        });

        for (View item : levelItems) {
            item.setOnClickListener(levelClickListener);
        }
    }

    /**
     * Opens the live session from the device on first use and returns the cached one on later
     * calls.
     */
    private CameraSessionApi getCurrentEvents() {
        if (session == null) {
            CameraInfoAdapter adapter = new CameraInfoAdapter(device);
            session = adapter.openLive(false, false, false);
        }

        return session;
    }

    /**
     * Must run after bindViews because it writes into the bound views; a missing device leaves the
     * layout defaults.
     */
    private void loadDevice() {
        if (getArguments() != null) {
            final String src = getArguments().getString(".src");
            device = AppDeviceStore.getInstance().getDevice(src);
        }

        if (device == null) {
            return;
        }

        valueGroup.setVisibility(device.isSupportPIRSensitivity() ? View.VISIBLE : View.GONE);
        pirSwitch.setVisibility(device.isPirSupported() ? View.VISIBLE : View.GONE);
        updateLevelView(device.getPirSensitivity());
        pirSwitch.setSwitchCheckedQuietly(1 == device.getPirStatus(), false);
        // The levels are disabled only when PIR is supported and its status is 0.
        if (device.isPirSupported() && device.getPirStatus() == 0) {
            setLevelsEnabled(false);
        }
    }

    private void setLevelsEnabled(boolean enable) {
        int size = levelItems.size();
        for (int i = 0; i < size; i++) {
            levelItems.get(i).setEnabled(enable);
            levelItems.get(i).setArrowColorFilter(getResources().getColor(R.color.theme_txt_disable));
        }
    }

    private void updateLevelView(int pirSensitivity) {
        // For example, 100 / 50 = 2 selects high and 49 selects low; results above the last index
        // are capped to it.
        int position = Math.min(pirSensitivity / 50, levelItems.size() - 1);
        ClSdkLog.logInfo(tag, String.format("updatePirView pirSensitivity=[%s], position=[%s]", pirSensitivity, position));

        int size = levelItems.size();
        for (int i = 0; i < size; i++) {
            // Only the selected level shows its arrow.
            levelItems.get(i).setShowArrow(position == i);
        }
        tipText.setText(tipTextIds[position]);
    }

    View.OnClickListener levelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Low and any unmatched id keep index 0.
            int position = 0;
            switch (v.getId()) {
                case R.id.camera_setting_siv_low:
                    break;
                case R.id.camera_setting_siv_medium:
                    position = 1;
                    break;
                case R.id.camera_setting_siv_high:
                    position = 2;
                    break;
            }

            if (isAdded()) {
                SystemUtils.showConnectingProgress(getActivity());
            }
            ApSettingCommands.setPirSensitivity(getCurrentEvents(), device.getSrcId(), sensitivityValues[position], integers -> {
                SystemUtils.hideProgress();

                if (getActivity() == null) {
                    return;
                }
                if (integers != null && 2 == integers.length && integers[0] == 0) {
                    device.setPirSensitivity(integers[1]);
                    // The value the device returned, not the one requested, drives the stored
                    // sensitivity and the marked level.
                    updateLevelView(integers[1]);
                } else {
                    SystemUtils.showShortToast(getActivity(), getResources().getString(R.string.ios_setup_failed));
                }
            });
        }
    };
}
