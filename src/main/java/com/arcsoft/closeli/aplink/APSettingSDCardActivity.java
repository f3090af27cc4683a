/*
 * Shows and changes SD card settings for one AP device, taken from AppDeviceStore by the ".src"
 * extra. initViews binds the views and shows either the content or the no-data layout.
 * loadSdCardUsage then queries usage over a camera session that getSessionApi opens once, and
 * wires the format and record-mode rows. Formatting needs a confirm dialog and a Wi-Fi SSID check;
 * success posts DeviceEvent(7) and shows the card as empty. Record modes 1 to 3 come from
 * recordModeLabels and are written back to the device's channel index.
 */
package com.arcsoft.closeli.aplink;

import com.arcsoft.privarex.aplink.AppDeviceStore;
import com.arcsoft.privarex.aplink.MoreActionSheet;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.closeli.aplink.command.ApSettingCommands;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.closeli.event.DeviceEvent;
import com.arcsoft.privarex.utils.BaseActivity2;
import com.arcsoft.privarex.utils.CustomDialog;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.common.SizeFormatter;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.e.a.camera.CameraSessionApi;
import com.v2.clsdk.CameraInfoAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tosee.tocoding.com.en.R;

public class APSettingSDCardActivity extends BaseActivity2 {

    private TextView titleView;
    private ImageView backButton;
    private AppCompatTextView spaceText;
    private ProgressBar spaceProgress;
    private RelativeLayout formatContainer;
    private LinearLayout recordModeContainer;
    private LinearLayoutCompat noDataLayout;
    private LinearLayoutCompat contentLayout;
    private TextView recordModeText;
    /**
     * Last usage with a positive total size; it is only set in that case, so updateSpaceView never
     * divides by zero.
     */
    private SDCardInfo.SDCardUsage sdCardUsage;
    /**
     * Current mode, 1 to 3 as keyed in recordModeLabels; the action sheet marks recordMode - 1 as
     * selected.
     */
    private int recordMode = 1;
    private CameraApDeviceItem apDevice;
    private CameraSessionApi sessionApi;

    /**
     * Built once when the class loads, from the application's resources at that time; keys 1, 2
     * and 3 are the record modes.
     */
    private static HashMap<Integer, String> recordModeLabels = new HashMap<Integer, String>() {
        {
            put(1, IPCamApplication.getAppContext().getResources().getString(R.string.not_recording));
            put(2, IPCamApplication.getAppContext().getResources().getString(R.string.event_recording));
            put(3, IPCamApplication.getAppContext().getResources().getString(R.string.all_day_recording));
        }
    };
    private CustomDialog confirmDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_setting_sdcard_layout);
        initViews();
    }

    private void initViews() {
        Bundle bundle = this.getIntent().getExtras();
        // Needs ".src" in the extras; a device missing from the store leaves apDevice null, and
        // only the no-data view is shown.
        String deviceId = bundle.getString(".src");
        this.apDevice = AppDeviceStore.getInstance().getDevice(deviceId);
        contentLayout = (LinearLayoutCompat) findViewById(R.id.ap_setting_sdcard_layout_ll);
        noDataLayout = (LinearLayoutCompat) findViewById(R.id.ap_setting_sdcard_no_data_layout_ll);
        backButton = (ImageView) findViewById(R.id.left_action_iv);
        titleView = (TextView) findViewById(R.id.center_title_tv);
        spaceText = (AppCompatTextView) findViewById(R.id.sd_card_remaining_space_tv);
        spaceProgress = (ProgressBar) findViewById(R.id.sd_card_remaining_space_scale_pb);
        formatContainer = (RelativeLayout) findViewById(R.id.format_memory_card_container_rl);
        recordModeContainer = (LinearLayout) findViewById(R.id.memory_card_record_mode_container);
        recordModeText = (TextView) findViewById(R.id.record_mode);
        titleView.setText(getString(R.string.setting_device_storage));
        backButton.setOnClickListener(view -> finish());
        refreshSdCardViews();
        loadSdCardUsage();
    }

    private void refreshSdCardViews() {
        recordModeContainer.setVisibility(View.GONE);
        // The no-data view covers both a missing device and a device without SD card support. The
        // record-mode row shows only when the channel index is one of the label keys, for example
        // 3 but not 0.
        if (apDevice == null || !apDevice.isSupportSdcard()) {
            noDataLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            List<Integer> keyList = new ArrayList<>(recordModeLabels.keySet());
            Integer mode = Integer.valueOf(apDevice.getChannelIndex());
            if (keyList.contains(mode)) {
                recordMode = apDevice.getChannelIndex();
                recordModeContainer.setVisibility(View.VISIBLE);
                updateRecordModeText();
            }
        }
    }

    private CameraSessionApi getSessionApi() {
        if (sessionApi == null) {
            // Opened lazily once and reused by every command on this screen.
            sessionApi = new CameraInfoAdapter(apDevice).openLive(false, false, false);
        }
        return sessionApi;
    }
    private void loadSdCardUsage() {
        // Returns before the click listeners below are set, so with no device the format and
        // record-mode rows do nothing.
        if (apDevice == null) return;
        SystemUtils.showProgressDialog(this, getString(R.string.common_connecting_msg), true);
        ApSettingCommands.getSdCardUsage(getSessionApi(), apDevice.getSrcId(), usage -> {
            SystemUtils.hideProgress();
            // A null usage leaves the views as they are.
            if (usage == null) {
                return;
            } else if (usage.totalsize <= 0) {
                apDevice.setSupportSdcard(false);
                refreshSdCardViews();
            } else {
                this.apDevice.setSupportSdcard(true);
                this.sdCardUsage = usage;
                updateSpaceView();
            }
        });
        formatContainer.setOnClickListener(v -> {
            confirmDialog = MessageUtils.builder(this)
                    .setMessage(R.string.live_delete_timeline_tip)
                    .setNegativeButton(R.string.motion_region_cancel, (dialog, which) -> {
                        confirmDialog.cancel();
                    })
                    .setPositiveButton(R.string.setting_face_got_it, (dialog, which) -> {
                        formatSdCard();
                    })
                    .create();
            confirmDialog.show();
        });

        recordModeContainer.setOnClickListener(v -> {

            List<Integer> keyList = new ArrayList<>(recordModeLabels.keySet());
            Collections.sort(keyList);
            ArrayList<String> names = new ArrayList<>();
            for (Integer mode : keyList) {
                if (recordModeLabels.get(mode) != null) {
                    names.add(recordModeLabels.get(mode));
                }
            }

            // The sorted keys 1, 2, 3 give the names in that order, so sheet index i maps to mode
            // i + 1. For example, picking index 2 sets mode 3, and indexes outside 0 to 2 are
            // ignored.
            MoreActionSheet.showWithSelection(APSettingSDCardActivity.this, names, recordMode - 1)
                    .setOnActionSelectedListener(index -> {
                        if (index > -1 && index < 3) {
                            setRecordMode(index + 1);
                        }
                    });
        });

    }

    /**
     * The used percentage is truncated: a total of 32000 with 8000 free gives 24000 used and a
     * scale of 75.
     */
    private void updateSpaceView() {
        long usedSize = sdCardUsage.totalsize - sdCardUsage.freesize;
        int scale = (int)(usedSize * 1.0f / sdCardUsage.totalsize * 100);
        String spaceText = "";
        // The target package shows the used and free sizes; other packages show them as
        // percentages of the total.
        if (AppConfig.isTargetPackage) {
            spaceText = String.format(getString(R.string.record_page_storage_local_content),
                    SizeFormatter.formatSize(usedSize),
                    SizeFormatter.formatSize(sdCardUsage.freesize));
        } else {
            spaceText = String.format(getString(R.string.record_page_storage_local_content),
                    SizeFormatter.formatPercent(usedSize, sdCardUsage.totalsize),
                    SizeFormatter.formatPercent(sdCardUsage.freesize, sdCardUsage.totalsize));
        }
        // The escaped separator in the formatted string is replaced with " / ".
        this.spaceText.setText(spaceText.replace("\uff0c", " / "));
        // Animated progress needs API level N or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spaceProgress.setProgress(scale, true);
        } else {
            spaceProgress.setProgress(scale);
        }

    }

    /**
     * Given to the SSID check; it posts DeviceEvent(11) and closes the screen.
     */
    DialogInterface.OnClickListener confirmListener = (dialog, which) -> {
        EventBus.getDefault().post(new DeviceEvent(11));
        finish();
    };


    private void formatSdCard() {
        if(apDevice == null || this.isFinishing()) return;

        // Formatting goes on only when checkWifiSsid passes for the device's Wi-Fi name.
        if (!SystemUtils.checkWifiSsid(this, apDevice.getWifiName(), confirmListener)) return;
        SystemUtils.showConnectingProgress(this);
        ApSettingCommands.formatSdCard(getSessionApi(), apDevice.getSrcId(), status -> {
            SystemUtils.hideProgress();
            if(status == 0) {
                if (sdCardUsage != null) {
                    // Shows the card as empty locally (free equals total, bar at 0) instead of
                    // querying usage again.
                    sdCardUsage.freesize = sdCardUsage.totalsize;
                    updateSpaceView();
                }
                EventBus.getDefault().post(new DeviceEvent(7));
                SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.sdcard_status_operate_storage_format_success));
            } else {
                SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.sdcard_status_format_failed_et));
            }

        });

    }

    /**
     * Uses apDevice without a check; the record-mode row's listener is only set after
     * loadSdCardUsage has passed its null check.
     */
    private void setRecordMode(final int mode) {
        SystemUtils.showProgressDialog(this, getString(R.string.common_connecting_msg), true);
        ApSettingCommands.setSdCardRecordMode(getSessionApi(), apDevice.getSrcId(), mode, results -> {
            SystemUtils.hideProgress();
            // Success needs a two-element result with 0 first. The new mode is saved into the
            // device's channel index, so refreshSdCardViews shows it later.
            if (results != null && 2 == results.length) {
                if (results[0] == 0) {
                    this.recordMode = mode;
                    this.apDevice.setChannelIndex(recordMode);
                    updateRecordModeText();
                } else {
                    SystemUtils.showShortToast((Context) this, getResources().getString(R.string.ios_setup_failed));
                }
            }else{
                SystemUtils.showShortToast((Context) this, getResources().getString(R.string.ios_setup_failed));
            }
        });
    }

    private void updateRecordModeText() {
        if (recordModeText == null) {
            return;
        }
        // A mode of 0 is replaced with 2, and kept as 2, before the label lookup.
        if (recordMode == 0) {
            recordMode = 2;
        }
        recordModeText.setText(recordModeLabels.get(recordMode));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still shown by a command whose callback has not come back.
        SystemUtils.hideProgress();
    }
}
