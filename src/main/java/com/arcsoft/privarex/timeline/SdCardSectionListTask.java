/*
 * Loads the timeline sections recorded on a camera's SD card in the background, one page per
 * setTimeline call on the relay client. Each page is wrapped as TimelineSection objects and
 * published to the callback as progress. The next request ends at the start time of the last
 * section received, and paging goes on while the reply reports more and the callback asks for
 * more. The Boolean result is true when paging ends normally and false on an error, on
 * cancellation or when there is no callback. onPostExecute passes that result to onFinished unless
 * the task was cancelled.
 */
package com.arcsoft.privarex.timeline;

import android.content.Context;

import com.arcsoft.fullrelayjni.TimelineDef;
import com.privarex.task.BackgroundTask;
import com.v2.clsdk.CameraInfoAdapter;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.model.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class SdCardSectionListTask extends BackgroundTask<Void, List<TimelineSection>, Boolean> {
    private Context context = null;
    private CameraInfoAdapter relayClient = null;
    private CameraInfo camera = null;
    /**
     * Request parameters built once in the constructor; doInBackground later rewrites its end and
     * last-time fields as the paging cursor.
     */
    private TimelineDef.InTimeLineParam timelineParam = null;
    private SectionCallback callback = null;
    private String tag;

    public SdCardSectionListTask(Context context, CameraInfoAdapter relayClient, CameraInfo camera, long startTime, long endTime,
                                 int pageSize, long channelId, SectionCallback callback, String tag) {
        this.context = context;
        this.relayClient = relayClient;
        this.camera = camera;
        this.callback = callback;

        timelineParam = new TimelineDef.InTimeLineParam();
        timelineParam.szDeviveID = camera.getSrcId();
        timelineParam.llStartTime = startTime;
        timelineParam.llEndTime = endTime;
        timelineParam.ulChannelID = channelId;

        // A non-positive page size falls back to 500 sections per request, so pageSize 0 or -1
        // both ask for 500.
        if (pageSize > 0) {
            timelineParam.llPageSize = pageSize;
        } else {
            timelineParam.llPageSize = 500;
        }
        this.tag = tag;
    }

    @Override
    protected void onPreExecute() {
        ClSdkLog.logDebug("GetSDCardSectionListTask", String.format("onPreExecute, srcId=[%s]", camera.getSrcId()));
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        ClSdkLog.logDebug("GetSDCardSectionListTask", String.format("doInBackground start, srcId=[%s], startTime=[%s], endTime=[%s]", camera.getSrcId(), timelineParam.llStartTime, timelineParam.llEndTime));

        // Without a callback no page could be delivered, so the task ends at once with false.
        if (callback == null) {
            ClSdkLog.logDebug("GetSDCardSectionListTask", "No callback to receive data.");
            return false;
        }

        // param is the same object as timelineParam, so the loop's changes to llEndTime stay in
        // the field after each request.
        final TimelineDef.InTimeLineParam param = timelineParam;
        // The cursor starts at the requested end time; the first request therefore covers the
        // original startTime to endTime range.
        long lastSectionId = timelineParam.llEndTime;

        while (!isCancelled()) {
            ClSdkLog.logDebug("GetSDCardSectionListTask", String.format("LastSectionId=[%s]", lastSectionId));
            // Both the last-time marker and the end time move to the cursor, which narrows each
            // later request to sections ending no later than it.
            param.llLastTime = lastSectionId;
            param.llEndTime = lastSectionId;

            TimelineDef.OutTimeLineParam result = new TimelineDef.OutTimeLineParam();
            int retCode = relayClient.setTimeline(param, result);

            // A cancellation during the call or a nonzero return code stops paging and the method
            // returns false.
            if (isCancelled() == false && retCode == 0) {
                List<TimelineSection> sections = new ArrayList<>();
                // A missing section array counts as an empty page, and an empty list is still
                // published.
                int length = (result.sectionInfo == null) ? 0 : result.sectionInfo.length;
                for (int i = 0; i < length; i++) {
                    sections.add(new TimelineSection(result.sectionInfo[i], param.ulChannelID, result.szDownloadServer));
                }
                publishProgress(sections);
                logResponse(result);

                if (result.bHasMore && callback.shouldLoadMore()) {
                    // An empty page that still reports more would leave the cursor unchanged and
                    // repeat the same request forever, so paging ends here as a success.
                    if (result.sectionInfo == null || result.sectionInfo.length == 0) {
                        return true;
                    }
                    // For example, if the last section of a page starts at 1000, the next request
                    // uses 1000 as both its end time and last time.
                    lastSectionId = result.sectionInfo[result.sectionInfo.length - 1].llStartTime;
                } else {
                    return true;
                }
            } else {
                break;
            }
        }

        ClSdkLog.logDebug("GetSDCardSectionListTask", String.format("doInBackground end, srcId=[%s]", camera.getSrcId()));

        return false;
    }

    /**
     * Each publishProgress call passes exactly one list, so only the first element is handed on.
     */
    @Override
    protected void onProgressUpdate(List... progress) {
        deliverSections(progress);
    }

    protected void deliverSections(List... progress) {
        callback.onSectionsLoaded(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ClSdkLog.logDebug("GetSDCardSectionListTask", String.format("onPostExecute, srcId=[%s]", camera.getSrcId()));

        // A cancelled task never reports onFinished.
        if (isCancelled()) {
            ClSdkLog.logDebug("GetSDCardSectionListTask", String.format("onPostExecute, task is cancelled, srcId=[%s]", camera.getSrcId()));
        } else {
            if (callback != null) {
                callback.onFinished(result);
            }
        }
    }

    @Override
    protected void onCancelled() {
        ClSdkLog.logDebug("GetSDCardSectionListTask", String.format("onCancelled, srcId=[%s]", camera.getSrcId()));
        // Dropping the callback keeps any later results of this task from reaching it.
        callback = null;
    }

    /**
     * Writes one debug line summarizing a reply; a null reply logs nothing, and the section count
     * is left out when the array is null.
     */
    private void logResponse(TimelineDef.OutTimeLineParam result) {

        if (result != null) {
            StringBuilder sbLog = new StringBuilder();
            sbLog.append("GetTimelineSectionResult: ");
            sbLog.append(String.format("DeviceId=[%s], Start=[%s], End=[%s], Size=[%s], More=[%s]; ", result.szDeviveID,
                    result.llStartTime, result.llEndTime, result.llPageSize, result.bHasMore));
            if (result.sectionInfo != null) {
                sbLog.append(String.format("SectionInfoSize=[%s]; ", result.sectionInfo.length));
            }
            ClSdkLog.logDebug("GetSDCardSectionListTask", sbLog.toString());
        }
    }

    /**
     * shouldLoadMore is asked after each page whose reply reports more; onFinished receives the
     * Boolean returned by doInBackground.
     */
    public interface SectionCallback {
        void onSectionsLoaded(List<TimelineSection> sections);

        boolean shouldLoadMore();

        void onFinished(boolean succ);
    }
}
