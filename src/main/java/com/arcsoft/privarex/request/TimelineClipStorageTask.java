/*
 * Queries the clip storage of one device through the ClipService taken from CloudApiManager and
 * hands the result, together with the task itself, to a ClipStorageCallback.
 */
package com.arcsoft.privarex.request;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.timeline.request.ClipService;

public class TimelineClipStorageTask {
    private String deviceId;
    /**
     * The service is looked up once, when the task object is created.
     */
    private ClipService clipStorageApi = CloudApiManager.getInstance().getCloudApi();
    private ClipStorageCallback callback;

    public interface ClipStorageCallback {
        void onResult(TimelineClipStorageTask task, ClipStorageResult result);
    }

    public TimelineClipStorageTask(String deviceId, ClipStorageCallback callback) {
        this.deviceId = deviceId;
        this.callback = callback;
    }

    public void requestClipStorage() {
        clipStorageApi.fetchClipStorage(deviceId, new ResultCallback<ClipStorageResult>() {
            @Override
            public void onResult(ClipStorageResult clipStorageResult) {
                // With a null result the callback is never called, so the caller gets no signal at
                // all.
                if (callback != null && clipStorageResult != null) {
                    Logger.info("TimelineShareFileTask",
                            "timelineClipStorage mDeviceId=" + deviceId + ", result=" + clipStorageResult.getCode());
                    // The task is passed along so one callback can tell apart several requests.
                    callback.onResult(TimelineClipStorageTask.this, clipStorageResult);
                }
            }
        });
    }
}
