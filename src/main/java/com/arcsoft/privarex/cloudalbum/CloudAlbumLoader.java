/*
 * Fetches a device's cloud clip list and turns it into album items. loadGroup stores the
 * downloader, listener and group id, then calls fetchFileList. Each result is reported to a
 * logging event and appended to a shared list, and onRange starts the background task with
 * everything gathered so far. doInBackground sorts the clips newest first, rebuilds the cloud map
 * of AlbumCache and returns a list with a header before each calendar day. onPostExecute hands
 * that list to the listener. loadGroup must run first, because buildAlbumItems reads the
 * downloader for every clip.
 */
package com.arcsoft.privarex.cloudalbum;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.cloudalbum.model.CloudClip;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;
import com.arcsoft.privarex.download.DownloadManager;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPCloudAlbumMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.utils.DurationFormatter;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.task.BackgroundTask;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.GetClipFileList;
import com.v2.clhttpclient.api.model.GetClipFileListResult;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.timeline.TimelineCallback;
import com.v2.timeline.request.ClipService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudAlbumLoader extends BackgroundTask<List<GetClipFileList.ClipFileInfo>, Void, List<CloudClipInfo>> {


    /**
     * Receives the built item list from onPostExecute. LocalAlbumLoader uses it as well.
     */
    public interface AlbumLoadListener {
        void onAlbumLoaded(List<CloudClipInfo> clips);
    }

    private AlbumLoadListener listener;
    private String groupId;
    /**
     * Turns a clip time into the day key used as owner id, so clips from the same calendar day in
     * the default time zone share one header and one cache group.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public ClipService api;

    public CloudAlbumLoader(ClipService api) {
        this.api = api;
    }


    private DownloadManager downloader;

    /**
     * Appends the file path, client id, the current token and the file id to the clip's base URL.
     * The download form adds a version parameter taken from fileSize; the thumbnail form leaves it
     * out. A null item gives an empty string. The token is read at build time, so a built URL
     * keeps the token that was current then.
     */
    public static String buildUrl(CloudClip item, boolean download) {
        if (item == null) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        buf.append(item.getDownUrl())
                .append("/core/v1/file/")
                .append(download ? "download" : "thumbnail")
                .append("?")
                .append("client_id=")
                .append("YOUR_CLIENT_ID")
                .append("&token=")
                .append(CloudManager.getInstance().getToken())
                .append("&fileId=")
                .append(item.getFile_id())
                .append(download ? "&version=" + item.fileSize : "");
        return buf.toString();
    }

    @Override
    protected List<CloudClipInfo> doInBackground(List<GetClipFileList.ClipFileInfo>... params) {
        return buildAlbumItems(params[0]);
    }

    @Override
    protected void onPostExecute(List<CloudClipInfo> cloudClipInfos) {
        super.onPostExecute(cloudClipInfos);
        if (listener != null) {
            listener.onAlbumLoaded(cloudClipInfos);
        }
    }

    public void loadGroup(DownloadManager downloader, String group_id, AlbumLoadListener listener) {
        this.downloader = downloader;
        this.listener = listener;
        this.groupId = group_id;

        fetchFileList(group_id);
    }

    /**
     * Refreshes the downloader's records first, so the downloaded check further down sees current
     * state. It then sorts the input in place, newest file time first, clears the cloud map of the
     * cache and builds a header plus one CloudClip for every clip. The cache receives only the
     * file items; headers go only into the returned list.
     */
    public List<CloudClipInfo> buildAlbumItems(List<GetClipFileList.ClipFileInfo> data_list) {
        AppLog.info("DownloadService2", "setGroup");
        if (downloader != null) {
            downloader.refreshDownloaded();
        }
        Collections.sort(data_list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                GetClipFileList.ClipFileInfo info = (GetClipFileList.ClipFileInfo) o1;
                GetClipFileList.ClipFileInfo another = (GetClipFileList.ClipFileInfo) o2;
                if (info.getFile_time() > another.getFile_time()) {
                    return -1;
                } else if (info.getFile_time() < another.getFile_time()) {
                    return 1;
                }
                return 0;
            }
        });

        List<CloudClipInfo> cloudItems = new ArrayList<>();
        // The cloud map is cleared before the loop, so afterwards the cache holds exactly this
        // load's clips.
        AlbumCache.getInstance().clearCloudItems();
        int size = data_list.size();
        for (int i = 0; i < size; i++) {
            GetClipFileList.ClipFileInfo groupInfo = data_list.get(i);
            String ownerId = dateFormat.format(groupInfo.getFile_time());
            String lastOwnerId = null;
            if (i > 0) {
                lastOwnerId = dateFormat.format(data_list.get(i - 1).getFile_time());
            }
            // A header is added on the first clip and on every change of day key. Clips from days
            // X, X, Y become [header X, c1, c2, header Y, c3].
            if (i == 0 || !ownerId.equals(lastOwnerId)) {
                CloudClip group_item = new CloudClip();
                group_item.selected = true;
                group_item.ownerId = ownerId;
                group_item.setFile_id("");
                cloudItems.add(group_item);
            }
            CloudClip cloudFile = new CloudClip();
            cloudFile.ownerId = ownerId;
            // Every clip gets the group id this loader was given as its device id.
            cloudFile.deviceId = groupId;
            cloudFile.extraInfo = "ArcSoftCloud";
            cloudFile.setDownUrl(groupInfo.getDownUrl());
            cloudFile.setDuration(groupInfo.getDuration());
            cloudFile.setFile_id(groupInfo.getFile_id());
            cloudFile.setFile_name(groupInfo.getFile_name());
            cloudFile.setFile_size(groupInfo.getFile_size());
            cloudFile.setFile_time(groupInfo.getFile_time());
            cloudFile.setFile_type(groupInfo.getFile_type());
            cloudFile.setRegion(groupInfo.getRegion());
            cloudFile.subtitle = DurationFormatter.formatDuration(IPCamApplication.getAppContext(), groupInfo.getDuration());
            // fileSize is set before the URLs are built, so every download URL ends with
            // &version=1.
            cloudFile.fileSize = 1;
            // deviceName holds the thumbnail URL and coverUrl the download URL. Both read the down
            // URL and file id set above, so those setters must run first.
            cloudFile.deviceName = buildUrl(cloudFile, false);
            cloudFile.coverUrl = buildUrl(cloudFile, true);
            // encrypted records whether the downloader already has the download URL. It needs the
            // downloader that loadGroup set.
            cloudFile.encrypted = downloader.isFileDownloaded(cloudFile.coverUrl);
            cloudItems.add(cloudFile);
            AlbumCache.getInstance().addCloudItem(ownerId, cloudFile);
        }
        return cloudItems;
    }

    /**
     * data_list collects every result and is handed to execute only in onRange, so the background
     * build starts only once onRange is called.
     */
    public void fetchFileList(String group_id) {
        AppLog.info("DownloadService2", "getList");
        final List<GetClipFileList.ClipFileInfo> data_list = new ArrayList<>();
        // The event is built before the request goes out, and sendResult stamps the end time when
        // an answer arrives.
        final CLGPCloudAlbumMessage message = buildCloudMessage(group_id);
        api.fetchClipFileList(group_id, System.currentTimeMillis(), 1000, new TimelineCallback<GetClipFileListResult>() {

            @Override
            public boolean shouldContinue() {
                return true;
            }

            @Override
            public void onError(int code) {

            }

            @Override
            public void onResult(GetClipFileListResult getClipFileListResult) {
                // Each answer is reported before its data is checked, with -1 for a null result,
                // so empty answers are logged too.
                sendResult(message, getClipFileListResult == null ? -1 : getClipFileListResult.getCode());
                if (getClipFileListResult != null) {
                    GetClipFileList clipFileList = getClipFileListResult.getData();
                    // Only non-empty clip lists are appended.
                    if (clipFileList != null && clipFileList.getData_list() != null && clipFileList.getData_list().size() > 0) {
                        data_list.addAll(clipFileList.getData_list());
                    }
                }
                AppLog.info("DownloadService2", "onDataChanged");
            }

            @Override
            public void onRange(long start, long end) {
                AppLog.info("DownloadService2", "onDataComplete");
                // start and end are not used; the clips gathered so far are handed to the
                // background task.
                execute(data_list);
            }
        });
    }

    /**
     * Stores a new request id in the static requestId field and fills the event for device type 1
     * with the current time as clack time. sendResult reads that same static field, so it sends
     * with whichever id was generated last.
     */
    private CLGPCloudAlbumMessage buildCloudMessage(String deviceId) {
        CLGPCloudAlbumMessage.requestId = ProtoLogManager.generateRequestId();
        CLGPCloudAlbumMessage message = CLGPManager.getInstance().getEventMsg("70018", CLGPCloudAlbumMessage.class);
        message.setRequestID(CLGPManager.REQUEST_ID);
        message.setClackTime(System.currentTimeMillis());
        CLGPDevice device = new CLGPDevice();
        device.setDeviceId(deviceId);
        SystemUtils.updateDeviceStatus(device, deviceId);
        message.setDevice(device);
        message.setType(1);
        return message;
    }

    /**
     * Stamps the end time and status code, then sends the event under the static request id.
     */
    private void sendResult(CLGPCloudAlbumMessage message, int code) {
        message.setEndTime(System.currentTimeMillis());
        message.setStatusCode(code);
        message.send(CLGPCloudAlbumMessage.requestId);
    }


}
