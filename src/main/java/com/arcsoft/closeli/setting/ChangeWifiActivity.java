/*
 * Lists the Wi-Fi networks a camera reports and lets the user move the camera to one of them. The
 * first list comes from a settings request sent after start-up, and a list can also arrive by
 * local broadcast. Either way wifiItems is rebuilt with one row per network plus a trailing
 * placeholder row for typing a network by hand, and the ListView is refreshed through
 * messageHandler. Tapping a row opens a dialog. Confirming it sends a set-Wi-Fi request, after
 * which a background thread waits on onlineLock until the camera listener reports the camera
 * online or a timeout passes. The thread then marks the chosen row connected and reloads the list,
 * or shows an error. When a connected row is drawn, its SSID is set as the activity result.
 */
package com.arcsoft.closeli.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.data.NamedFlag;
import com.arcsoft.closeli.data.WifiListItem;
import com.arcsoft.closeli.discovery.DiscoveryMessage;
import com.arcsoft.closeli.discovery.WifiDialogController;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPChangeWifiMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.request2.RequestTask;
import com.arcsoft.privarex.utils.BaseActivity;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.stream.session.CameraManager;
import com.e.a.camera.CameraEventListener;
import com.e.a.camera.StreamInfo;
import com.camera.app.model.WifiInfo2;
import com.camera.app.model.XmppResult;
import com.camera.app.model.XmppSettingsRequest;
import com.camera.app.model.XmppSettingsResponse;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clsdk.elk.ProtoLogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tosee.tocoding.com.en.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChangeWifiActivity extends BaseActivity {
    /**
     * Tag passed to Logger for the online-wait messages.
     */
    private static final String LOG_TAG = ChangeWifiActivity.class.getSimpleName();
    private ListView wifiListView;
    private WifiListAdapter wifiAdapter;
    /**
     * Message code handled by messageHandler to ask the camera for its network list again.
     */
    private final int messageRequestWifi = 1;
    /**
     * Message code handled by messageHandler to show or hide the list and tips and redraw the
     * rows.
     */
    private final int messageRefreshList = 2;
    /**
     * Rows in display order; the adapter and the click handler both index it directly. Each fill
     * appends the placeholder last, and isLastItem and the click handler treat that last row as
     * the "others" entry.
     */
    private ArrayList<WifiListItem> wifiItems = new ArrayList<WifiListItem>();
    /**
     * The single dialog kept open at a time; showWifiDialog and showErrorDialog dismiss it before
     * replacing it, and onDestroy dismisses it.
     */
    private Dialog currentDialog;
    /**
     * Looked up from cameraId in onCreate and may be null, in which case no list or connect
     * request is sent.
     */
    private CameraDevice cameraDevice;
    private String cameraId;
    /**
     * Set-Wi-Fi results for devices other than cameraId, keyed by device id and written under this
     * map's own monitor; connectToWifi clears it before each attempt.
     */
    private Map<String, NamedFlag> pendingResults = new HashMap<String, NamedFlag>();
    /**
     * Monitor shared by cameraListener and the waiting threads; cameraOnline is set and waited on
     * under it.
     */
    private Object onlineLock = new Object();
    /**
     * Set by cameraListener when this camera comes online and reset to false by connectToWifi
     * before each attempt, so a signal from an earlier attempt is not counted.
     */
    private boolean cameraOnline = false;
    /**
     * Holds the bssid of the row chosen in connectToWifi, and is matched against each row's bssid
     * to find that row again.
     */
    private String selectedSsid;
    /**
     * Last SSID reported through sendWifiResult; getView compares against it so the result is set
     * again only when the connected SSID changes.
     */
    private String connectedSsid;
    private ProgressDialog progressDialog = null;
    /**
     * Signal icons for open networks, decoded lazily by getSignalBitmap and recycled in onDestroy.
     */
    private Bitmap signalLevel0, signalLevel1, signalLevel2, signalLevel3, signalLevel4;
    /**
     * Same icons for secured networks, decoded from the "e" drawables.
     */
    private Bitmap signalLevel0Active, signalLevel1Active, signalLevel2Active, signalLevel3Active, signalLevel4Active;


    /**
     * Created on the main thread, so both messages run there; worker threads and broadcast
     * callbacks go through it to touch views.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case messageRequestWifi:
                    requestWifiList();
                    break;
                case messageRefreshList:
                    // The list shows whenever it has rows, and the tips show while it holds at
                    // most one row. After a failed load wifiItems is just the placeholder (size
                    // 1), so both the list and the tips are visible.
                    wifiListView
                            .setVisibility(wifiItems.size() > 0 ? View.VISIBLE : View.GONE);
                    findViewById(R.id.network_tips).setVisibility(
                            wifiItems.size() > 1 ? View.GONE : View.VISIBLE);
                    wifiAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Only the online event is acted on; offline and other camera messages are ignored.
     */
    private CameraEventListener cameraListener = new CameraEventListener() {
        @Override
        public void onCameraOnline(String deviceName, String cameraID, Object param) {
            // The event's deviceName is compared, case-insensitively, with this activity's
            // cameraId; events for other cameras are ignored.
            if (deviceName.equalsIgnoreCase(cameraId)) {
                // The flag is set and notifyAll is called while holding onlineLock, so a waiter
                // that re-checks cameraOnline under the same lock either sees true or is woken.
                synchronized (onlineLock) {
                    Logger.info(LOG_TAG, "received camera online message");
                    cameraOnline = true;
                    onlineLock.notifyAll();
                }
            }
        }

        @Override
        public void onCameraOffline(String deviceName, String cameraID, Object param) {
        }

        @Override
        public void onCameraMessage(CameraEventListener.CameraEventType msg, Object userData,
                                    Map<String, String> params) {
        }
    };

    /**
     * Receives the two local broadcasts registered in onCreate: a finished network-list fetch and
     * a finished set-Wi-Fi call.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Rebuilds wifiItems from the broadcast list the same way requestWifiList does from a
            // response.
            if (action.equalsIgnoreCase(".GetWifiInfoCompleted")) {
                dismissProgress();
                ArrayList<DiscoveryMessage.WifiInfo> wifiInfoList = intent.getParcelableArrayListExtra(".WifiInfoList");
                // The list is cleared even when no network list came with the broadcast; in that
                // case a toast is shown and only the placeholder remains.
                wifiItems.clear();
                if (wifiInfoList != null) {
                    for (DiscoveryMessage.WifiInfo wifiInfo : wifiInfoList) {
                        WifiListItem wifiListItem = new WifiListItem(ChangeWifiActivity.this, wifiInfo);
                        wifiItems.add(wifiListItem);
                    }
                } else {
                    SystemUtils.showShortToast(ChangeWifiActivity.this, getString(R.string.change_wifi_get_wifi_failed_et));
                }
                // The placeholder must stay last because the adapter and click handler identify it
                // by position.
                wifiItems.add(WifiListItem.createPlaceholder(ChangeWifiActivity.this, ""));

                messageHandler.sendEmptyMessage(messageRefreshList);
            } else if (action.equalsIgnoreCase(".SetWifiAccountCompleted")) {
                synchronized (pendingResults) {
                    String deviceId = (String) intent.getCharSequenceExtra(".src");
                    String cameraName = (String) intent.getCharSequenceExtra(".Title");
                    final boolean result = intent.getBooleanExtra(".ConfigResult", false);
                    // Only results whose source id matches this activity's camera (ignoring case)
                    // drive the UI; any other source, or an empty cameraId, is stored in
                    // pendingResults instead.
                    if (!TextUtils.isEmpty(cameraId) && cameraId.equalsIgnoreCase(deviceId)) {
                        // A false or missing ".ConfigResult" ends the attempt at once with an
                        // error dialog.
                        if (!result) {
                            dismissProgress();
                            showErrorDialog(getString(R.string.change_wifi_set_wifi_failed_ed));
                        } else {
                            // On success the camera has to come back online on the new network, so
                            // a background thread waits up to 150 000 ms rather than blocking the
                            // main thread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!cameraOnline) {
                                        synchronized (onlineLock) {
                                            try {
                                                Logger.info(LOG_TAG, "wait online message start");
                                                // Re-checked inside the lock: if the online event
                                                // arrived between the outer check and taking the
                                                // lock, waiting would last the full timeout with no
                                                // notify coming.
                                                if (!cameraOnline) {
                                                    onlineLock.wait(150 * 1000);
                                                }
                                                Logger.info(LOG_TAG, "wait online message end");
                                            } catch (Exception ex) {
                                                Logger.info(LOG_TAG, "unexpected exception occured while waiting camera online message: " + ex.getMessage());
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                    // After the wait, the row whose bssid matches selectedSsid is
                                    // marked connected unless it is the last row. With four rows
                                    // and a match at index 3 (size - 1), setConnected gets false.
                                    // A fresh list request follows so the rows reflect the
                                    // camera's new state.
                                    if (cameraOnline) {
                                        for (WifiListItem item : wifiItems) {
                                            if (item.getBssid().equalsIgnoreCase(selectedSsid)) {
                                                item.setConnected(!(wifiItems.indexOf(item) == wifiItems.size() - 1));
                                                messageHandler.sendEmptyMessage(messageRequestWifi);
                                                break;
                                            }
                                        }
                                    } else {
                                        // Posted to messageHandler because the dialog has to be
                                        // built on the main thread.
                                        messageHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorDialog(getString(R.string.change_wifi_set_wifi_failed_ed));
                                            }
                                        });
                                    }
                                    dismissProgress();
                                }
                            });
                            thread.setName("WaitWifiDisconnect");
                            thread.start();
                        }
                    } else {
                        pendingResults.put(deviceId, new NamedFlag(cameraName, result));
                    }
                }
            }
        }
    };

    /**
     * Sets orientation and layout, resolves the camera, builds the list, registers the receiver,
     * then schedules the first list request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Landscape that follows the sensor when SystemUtils.isAdEnabled is false, portrait when
        // it is true.
        if (!SystemUtils.isAdEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.change_camera_wifi);

        // The camera id arrives in the ".src" extra and is also what incoming broadcasts and
        // camera events are matched against.
        cameraId = getIntent().getStringExtra(".src");
        cameraDevice = DeviceManager.getInstance().findDeviceBySrcId(null, cameraId);

        // Must run before the adapter is used below, since initViews creates wifiAdapter.
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(".GetWifiInfoCompleted");
        filter.addAction(".SetWifiAccountCompleted");
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the
        // activity's whole life.
        LocalBroadcastManager.getInstance(this).registerReceiver(wifiReceiver, filter);
        // Seeds the placeholder so the "others" row is visible before any list arrives.
        wifiItems.add(WifiListItem.createPlaceholder(this, ""));
        wifiAdapter.notifyDataSetChanged();
        // The first list request runs 100 ms later through messageHandler, which shows the
        // progress dialog and sends the request.
        messageHandler.sendEmptyMessageDelayed(messageRequestWifi, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera listener is added here and removed in onDestroy; it must be registered for
        // the online wait to end early.
        CameraManager.getInstance().addListener(cameraListener);
    }

    @Override
    public void onDestroy() {
        // Open dialogs are closed first so none outlive the window.
        dismissProgress();
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        // Each cached icon is recycled if it was ever decoded; any exception is printed and
        // teardown continues.
        try {
            if (signalLevel0Active != null) signalLevel0Active.recycle();
            if (signalLevel1Active != null) signalLevel1Active.recycle();
            if (signalLevel2Active != null) signalLevel2Active.recycle();
            if (signalLevel3Active != null) signalLevel3Active.recycle();
            if (signalLevel4Active != null) signalLevel4Active.recycle();
            if (signalLevel0 != null) signalLevel0.recycle();
            if (signalLevel1 != null) signalLevel1.recycle();
            if (signalLevel2 != null) signalLevel2.recycle();
            if (signalLevel3 != null) signalLevel3.recycle();
            if (signalLevel4 != null) signalLevel4.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Unregistering is wrapped so a failure here does not stop removal of the camera listener.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wifiReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CameraManager.getInstance().removeListener(cameraListener);

        super.onDestroy();
    }

    private void initViews() {
        findViewById(R.id.change_wifi_tv_back_logo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wifiListView = (ListView) findViewById(R.id.list);
        wifiListView.setDivider(null);
        // The position given to the click listener counts header rows, so it is shifted before
        // indexing wifiItems.
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                int headerCount = wifiListView.getHeaderViewsCount();
                // The header row added below is not selectable, but its positions are still
                // skipped here.
                if (position < headerCount) {
                    return;
                }

                // With one header, position 1 maps to wifiItems[0].
                WifiListItem item = wifiItems.get(position - wifiListView.getHeaderViewsCount());
                if (item != null) {
                    // The last row is the placeholder. Blanking its ssid makes showWifiDialog
                    // title it "others" and hide the signal and security sections so the user
                    // enters a network by hand.
                    if (position == (headerCount + wifiItems.size() - 1)) {
                        //This is the placeholder, use a empty ssid
                        item.ssid = "";
                    }

                    showWifiDialog(item);
                }
            }
        });
        // The header is added before setAdapter, which older platform versions require for
        // addHeaderView.
        View view = LayoutInflater.from(this).inflate(R.layout.change_wifi_listview_head, null);
        wifiListView.addHeaderView(view, null, false);

        wifiAdapter = new WifiListAdapter();
        wifiListView.setAdapter(wifiAdapter);
        wifiAdapter.notifyDataSetChanged();
    }

    /**
     * Reads wifiItems live on every call; callers must call notifyDataSetChanged after changing
     * it.
     */
    public class WifiListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wifiItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions yield null rather than throwing, and getView then returns
            // null.
            if (position > wifiItems.size() - 1 || position < 0) {
                return null;
            }

            return wifiItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * True for the trailing placeholder row.
         */
        public boolean isLastItem(int position) {
            return position == (wifiItems.size() - 1);
        }

        /**
         * A new row view is inflated on every call; convertView is not reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WifiListItem item = (WifiListItem) getItem(position);
            if (item == null) {
                return null;
            }

            View view = getLayoutInflater().inflate(R.layout.wifi_item, null);
            TextView nameText = (TextView) view.findViewById(R.id.wifi_item_tv_name);
            // The placeholder row shows the "others" label instead of an SSID.
            nameText.setText(isLastItem(position) ? getString(R.string.change_wifi_others) : item.getSsid());
            // Drawing a connected row is also where the activity result is set. When its SSID
            // differs from connectedSsid, the new SSID is recorded and sendWifiResult is called,
            // so the result changes once per newly connected network.
            if (item.connected) {
                if (!item.getSsid().equals(connectedSsid)) {
                    connectedSsid = item.getSsid();
                    sendWifiResult();
                }
                nameText.setTextColor(getResources().getColorStateList(R.color.text_menu_detail_style));
            } else {
                nameText.setTextColor(getResources().getColorStateList(R.color.text_menu_style));
            }

            // The placeholder has no description. Other rows show the security label, or keep its
            // space with INVISIBLE when the label is empty.
            if (isLastItem(position)) {
                view.findViewById(R.id.wifi_item_tv_description).setVisibility(View.GONE);
            } else {
                TextView description = (TextView) view.findViewById(R.id.wifi_item_tv_description);
                description.setText(item.getSecurityLabel());
                description.setVisibility(TextUtils.isEmpty(item.getSecurityLabel()) ? View.INVISIBLE : View.VISIBLE);
            }

            // The signal icon uses the secured set when the row's auth type is non-empty, and the
            // row's level picks the bars.
            if (!isLastItem(position)) {
                //set signal icon
                ImageView signalIcon = (ImageView) view.findViewById(R.id.wifi_item_iv_signal_strength);
                signalIcon.setImageBitmap(getSignalBitmap(!TextUtils.isEmpty(item.getAuthType()), item.level));
            }
            return view;
        }
    }

    /**
     * Sets the action and the ".WifiNetworkName" extra as the OK result; the caller receives it
     * when this activity finishes.
     */
    private void sendWifiResult() {
        Intent intent = new Intent();
        intent.setAction(".ResultActionWifiNetwork");
        intent.putExtra(".WifiNetworkName", connectedSsid);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Builds the event message for one list request. It stores a newly generated id in the static
     * CLGPChangeWifiMessage.requestId, fetches message "70023" from CLGPManager, stamps the start
     * time, type 2 and online 1, and attaches a device record filled by SystemUtils for cameraId.
     */
    private static CLGPChangeWifiMessage buildWifiMessage(String cameraId) {
        CLGPChangeWifiMessage.requestId = ProtoLogManager.generateRequestId();
        CLGPChangeWifiMessage changeWifiMessage = CLGPManager.getInstance().
                getEventMsg("70023", CLGPChangeWifiMessage.class);

        changeWifiMessage.setClackTime(System.currentTimeMillis());
        changeWifiMessage.setRequestID(CLGPManager.REQUEST_ID);
        changeWifiMessage.setType(2);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(cameraId);
        SystemUtils.updateDeviceStatus(clgpDevice, cameraId);
        changeWifiMessage.setDevice(clgpDevice);
        changeWifiMessage.setOnline(1);
        return changeWifiMessage;
    }

    /**
     * Stamps the end time and status code, then sends the message under the static requestId set
     * by buildWifiMessage.
     */
    private static void finishWifiMessage(CLGPChangeWifiMessage message, int statusCode) {
        message.setEndTime(System.currentTimeMillis());
        message.setStatusCode(statusCode);
        message.send(CLGPChangeWifiMessage.requestId);
    }

    /**
     * Shows progress, then asks the camera for its network list with a settings request of 1792
     * and 16; the callback rebuilds wifiItems.
     */
    private void requestWifiList() {
        showProgress(null, getString(R.string.common_connecting_msg));
        if (null != cameraDevice) {
            final CLGPChangeWifiMessage changeWifiMessage = buildWifiMessage(cameraDevice.getSrcId());
            XmppSettingsRequest request = new XmppSettingsRequest(1792, 16);
            RequestTask task = new RequestTask(cameraDevice, request, new RequestTask.ResultCallback() {
                @Override
                public void onResult(String deviceId, StreamInfo streamInfo, XmppResult result) {
                    // The event is finished before any other check, even when the activity is
                    // closing. Its status is the response code when streamInfo is present and -1
                    // otherwise, so a missing stream with any response reports -1.
                    finishWifiMessage(changeWifiMessage, streamInfo != null ? result.getResponse() : -1);


                    // Once the activity is finishing, the list and dialogs are not touched.
                    if (isFinishing()) {
                        return;
                    }
                    dismissProgress();

                    // Response 0 means the result is an XmppSettingsResponse carrying the list.
                    if (result.getResponse() == 0) {
                        XmppSettingsResponse response = (XmppSettingsResponse) result;
                        List<WifiInfo2> wifiInfos = response.getWifiList();
                        wifiItems.clear();
                        if (wifiInfos != null) {
                            for (WifiInfo2 wifiInfo : wifiInfos) {
                                WifiListItem wifiListItem = new WifiListItem(ChangeWifiActivity.this, wifiInfo);
                                wifiItems.add(wifiListItem);
                            }
                        } else {
                            SystemUtils.showShortToast(ChangeWifiActivity.this, getString(R.string.change_wifi_get_wifi_failed_et));
                        }

                        wifiItems.add(WifiListItem.createPlaceholder(ChangeWifiActivity.this, ""));

                        messageHandler.sendEmptyMessage(messageRefreshList);
                    } else {
                        // Any other response leaves only the placeholder, so the user can still
                        // enter a network by hand.
                        wifiItems.clear();
                        wifiItems.add(WifiListItem.createPlaceholder(ChangeWifiActivity.this, ""));

                        messageHandler.sendEmptyMessage(messageRefreshList);
                        SystemUtils.showShortToast(ChangeWifiActivity.this, getString(R.string.change_wifi_get_wifi_failed_et));
                    }
                }
            });//new RequestTask

            task.execute();
        }
    }

    /**
     * Builds the dialog for one row: an info dialog when the row is already connected, otherwise a
     * connect form.
     */
    private void showWifiDialog(final WifiListItem wifiItem) {
        // Only one dialog is kept; the previous one is dismissed before building the next.
        if (null != currentDialog) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.wifi_connect_dlg, null);
        // The controller owns the dialog's fields and supplies the ssid check, password check and
        // password used by connectToWifi.
        final WifiDialogController dlgController = new WifiDialogController(this, dialogView, wifiItem);

        // A connected row gets a read-only dialog that only has an OK button.
        if (wifiItem.connected) {
            dlgController.showConnecting(true);

            // On old platforms the dialog view gets an explicit white background.
            if (SystemUtils.getSdkInt() < Build.VERSION_CODES.HONEYCOMB) {
                dialogView.setBackgroundColor(getResources().getColor(R.color.clr_white));
            }

            // Honeycomb and later get the holo light theme; older platforms use the default
            // builder.
            AlertDialog.Builder builder = SystemUtils.getSdkInt() < Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(ChangeWifiActivity.this) : new AlertDialog.Builder(ChangeWifiActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            currentDialog = builder.setTitle(wifiItem.getSsid())
                    .setView(dialogView).setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            currentDialog.setCancelable(false);
            currentDialog.show();
        } else {

            if (TextUtils.isEmpty(wifiItem.getAuthType())) {
                //no authtype, hide password edit boxes.
                dlgController.hidePasswordViews();
            }

            // The dialog view gets a white background here on every platform.
            if (SystemUtils.getSdkInt() < Build.VERSION_CODES.HONEYCOMB) {
                dialogView.setBackgroundColor(getResources().getColor(R.color.clr_white));
            }
            dialogView.setBackgroundColor(getResources().getColor(R.color.clr_white));

            // The placeholder has an empty ssid, so there is no signal or security to show.
            if (TextUtils.isEmpty(wifiItem.getSsid())) {
                dialogView.findViewById(R.id.wifi_dlg_ll_signal).setVisibility(View.GONE);
                dialogView.findViewById(R.id.wifi_dlg_ll_security).setVisibility(View.GONE);
            }

            AlertDialog.Builder builder = SystemUtils.getSdkInt() < Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(ChangeWifiActivity.this) : new AlertDialog.Builder(ChangeWifiActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            // A failed check shows a toast and calls showWifiDialog again. That inflates a fresh
            // view and controller for the same row, so text typed so far is not carried over.
            currentDialog = builder
                    .setTitle(TextUtils.isEmpty(wifiItem.getSsid()) ? getString(R.string.change_wifi_others) : wifiItem.getSsid())
                    .setView(dialogView)
                    .setPositiveButton(getResources().getString(R.string.change_wifi_connect), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SystemUtils.hideKeyboard(ChangeWifiActivity.this, dialogView);
                            if (dlgController.isSsidEmpty()) {
                                SystemUtils.showShortToast(ChangeWifiActivity.this, getString(R.string.change_wifi_network_empty_et));
                                showWifiDialog(wifiItem);
                                return;
                            }

                            // The connect request is sent only when isPasswordInvalid returns
                            // true; false shows a toast and reopens the dialog.
                            if (!dlgController.isPasswordInvalid()) {
                                SystemUtils.showShortToast(ChangeWifiActivity.this, getString(R.string.change_pw_verify_failed_et));
                                showWifiDialog(wifiItem);
                                return;
                            }

                            connectToWifi(wifiItem, dlgController);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.common_btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SystemUtils.hideKeyboard(ChangeWifiActivity.this, dialogView);
                            dialog.dismiss();
                        }
                    }).create();
            // touchEditFields is called only after the dialog is shown, when its edit fields are
            // attached to a window.
            currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dlgController.touchEditFields();
                }
            });
            // Not cancelable, so Back does not close it; only its buttons do.
            currentDialog.setCancelable(false);
            currentDialog.show();
        }
    }

    /**
     * Clears the previous connected marker, records the chosen row, shows progress, and sends the
     * set-Wi-Fi request. On success a background thread waits for the camera to come online.
     */
    private void connectToWifi(final WifiListItem wifiItem, final WifiDialogController dlgController) {
        pendingResults.clear();
        // If a row was chosen before, the row with that bssid is unmarked and redrawn; otherwise
        // the first row flagged connected is unmarked.
        if (null != selectedSsid) {
            for (WifiListItem item : wifiItems) {
                if (item.bssid.equalsIgnoreCase(selectedSsid)) {
                    item.setConnected(false);
                    messageHandler.sendEmptyMessage(messageRefreshList);
                    break;
                }
            }
        } else {
            for (WifiListItem item : wifiItems) {
                if (item.connected) {
                    item.setConnected(false);
                    break;
                }
            }
        }
        // Reset before the request so only an online event from this attempt ends the wait.
        cameraOnline = false;
        selectedSsid = wifiItem.bssid;

        // The progress text uses the SSID from the dialog controller, which is the typed name when
        // the placeholder was chosen.
        showProgress(null, String.format(getString(R.string.change_wifi_connecting_to), dlgController.getWifiInfo().getSsid()));

        // Without a camera device nothing is sent.
        if (null == cameraDevice)
            return;

        // Request 1793 and 17 carries the row's bssid, ssid and capabilities with the typed
        // password; the channel number on the request is then overridden to 0.
        XmppSettingsRequest request = new XmppSettingsRequest(1793, 17,
                new WifiInfo2(wifiItem.getBssid(), wifiItem.getSsid(), wifiItem.getCapabilities(), dlgController.getPassword()),
                cameraDevice.getChannelNoInt());
        // the channel number is forced to 0
        request.setChannelNo(0);

        // Only response 0 starts the online wait; anything else ends the attempt with an error
        // dialog.
        RequestTask task = new RequestTask(cameraDevice, request, new RequestTask.ResultCallback() {
            @Override
            public void onResult(String deviceId, StreamInfo streamInfo, XmppResult result) {
                if (isFinishing())
                    return;

                // Same wait-and-mark flow as the broadcast path, but the wait lasts up to 180 000
                // ms.
                if (result.getResponse() == 0) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!cameraOnline) {
                                synchronized (onlineLock) {
                                    try {
                                        Logger.info(LOG_TAG, "wait online message start");
                                        // Re-checked under the lock so an online event that
                                        // arrived just before the lock was taken is not missed.
                                        if (!cameraOnline) {
                                            onlineLock.wait(180 * 1000);
                                        }
                                        Logger.info(LOG_TAG, "wait online message end");
                                    } catch (Exception ex) {
                                        Logger.info(LOG_TAG, "unexpected exception occured while waiting camera online message: " + ex.getMessage());
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            if (cameraOnline) {
                                for (WifiListItem item : wifiItems) {
                                    if (item.getBssid().equalsIgnoreCase(selectedSsid)) {
                                        // The placeholder row (index size - 1) is never marked
                                        // connected even if its bssid matches.
                                        item.setConnected(!(wifiItems.indexOf(item) == wifiItems.size() - 1));
                                        messageHandler.sendEmptyMessage(messageRequestWifi);
                                        break;
                                    }
                                }
                            } else {
                                // The error dialog is posted to the main thread through
                                // messageHandler.
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog(getString(R.string.change_wifi_set_wifi_failed_ed));
                                    }
                                });
                            }
                            dismissProgress();
                        }
                    });
                    thread.setName("WaitWifiDisconnect");
                    thread.start();
                } else {
                    dismissProgress();
                    showErrorDialog(getString(R.string.change_wifi_set_wifi_failed_ed));
                }
            }
        });//new RequestTask

        task.execute();
    }

    /**
     * Replaces progressDialog with a new indeterminate, cancelable dialog that uses the loading
     * animation.
     */
    private void showProgress(String title, String message) {
        progressDialog = ProgressDialog.show(this, title, message, true, true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        progressDialog.setCancelable(true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key events with repeat count 0 are consumed, so a single Back press does
                // not cancel the progress dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Safe to call repeatedly: the reference is cleared after the first dismiss.
     */
    private void dismissProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows one-button error dialogs and replaces any current dialog; nothing is shown once the
     * activity is finishing.
     */
    private void showErrorDialog(String message) {
        if (isFinishing()) {
            return;
        }

        if (null != currentDialog) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        // On platforms before Honeycomb, an activity that is not resumed gets a toast instead of a
        // dialog.
        if (SystemUtils.getSdkInt() < Build.VERSION_CODES.HONEYCOMB && !isResumed()) {
            SystemUtils.showShortToast(ChangeWifiActivity.this, message);
            return;
        }

        currentDialog = MessageUtils.builder(ChangeWifiActivity.this)
                .setTitle5(getResources().getString(R.string.common_info_title))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        currentDialog.setCancelable(false);
        currentDialog.show();
    }

    /**
     * Picks the cached icon for a security flag and level, decoding it on first use. Levels 4 and
     * 5 share the full-bars icon, and any other value falls back to level 0. For example, secured
     * with level 5 returns signalLevel4Active.
     */
    private Bitmap getSignalBitmap(boolean isSecurity, int level) {
        Bitmap bitmap;
        if (isSecurity) {
            switch (level) {
                case 0:
                    if (signalLevel0Active == null)
                        signalLevel0Active = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0e);
                    bitmap = signalLevel0Active;
                    break;
                case 1:
                    if (signalLevel1Active == null)
                        signalLevel1Active = BitmapFactory.decodeResource(getResources(), R.drawable.wifi1e);
                    bitmap = signalLevel1Active;
                    break;
                case 2:
                    if (signalLevel2Active == null)
                        signalLevel2Active = BitmapFactory.decodeResource(getResources(), R.drawable.wifi2e);
                    bitmap = signalLevel2Active;
                    break;
                case 3:
                    if (signalLevel3Active == null)
                        signalLevel3Active = BitmapFactory.decodeResource(getResources(), R.drawable.wifi3e);
                    bitmap = signalLevel3Active;
                    break;
                case 4:
                case 5:
                    if (signalLevel4Active == null)
                        signalLevel4Active = BitmapFactory.decodeResource(getResources(), R.drawable.wifi4e);
                    bitmap = signalLevel4Active;
                    break;
                default:
                    if (signalLevel0Active == null)
                        signalLevel0Active = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0e);
                    bitmap = signalLevel0Active;
                    break;
            }
        } else {
            // Open networks use the same level mapping with the plain drawables.
            switch (level) {
                case 0:
                    if (signalLevel0 == null)
                        signalLevel0 = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0);
                    bitmap = signalLevel0;
                    break;
                case 1:
                    if (signalLevel1 == null)
                        signalLevel1 = BitmapFactory.decodeResource(getResources(), R.drawable.wifi1);
                    bitmap = signalLevel1;
                    break;
                case 2:
                    if (signalLevel2 == null)
                        signalLevel2 = BitmapFactory.decodeResource(getResources(), R.drawable.wifi2);
                    bitmap = signalLevel2;
                    break;
                case 3:
                    if (signalLevel3 == null)
                        signalLevel3 = BitmapFactory.decodeResource(getResources(), R.drawable.wifi3);
                    bitmap = signalLevel3;
                    break;
                case 4:
                case 5:
                    if (signalLevel4 == null)
                        signalLevel4 = BitmapFactory.decodeResource(getResources(), R.drawable.wifi4);
                    bitmap = signalLevel4;
                    break;
                default:
                    if (signalLevel0 == null)
                        signalLevel0 = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0);
                    bitmap = signalLevel0;
                    break;
            }
        }
        // The returned bitmap stays cached in its field until onDestroy recycles it.
        return bitmap;
    }
}
