/*
 * Shows the cloud clips of one camera and lets the user refresh, download, rename and delete them.
 * The camera is either fixed by the ".src" argument or picked from a dropdown of devices that are
 * neither private shares nor channel devices. onCreateView wires the views and listeners, builds
 * the dropdown and opens a DownloadManager. selectDevice sets currentDevice and calls loadData,
 * which requests storage usage, updates the expiry banner and loads albums asynchronously, filling
 * the list and empty states in its callback. Most requests read currentDevice, and pendingAutoLoad
 * makes the first automatic load happen once, from onCreateView or setUserVisibleHint. The storage
 * bar's visibility is shared by loadStorageInfo, the scroll listener and release.
 */
package com.arcsoft.closeli.cloudalbum.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.callalert.AppLifecycleManager;
import com.arcsoft.privarex.cloudalbum.AlbumCache;
import com.arcsoft.privarex.cloudalbum.CloudAlbumLoader;
import com.arcsoft.privarex.cloudalbum.model.CloudClip;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumFragment;
import com.arcsoft.privarex.download.DownloadManager;
import com.arcsoft.privarex.download.DownloadService;
import com.arcsoft.privarex.download.DownloadTask;
import com.arcsoft.privarex.request.TimelineClipStorageTask;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.closeli.widget.popup.OnItemClickListener;
import com.arcsoft.closeli.widget.popup.StringPopupAdapter;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.timeline.request.ClipService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import tosee.tocoding.com.en.R;

/**
 * Cloud video manager
 */
public class CloudAlbumFragment2 extends CloudAlbumFragment {
    /**
     * Fetched once when the fragment is built; the same clip service handles config, album
     * loading, delete and rename requests.
     */
    private ClipService cloudApi = CloudApiManager.getInstance().getCloudApi();

    private View switchLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Resets the arrow to the down icon whenever the popup closes, including by a tap outside it,
     * so the icon matches the pressed icon set when the popup is shown.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            deviceNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
        }
    };

    private TextView deviceNameView;
    /**
     * Device whose clips are shown. It stays null until selectDevice finds one, and most requests,
     * the title and the source tag read its src id.
     */
    private CameraDevice currentDevice;
    /**
     * Built only when the device name list is non-empty; rebuilt on each such refreshDeviceList
     * call.
     */
    private StringPopupAdapter listPopup;

    private View emptyDataLayout;
    private View emptyDeviceLayout;
    private DownloadManager downloadManager;

    /**
     * Stays true until the first selectDevice(0), so whichever of onCreateView or
     * setUserVisibleHint runs first with the fragment visible does the automatic load, and the
     * other skips it.
     */
    private boolean pendingAutoLoad = true;

    private View storageLayout;
    /**
     * Set by release on entering select mode, so the storage bar can be shown again on leaving it.
     */
    private boolean storageWasVisible;

    private ProgressBar storageProgress;
    private TextView storagePercentView;
    /**
     * A non-empty value pins the fragment to that device; selectDevice then ignores the index and
     * the device switcher is hidden.
     */
    private String srcId;
    private boolean canPurchase;
    private View expireLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hands the current token to the clip service before refreshDeviceList and selectDevice
        // below can start any request.
        cloudApi.verifyConfig("token", CloudManager.getInstance().getToken());
        View v = inflater.inflate(R.layout.frag_album_cloud, container, false);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        View layBottom = v.findViewById(R.id.layBottom);
        setupList(recyclerView, layBottom);

        deviceNameView = (TextView) v.findViewById(R.id.tv_device_list);
        switchLayout = v.findViewById(R.id.laySwitch);
        emptyDataLayout = v.findViewById(R.id.layoutEmptyData);
        emptyDeviceLayout = v.findViewById(R.id.layEmptyDevice);
        expireLayout = v.findViewById(R.id.rl_expire_parent);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        storagePercentView = (TextView) v.findViewById(R.id.ll_cloud_storage_tv_percent);
        storageProgress = (ProgressBar) v.findViewById(R.id.ll_cloud_storage_progress);
        storageLayout = v.findViewById(R.id.layStorage);

        if (getArguments() != null) {
            srcId = getArguments().getString(".src");
        }
        // The device switcher only appears in browse-all mode, when no device is pinned.
        switchLayout.setVisibility(TextUtils.isEmpty(srcId) ? View.VISIBLE : View.GONE);

        TextView tvExpired = (TextView) v.findViewById(R.id.tv_cloud_service_expired);
        String expiredTxt = getActivity().getResources().getString(R.string.cloud_service_has_expired_no_time);
        tvExpired.setText(expiredTxt);

        v.findViewById(R.id.tv_continue_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties properties = new Properties();
                properties.setProperty("from", AppLifecycleManager.getInstance().getAlbumPageType());
                MtaStatisticUtils.trackEvent("36_buy_click", properties);

                // The page code kept by the lifecycle manager becomes the type passed to
                // launchService, so the opened page depends on where the album was entered from.
                int pageCode = AppLifecycleManager.getInstance().getAlbumPageCode();

                launchService(pageCode);
            }
        });

        v.findViewById(R.id.imgToBug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a fixed page type instead of the lifecycle page code used by the continue
                // button.
                launchService(4);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The bar is only toggled outside select mode and after loadStorageInfo has tagged
                // it as having data. Movements within the touch slop are ignored: with a slop of 8
                // px, dy = -5 does nothing, while dy = -20 shows the bar and dy = 20 hides it.
                if (!selectMode && storageLayout.getTag() != null) {
                    if (Math.abs(dy) > ViewConfiguration.get(CloudAlbumFragment2.this.getActivity()).getScaledTouchSlop()) {
                        if (dy < 0) {
                            // Scrolling up still leaves the bar hidden while the service is
                            // unavailable, the same rule loadStorageInfo and release follow.
                            if (!isServiceUnavailable()) {
                                storageLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (dy > 0) {
                            storageLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the same device with dataChanged false, so no progress dialog is shown
                // over the swipe spinner, and reloadFromCloud false, so the expiry banner is left
                // alone; loadData clears the spinner in its callback, or at once if there is no
                // device.
                refreshLayout.setRefreshing(true);
                loadData(currentDevice, false, false);
            }
        });

        // Called with force so the label starts at the first device name; selectDevice below
        // replaces it with the chosen device's name.
        refreshDeviceList(true);
        deviceNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No popup exists when the device list was empty, so the tap is ignored.
                if (listPopup == null) {
                    return;
                }

                if (listPopup.isShowing()) {
                    listPopup.dismiss();
                    deviceNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
                } else {
                    listPopup.showAsDropDown(v);
                    deviceNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_p), null);
                }
            }
        });
        // Opened below and closed in onDestroy.
        downloadManager = new DownloadManager(getActivity());

        downloadManager.addListener(new DownloadManager.DownloadListener() {
            @Override
            public void onFileChanged(String path) {
                Logger.info("DownloadService2", "onDownHelperInfoChanged:" + path);
                // Any change to a downloaded file redraws the list through the base class.
                notifyAdapterChanged();
            }

            @Override
            public void onProgress(String url, int progress) {
                // Only a finished transfer (progress 100) of a non-empty url counts. The first
                // clip whose coverUrl matches is marked encrypted and the list is redrawn; the
                // break means later clips with the same url stay unmarked.
                if (!TextUtils.isEmpty(url) && 100 == progress) {
                    for (CloudClipInfo info : albums) {
                        if (!(info instanceof CloudClip)) {
                            continue;
                        }
                        CloudClip clip = (CloudClip) info;

                        if (url.equals(clip.coverUrl)) {
                            clip.encrypted = true;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });

        downloadManager.open();

        // Loads the first device now only if the fragment is already visible; otherwise
        // setUserVisibleHint does it once it becomes visible.
        if (pendingAutoLoad && getUserVisibleHint()) {
            pendingAutoLoad = false;
            selectDevice(0);
        }
        return v;
    }

    /**
     * Does nothing without a selected device, since the web intent is built from that device's src
     * id.
     */
    private void launchService(int type) {
        if (currentDevice == null) {
            return;
        }
        startActivity(AdvertJumpUtil.buildWebIntent(getActivity(), currentDevice.getSrcId(), type));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requires the fragment to be attached, and clears pendingAutoLoad first so the load
        // happens only once.
        if (isAdded() && pendingAutoLoad && isVisibleToUser) {
            pendingAutoLoad = false;
            selectDevice(0);
        }
    }

    /**
     * With force the label is reset to the first device name; without it the current label is kept
     * and only the popup is rebuilt. An empty list shows the empty-device layout and reports no
     * content through updateHostState(false), leaving any earlier popup in place.
     */
    private void refreshDeviceList(boolean force) {
        List<String> lst = getDeviceNames();
        if (lst.size() > 0) {
            emptyDeviceLayout.setVisibility(View.GONE);

            if (force) {
                deviceNameView.setText(lst.get(0));
            }
            listPopup = new StringPopupAdapter(getActivity(), lst, R.layout.item_popwindow_list);
            listPopup.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(Object item, int position) {
                    // selectDevice indexes getOnlineDevices, which uses the same filter as
                    // getDeviceNames, so popup position n maps to the n-th listed device;
                    // positions at or beyond the getNonPrivateDevices count only close the popup.
                    if (position < DeviceManager.getInstance().getNonPrivateDevices().size()) {
                        selectDevice(position);
                    }
                    listPopup.dismiss();
                }
            });

            listPopup.setOnDismissListener(dismissListener);
        } else {
            updateHostState(false);
            emptyDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In browse-all mode the index picks from the filtered device list, and an empty list disables
     * the switcher and stops the spinner without loading. In pinned mode the index is ignored and
     * the device is looked up by srcId; if none is found, nothing loads.
     */
    private void selectDevice(int index) {
        if (TextUtils.isEmpty(srcId)) {
            List<CameraDevice> onlineList = getOnlineDevices();
            if (onlineList.isEmpty()) {
                deviceNameView.setEnabled(false);
                refreshLayout.setRefreshing(false);
                return;
            }
            currentDevice = onlineList.get(index);
        } else {
            currentDevice = DeviceManager.getInstance().findDeviceBySrcId(null, srcId);
        }

        if (currentDevice != null) {
            canPurchase = (currentDevice.getDvrStatus() == 0 && currentDevice.allowPurchase());

            deviceNameView.setText(currentDevice.getName());
            // Both flags are true on a device switch: the progress dialog may appear, and the
            // expiry banner is refreshed.
            loadData(currentDevice, true, true);
        }
    }

    /**
     * dataChanged allows the progress dialog; reloadFromCloud refreshes the expiry banner. A null
     * device only stops the swipe spinner.
     */
    public void loadData(CameraDevice deviceInfo, boolean dataChanged, boolean reloadFromCloud) {
        Logger.info("DownloadService2", "getData:");
        if (null == deviceInfo) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // The storage request runs alongside the album load and hides the bar until its own result
        // arrives.
        loadStorageInfo();

        if (reloadFromCloud) {
            updateExpireBanner();
        }

        // The dialog is shown only while the fragment is attached and visible to the user, and
        // only for a device switch, not a pull-to-refresh, which has its own spinner.
        if (getUserVisibleHint() && dataChanged && isAdded()) {
            showProgress(null, getString(R.string.common_connecting_msg), false);
        }

        // A new loader is used for each call. Its callback clears both the swipe spinner and the
        // dialog before showing the clips and updating the empty views and host state.
        CloudAlbumLoader loader = new CloudAlbumLoader(cloudApi);
        loader.loadGroup(downloadManager, deviceInfo.getSrcId(), new CloudAlbumLoader.AlbumLoadListener() {
            @Override
            public void onAlbumLoaded(List<CloudClipInfo> clips) {
                refreshLayout.setRefreshing(false);
                dismissProgress();

                displayAlbums(clips);
                updateEmptyState2(clips);
                updateEmptyState(clips);
            }
        });
    }

    /**
     * Keeps the empty layout and host state in step whenever the base class sets the albums.
     */
    @Override
    protected void setAlbums(List<CloudClipInfo> clips) {
        super.setAlbums(clips);
        updateEmptyState2(clips);
    }

    /**
     * A null or empty list shows the empty layout and reports no content to the host; any clip
     * hides it and reports content.
     */
    private void updateEmptyState2(List<CloudClipInfo> clips) {
        if (clips == null || clips.isEmpty()) {
            setEmptyVisible(true);
            updateHostState(false);
        } else {
            setEmptyVisible(false);
            updateHostState(true);
        }
    }

    private void setEmptyVisible(boolean visible) {
        emptyDataLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClicked(CloudClipInfo info) {
        super.onItemClicked(info);
        if (!(info instanceof CloudClip)) {
            return;
        }

        CloudClip clip = (CloudClip) info;
        // Download records are keyed by the clip's thumbnail url.
        DownloadManager.DownloadRecord recInfo = downloadManager.findRecord(clip.getThumbnailUrl());

        String localPath = null;
        if (recInfo != null) {
            localPath = recInfo.path;
        }

        // Null when no device is selected, and passed on as is.
        String deviceId = currentDevice == null ? null : currentDevice.getSrcId();

        SystemUtils.sendCloudAlbumDeviceEvent(deviceId);
        SystemUtils.openCloudAlbumShare(getActivity(), clip.getDisplayName(), clip.getDeviceName(), clip.getFileId(), clip.getDownUrl());
    }

    @Override
    protected String getSourceTag() {
        return currentDevice == null ? null : currentDevice.getSrcId();
    }

    /**
     * File ids are joined with commas, so "a", "b" and "c" become "a,b,c", and one request carries
     * them with the first item's file size. Items must be non-empty and a device must be selected.
     * On result code 0, local downloads are deleted by thumbnail url, the cache is updated and the
     * storage figures are reloaded; any other result or a null result shows a failure toast.
     */
    private void deleteItems(final List<CloudClipInfo> items) {
        StringBuilder sb = new StringBuilder();
        for (CloudClipInfo item : items) {
            if (sb.length() != 0) {
                sb.append(",");
            }

            sb.append(item.getFileId());
        }

        String ids = sb.toString();

        showProgress(null, getString(R.string.common_connecting_msg), false);
        cloudApi.sendCloudRequest(currentDevice.getSrcId(), ids, items.get(0).getFileSize(), currentDevice.getRegion(), new ResultCallback<CloudRequestResult>() {
            @Override
            public void onResult(CloudRequestResult result) {
                Logger.info("test", "" + result);

                dismissProgress();
                if (result != null && result.getCode() == 0) {
                    for (CloudClipInfo item : items) {
                        Logger.info("test", "delete result:" + DownloadManager.deleteByUrl(item.getThumbnailUrl()));
                    }

                    // For each file id the cache returns, a selected placeholder clip with that
                    // owner id and an empty file id is appended to items before the adapter data
                    // is replaced. The caller's list is extended in place, so it must be
                    // modifiable.
                    List<String> fileIds = AlbumCache.getInstance().removeItems(isDownloadable(), items);
                    for (String fileId : fileIds) {
                        CloudClip clip = new CloudClip();

                        clip.selected = true;
                        clip.ownerId = fileId;
                        clip.setFile_id("");
                        items.add(clip);
                    }

                    replaceAdapterData(items);
                    // Checked after replacement, so deleting the last clip shows the empty layout.
                    if (albums.isEmpty()) {
                        setEmptyVisible(true);
                    }

                    // The used and free storage figures are requested again after a successful
                    // delete.
                    loadStorageInfo();
                } else {
                    SystemUtils.showShortToast(getActivity(), R.string.schedule_clip_images_cant_delete_et);
                }
            }
        });
    }

    /**
     * Blocks base-class actions while a pull-to-refresh is running.
     */
    @Override
    protected boolean isActionBlocked() {
        return refreshLayout.isRefreshing();
    }

    @Override
    public void onItemSelected(CloudClipInfo sentItem) {
        super.onItemSelected(sentItem);
        // Selecting a single item opens the rename dialog for it.
        showRenameDialog(sentItem);
    }

    @Override
    public void onDeleteAlbums(final List<CloudClipInfo> items) {
        super.onDeleteAlbums(items);

        // Fills the item count into the message, so 3 selected clips give a message with 3 in it.
        String msg = String.format(getActivity().getResources().getString(R.string.message_delete_dialog_message), items.size());

        Dialog dialog = MessageUtils.builder(getActivity()).setMessage(msg).setPositiveButton(R.string.common_btn_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The delete request is asynchronous, so refreshList runs before its result
                // arrives.
                deleteItems(items);
                refreshList();
            }
        }).setNegativeButton(R.string.common_btn_cancel, null).create();

        dialog.show();
    }

    /**
     * Returns without a selected device, although the request itself uses the item's own device
     * id. On success only a CloudClip gets the new name locally. A null result becomes code -1 and
     * shows the generic rename failure toast, and 30001 shows the not-found toast.
     */
    protected void renameItem(final CloudClipInfo info, final String newName) {
        if (currentDevice == null) {
            return;
        }

        cloudApi.sendCloudRequestByKey(info.getDeviceId(), info.getFileId(), newName, info.getDownloadUrl(), new ResultCallback<CloudRequestResult>() {
            @Override
            public void onResult(CloudRequestResult result) {
                if (result != null && result.getCode() == 0) {
                    if (info instanceof CloudClip) {
                        ((CloudClip) info).setFile_name(newName);
                    }
                } else {
                    int iCode = -1;
                    if (result != null) {
                        iCode = result.getCode();
                    }

                    if (iCode == 30001) {
                        SystemUtils.showShortToast(getActivity(), R.string.record_page_file_not_found_et);
                    } else {
                        SystemUtils.showShortToast(getActivity(), R.string.record_page_rename_failed_et);
                    }
                }
            }
        });
    }

    private void showRenameDialog(final CloudClipInfo info) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.rename_dialog, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.rename_dlg_input_new_name);
        input.setTypeface(Typeface.DEFAULT);
        input.setText(info.getFileName());
        // Below API level 11 the dialog view gets an explicit white background.
        if (SystemUtils.getSdkInt() < 11) {
            dialogView.setBackgroundColor(getActivity().getResources().getColor(R.color.clr_white));
        }

        Dialog updateDialog = MessageUtils.builder(getActivity()).setTitle5(getResources().getString(R.string.common_rename)).setView(dialogView).setCancelable(true).setPositiveButton(getResources().getString(R.string.common_rename), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageUtils.setDialogShowing(dialog, false);

                // A blank or whitespace-only name shows a toast, and the dialog stays open because
                // dismiss is not reached.
                String newName = input.getText().toString().trim();
                if (newName == null || newName.trim().equals("")) {
                    SystemUtils.showShortToast(getActivity(), getResources().getString(R.string.dl_invalid_empty));
                } else {
                    MessageUtils.setDialogShowing(dialog, true);
                    // An unchanged name sends no request and just closes the dialog.
                    if (!newName.equals(info.getFileName())) {
                        renameItem(info, newName);
                        // refreshList runs as soon as the request is sent, not after its result.
                        refreshList();
                    }

                    SystemUtils.hideKeyboard(getActivity(), dialogView);
                    dialog.dismiss();
                }
            }
        }).setNegativeButton(getResources().getString(R.string.common_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageUtils.setDialogShowing(dialog, true);

                SystemUtils.hideKeyboard(getActivity(), dialogView);
                dialog.dismiss();
            }
        }).create();

        updateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A synthetic down and up touch 5 px inside the input's top-left corner taps the
                // field when the dialog appears, and the cursor is then moved to the end of the
                // current name.
                input.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, input.getLeft() + 5, input.getTop() + 5, 0));
                input.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, input.getLeft() + 5, input.getTop() + 5, 0));

                input.setSelection(input.getText().toString().length());
            }
        });

        // Overrides the builder's setCancelable(true), so only the two buttons close the dialog.
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    @Override
    protected DownloadTask getDownloadInfo(CloudClipInfo info) {
        // Null before the download manager exists; tasks are looked up by thumbnail url.
        return downloadManager == null ? null : downloadManager.findTask(info.getThumbnailUrl());
    }

    @Override
    protected void onDownloadAlbums(List<CloudClipInfo> clips) {
        super.onDownloadAlbums(clips);

        // Skips non-CloudClip items and clips whose cover url is already downloaded or queued.
        // Others start a download whose type is 1 for file type 100 and 0 for any other.
        for (CloudClipInfo clip : clips) {
            if (!(clip instanceof CloudClip)) {
                continue;
            }

            CloudClip info = (CloudClip) clip;

            // 没有下载，在下载列表里也没有
            if (downloadManager.isFileDownloaded(info.coverUrl)) {
                continue;
            } else if (getDownloadInfo(clip) != null) {
                Logger.info("DownloadService2", "in download queue already:" + info.coverUrl);
                continue;
            }

            int downloadType = (info.getFile_type() == 100) ? 1 : 0;
            DownloadService.startDownload(getActivity(), downloadType, info.getDisplayName(), info.coverUrl, info.deviceName, info.deviceId,
                    info.extraInfo);
        }
    }

    /**
     * Entering select mode remembers whether the storage bar was showing and hides it. Leaving it
     * restores the bar only if it had been showing and the service is available. Nothing happens
     * before the view exists.
     */
    @Override
    public void release() {
        super.release();
        if (storageLayout == null) {
            return;
        }
        if (selectMode) {
            storageWasVisible = storageLayout.getVisibility() == View.VISIBLE;
            storageLayout.setVisibility(View.GONE);
        } else if (!selectMode && storageWasVisible) {
            if (!isServiceUnavailable()) {
                storageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * No device counts as unavailable, as do service statuses 3 and 0.
     */
    public boolean isServiceUnavailable() {
        if (currentDevice == null) {
            return true;
        }
        return (currentDevice.getServiceStatus() == 3 || currentDevice.getServiceStatus() == 0);
    }

    /**
     * The bar is hidden and untagged first, so the scroll listener cannot show stale figures
     * before the new result. The callback is ignored when the result is null or the fragment is
     * detached or its activity finishing.
     */
    public void loadStorageInfo() {
        storageLayout.setVisibility(View.GONE);
        storageLayout.setTag(null);

        TimelineClipStorageTask storageTask = new TimelineClipStorageTask(currentDevice.getSrcId(), new TimelineClipStorageTask.ClipStorageCallback() {
            @Override
            public void onResult(TimelineClipStorageTask task, ClipStorageResult clipStorageResult) {
                if (clipStorageResult != null && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                    Logger.info("", "onGetClipStorageCompleted: Max=" + clipStorageResult.getMaxStorageTime() + ", userd=" + clipStorageResult.getUsedStorageTime() + ", deviceId=" + clipStorageResult.getDeviceId());

                    // A zero or negative maximum keeps the bar hidden.
                    if (clipStorageResult.getMaxStorageTime() > 0) {
                        long diffHour, diffMin, diffSec;
                        // Used seconds are split into hours, minutes and seconds, and when the
                        // maximum is over an hour with both minutes and seconds non-zero, the
                        // seconds are rounded up into a minute. For used 3725 s: 1 h, 2 min, 5 s
                        // becomes 1 h, 3 min, 0 s.
                        boolean isAddMin = clipStorageResult.getMaxStorageTime() > 3600;
                        diffHour = clipStorageResult.getUsedStorageTime() / 3600;
                        diffMin = (clipStorageResult.getUsedStorageTime() - diffHour * 3600) / 60;
                        diffSec = clipStorageResult.getUsedStorageTime() - diffHour * 3600 - diffMin * 60;
                        if (isAddMin && diffMin > 0 && diffSec > 0) {
                            diffMin += 1;
                            diffSec = 0;
                        }
                        // The rounded used time, 3780 s in the example, is what the free time is
                        // computed from, so the used and free texts add up to the maximum.
                        long usedStorageTime = diffHour * 3600 + diffMin * 60 + diffSec;
                        String usedStorageText;
                        if (diffHour > 0) {
                            if (diffMin > 0) {
                                usedStorageText = getActivity().getString(R.string.record_page_storage_hour_min, diffHour, diffMin);
                            } else {
                                usedStorageText = getActivity().getString(R.string.record_page_storage_hour, diffHour);
                            }
                        } else if (diffMin > 0) {
                            if (diffSec > 0) {
                                usedStorageText = getActivity().getString(R.string.record_page_storage_min_sec, diffMin, diffSec);
                            } else {
                                usedStorageText = getActivity().getString(R.string.record_page_storage_min, diffMin);
                            }
                        } else {
                            usedStorageText = getActivity().getString(R.string.record_page_storage_second, diffSec);
                        }
                        // Free time is the maximum minus the rounded used time. With a 7200 s
                        // maximum and 3780 s used, 3420 s gives 0 h, 57 min and 0 s, shown as
                        // minutes only; parts below zero after usage over the maximum are clamped
                        // to 0.
                        diffHour = (clipStorageResult.getMaxStorageTime() - usedStorageTime) / 3600;
                        diffMin = (clipStorageResult.getMaxStorageTime() - usedStorageTime - 3600 * diffHour) / 60;
                        diffSec = clipStorageResult.getMaxStorageTime() - usedStorageTime - 3600 * diffHour - 60 * diffMin;

                        if (diffHour <= 0) {
                            diffHour = 0;
                        }
                        if (diffMin <= 0) {
                            diffMin = 0;
                        }
                        if (diffSec <= 0) {
                            diffSec = 0;
                        }
                        String freeStorageText;
                        if (diffHour > 0) {
                            if (diffMin > 0) {
                                if (diffSec > 0) {
                                    freeStorageText = getActivity().getString(R.string.record_page_storage_hour_min_sec, diffHour, diffMin, diffSec);
                                } else {
                                    freeStorageText = getActivity().getString(R.string.record_page_storage_hour_min, diffHour, diffMin);
                                }
                            } else {
                                freeStorageText = getActivity().getString(R.string.record_page_storage_hour, diffHour);
                            }
                        } else if (diffMin > 0) {
                            if (diffSec > 0) {
                                freeStorageText = getActivity().getString(R.string.record_page_storage_min_sec, diffMin, diffSec);
                            } else {
                                freeStorageText = getActivity().getString(R.string.record_page_storage_min, diffMin);
                            }
                        } else {
                            freeStorageText = getActivity().getString(R.string.record_page_storage_second, diffSec);
                        }

                        double percent = 0;

                        if (clipStorageResult.getUsedStorageTime() != 0) {
                            // Uses the unrounded used time and rounds to two decimals: 1800 of
                            // 7200 gives 25.0, and 1 of 3 gives 33.33. The value is then truncated
                            // to an int and capped at 100 for the progress bar.
                            percent = Math.round(1.0 * clipStorageResult.getUsedStorageTime() * 100 / clipStorageResult.getMaxStorageTime() * 100.0) / 100.0;
                        }

                        int realPer = Math.min((int) percent, 100);
                        storagePercentView.setText(getActivity().getString(R.string.record_page_storage_space_summary, usedStorageText, freeStorageText));
                        storageProgress.setProgress(realPer);
                        // The tag lets the scroll listener show or hide the bar from now on.
                        storageLayout.setTag("hasData");

                        if (!isServiceUnavailable()) {
                            storageLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        storageLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        storageTask.requestClipStorage();
    }

    /**
     * Leaves the banner unchanged for a device that does not allow purchase; otherwise it is shown
     * exactly when the device is expired.
     */
    private void updateExpireBanner() {
        if (currentDevice != null && !currentDevice.allowPurchase()) {
            return;
        }

        expireLayout.setVisibility(currentDevice.isExpired() ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the download manager opened in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadManager != null) {
            downloadManager.close();
        }
    }

    @Override
    public String getDefaultTitle() {
        return currentDevice == null ? null : currentDevice.getSrcId();
    }

    @Override
    public void onAlbumStatusChanged(String deviceId, String cmd) {
        super.onAlbumStatusChanged(deviceId, cmd);
        if (currentDevice == null) {
            return;
        }

        // In pinned mode, a status change for the current device closes the screen. In browse-all
        // mode, a dialog is shown, after which the screen either closes if no online device
        // remains or switches to the first one.
        if (!TextUtils.isEmpty(srcId)) {
            // deviceId must be non-null, since equals is called on it.
            if (deviceId.equals(currentDevice.getSrcId())) {
                getActivity().finish();
            }
        } else {
            if (deviceId.equals(currentDevice.getSrcId())) {
                Dialog dlg = MessageUtils.builder(getActivity()).setMessage(String.format(Locale.getDefault(), getString(R.string.message_device_deleted), cmd)).setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getOnlineDevices().size() == 0) {
                            getActivity().finish();
                        } else {
                            // The device is selected first, and the list is rebuilt after it so
                            // the label shows the first name again.
                            selectDevice(0);
                            refreshDeviceList(true);
                        }

                        dialog.dismiss();
                    }
                }).create();

                dlg.setCancelable(false);
                dlg.show();
            } else {
                // A change for another device only rebuilds the popup and keeps the current label.
                refreshDeviceList(false);
            }
        }
    }

    /**
     * Keeps, in device manager order, the devices that are neither private shares nor channel
     * devices, using the same filter as getDeviceNames so popup positions line up with this list.
     */
    public List<CameraDevice> getOnlineDevices() {
        List<CameraDevice> cameraDevices = DeviceManager.getInstance().getDeviceList();
        List<CameraDevice> devices = new ArrayList<CameraDevice>();

        for (CameraDevice camera : cameraDevices) {
            if (!camera.isPrivateShare() && !camera.isChannelDevice()) {
                devices.add(camera);
            }
        }

        return devices;
    }

    /**
     * Applies the same filter as getOnlineDevices and returns the names, which become the popup
     * entries.
     */
    public List<String> getDeviceNames() {
        List<CameraDevice> cameraDevices = DeviceManager.getInstance().getDeviceList();
        List<String> devices = new ArrayList<String>();

        for (CameraDevice camera : cameraDevices) {
            if (!camera.isPrivateShare() && !camera.isChannelDevice()) {
                devices.add(camera.getName());
            }
        }

        return devices;
    }

    /**
     * Timestamps are enabled only when a device is selected, supports time OSD and has the feature
     * switched on.
     */
    @Override
    protected boolean isOsdEnabled() {
        return currentDevice != null && currentDevice.isSupportTimeOSD() && currentDevice.getTimeOSDFeature();
    }
}
