/*
 * Shows a non-cancelable countdown dialog for setting type 89 on one camera. enableWarning saves
 * the setting as "1", and the save result shows the dialog, sets countdown to 10 and starts
 * one-second ticks that lower the ring by 10 each. When the countdown runs out, or the container
 * is tapped, closeWarning stops the ticks, nulls the handler, cancels the dialog and saves "0".
 * Once the handler is null, later results cannot reopen the dialog.
 */
package com.arcsoft.privarex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.arcsoft.privarex.doorbell.SettingSaver;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.common.widget.CircleSeekProgressBar;
import com.privarex.devicecomponents.CameraDevice;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;

import tosee.tocoding.com.en.R;

public class WarningDialog  extends Dialog {

    /**
     * Ticks at 1 s through 10 s take countdown from 10 to 0, and the tick at 11 s finds it below 1
     * and closes; a value above 10 also closes instead of counting.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (countdown < 1 || countdown > 10) {
                closeWarning();
            } else {
                --countdown;
                progressBar.setProgress(countdown * 10);
                countdownHandler.sendEmptyMessageDelayed(0, 1000L);
            }
            return false;
        }
    });
    private int countdown;
    private boolean allowBack;
    private final CameraDevice device;

    private CircleSeekProgressBar progressBar;

    public WarningDialog(Context context, CameraDevice device) {
        super(context, R.style.ActionSheetDialogStyle);
        this.device = device;
        initView(context);
    }

    private void initView(Context context) {
        View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.warning_dialog, null);
        this.setContentView(view);
        progressBar = view.findViewById(R.id.progressBar);
        // A full ring matches countdown 10 times 10 before the first tick.
        progressBar.setProgress(100);
        progressBar.setDisplayTextTemple("s");
        progressBar.setDisplayTextColor(Color.parseColor("#FF5B4F"));
        progressBar.setColorArray(new int[] {Color.parseColor("#FF5B4F"), Color.parseColor("#FF5B4F")});
        progressBar.setDisplayTextSize(40);

        LinearLayout llWarningContainer = view.findViewById(R.id.warning_container_ll);

        llWarningContainer.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWarning();
            }
        });
        this.setCancelable(false);
    }

    public void closeWarning() {
        // Removing queued ticks first keeps a pending tick from running closeWarning a second
        // time.
        if (countdownHandler != null) {
            countdownHandler.removeMessages(0);
            countdownHandler = null;
        }
        cancel();
        sendWarningState(89, false);
    }

    public void enableWarning() {
        sendWarningState(89, true);
    }

    private void sendWarningState(int type, boolean enable) {
        if (NetworkUtil.isNetworkConnected()) {
            // Channel devices are addressed by their relay source id, others by their own; while
            // offline nothing is sent, so the dialog does not show.
            SettingSaver.saveSetting(device.isChannelDevice() ? device.getRelaySrcId() : device.getSrcId(),
                    device.getChannelNoInt(), type, enable ? "1" : "0", new ResultCallback<EsdRequestResult>() {

                        @Override
                        public void onResult(EsdRequestResult result) {
                            // This is null after closeWarning, so the result of the "0" request
                            // does not reopen the dialog.
                            if (countdownHandler != null) {
                                show();
                                countdown = 10;
                                countdownHandler.sendEmptyMessageDelayed(0, 1000L);
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless allowBack is true.
        if (allowBack)
            super.onBackPressed();
    }
}
