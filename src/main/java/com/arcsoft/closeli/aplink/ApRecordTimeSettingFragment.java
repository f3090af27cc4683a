/*
 * Lets the user pick the SD-card recording duration of one access-point camera from 15, 30 or 45
 * seconds or -1. loadDevice marks the stored duration. A row tap sends the chosen value over a
 * session opened on first use, and on a success reply the device's value is stored and marked.
 * Choosing -1 also shows an information dialog.
 */
package com.arcsoft.closeli.aplink;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.privarex.aplink.AppDeviceStore;
import com.arcsoft.closeli.aplink.command.ApSettingCommands;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.widget.SettingItemView;
import com.e.a.camera.CameraSessionApi;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.core.ClSdkLog;

import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

public class ApRecordTimeSettingFragment extends BaseFragment {
    private final String          tag                = "APSettingRecordTime";
    /**
     * Duration in seconds for each row index, in the same order as recordItems.
     */
    private final int[]           recordDurations    = {15, 30, 45, -1};

    private List<SettingItemView> recordItems;
    private CameraSessionApi      session;
    private CameraApDeviceItem device;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_device_ap_setting_record_time, container, false);

        bindViews(view);
        loadDevice();

        return view;
    }

    private void bindViews(View view) {
        recordItems = new ArrayList<>();
        recordItems.add(view.findViewById(R.id.camera_setting_siv_15));
        recordItems.add(view.findViewById(R.id.camera_setting_siv_30));
        recordItems.add(view.findViewById(R.id.camera_setting_siv_45));
        recordItems.add(view.findViewById(R.id.camera_setting_siv_forever));

        for (View item : recordItems) {
            item.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Shows a one-button information dialog with the forever_record_tips message; it is called
     * only after a -1 duration is accepted.
     */
    private void getCurrentEvents() {
        MessageUtils.builder(activity).setTitle3(R.string.storage_permission_deny_title)
                .setMessage(R.string.forever_record_tips).setPositiveButton(R.string.group_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void loadDevice() {
        if (getArguments() != null) {
            final String src = getArguments().getString(".src");
            device = AppDeviceStore.getInstance().getDevice(src);
        }

        if (device == null) {
            return;
        }

        updateRecordView(device.getSdCardRecordDuration());
    }

    private void updateRecordView(int recordTime) {
        // The default of 0 means any unlisted duration, for example 20, marks the 15-second row.
        int position = 0;
        int length = recordDurations.length;

        for (int i = 0; i < length; i++) {
            if (recordTime == recordDurations[i]) {
                position = i;
                break;
            }
        }
        ClSdkLog.logInfo(tag, String.format("updatePirView recordTime=[%s], position=[%s]", recordTime, position));

        int size = recordItems.size();
        for (int i = 0; i < size; i++) {
            recordItems.get(i).setShowArrow(position == i);
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = 0;
            switch (v.getId()) {
                case R.id.camera_setting_siv_15:
                    break;
                case R.id.camera_setting_siv_30:
                    position = 1;
                    break;
                case R.id.camera_setting_siv_45:
                    position = 2;
                    break;
                case R.id.camera_setting_siv_forever:
                    position = 3;
                    break;
            }

            // The session is opened once and reused for later taps.
            if (session == null) {
                CameraInfoAdapter adapter = new CameraInfoAdapter(device);
                session = adapter.openLive(false, false, false);
            }
            // Captured for the callback, so the dialog depends on the requested value while the
            // marked row uses the returned one.
            int seconds = recordDurations[position];

            if (isAdded()) {
                SystemUtils.showProgressDialog(getActivity(), getActivity().getString(R.string.common_connecting_msg), true);
            }
            ApSettingCommands.setSdCardRecordDuration(session, device.getSrcId(), recordDurations[position], integers -> {
                SystemUtils.hideProgress();

                if (getActivity() == null) {
                    return ;
                }
                // Success requires exactly two values with 0 first; otherwise a failure toast is
                // shown and the stored value is kept.
                if (integers != null && 2 == integers.length && integers[0] == 0) {
                    device.setSdCardRecordDuration(integers[1]);
                    if (seconds == -1) {
                        getCurrentEvents();
                    }
                    updateRecordView(integers[1]);
                } else {
                    SystemUtils.showShortToast(getActivity(), getResources().getString(R.string.ios_setup_failed));
                }
            });
        }
    };
}
