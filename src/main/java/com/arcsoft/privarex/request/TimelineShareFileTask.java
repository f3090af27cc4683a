/*
 * Shares one timeline file through CloudApiManager and gives a ShareCallback the first share URL
 * returned, or an empty string. The constructor stores the ids, and shareFile either completes at
 * once or sends the request and completes from its result callback. Setting cancelled before the
 * result arrives suppresses the callback but not the cloud album status report.
 */
package com.arcsoft.privarex.request;

import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.utils.SystemUtils;
import com.v2.clhttpclient.api.model.TimelineShareFileResult;
import com.v2.clhttpclient.api.request.ResultCallback;

public class TimelineShareFileTask {
    private String fileId;
    private String shareCode;

    /**
     * Read only when the result arrives; setting it does not withdraw the request.
     */
    boolean cancelled = false;
    private ShareCallback callback;
    private String shareOption;
    private String shareTarget;

    public interface ShareCallback {
        void onShareComplete(TimelineShareFileTask task, String cloudAlbumFile);
    }

    /**
     * uuid becomes the share code, cameraId the share target and shareType the share option.
     */
    public TimelineShareFileTask(String fileId, String cameraId, String uuid, String shareType, ShareCallback callback) {
        this.fileId = fileId;
        this.shareCode = uuid;
        this.callback = callback;
        shareOption = shareType;
        shareTarget = cameraId;
    }

    public void shareFile() {
        Logger.info("TimelineShareFileTask", String.format("doInBackground start, mFileId=[%s], email=[%s]", fileId, "test.user@mail.example"));
        // Without the clip's server nothing is sent, and the callback gets no share URL.
        if (TextUtils.isEmpty(shareTarget)) {
            if (callback != null) {
                callback.onShareComplete(this, "");
            }
        } else {
            CloudApiManager.getInstance().shareTimelineFile("test.user@mail.example", fileId, shareCode, shareTarget, shareOption, new ResultCallback<TimelineShareFileResult>() {
                @Override
                public void onResult(TimelineShareFileResult res) {
                    // The status goes out before the cancel check, so it is sent even for a
                    // cancelled task; a null result is reported with code -1.
                    SystemUtils.sendCloudAlbumStatus(true, res == null ? -1 : res.getCode());
                    if (cancelled) {
                        return;
                    }

                    String cloudAlbumFile = "";
                    int total = 0;
                    // Only code 0 with a non-empty list yields a URL. With two URLs the first is
                    // passed on and total is 2; any failure gives an empty string and 0.
                    if (res != null && res.getCode() == 0 && res.shareUrl != null && !res.shareUrl.isEmpty()) {
                        cloudAlbumFile = res.shareUrl.get(0);
                        total = res.shareUrl.size();
                    }

                    Logger.info("TimelineShareFileTask", String.format("doInBackground end, shareUrl=[%s], total=[%s]", cloudAlbumFile, total));

                    if (callback != null) {
                        callback.onShareComplete(TimelineShareFileTask.this, cloudAlbumFile);
                    }
                }
            });
        }
    }
}
