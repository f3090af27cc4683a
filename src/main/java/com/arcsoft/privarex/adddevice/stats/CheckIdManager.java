/*
 * Fetches a check id from the cloud for the current account and a time-zone description, and
 * caches it in a single shared instance. requestCheckId builds the offset string, records a start
 * event with SetupEventReporter, stores the listener and sends the request. responseCallback
 * caches the id on success and retries on failure while retries remain. Once retries run out, it
 * hands the listener the previously cached id. getCheckId2 gives the cache to SetupEventReporter,
 * and reset restores the retry budget and fetches again without a listener.
 */
package com.arcsoft.privarex.adddevice.stats;

import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.utils.TimeZoneUtils;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.core.ClSdkLog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CheckIdManager
{
    private static CheckIdManager instance;
    /**
     * Retries left. Failed responses use them up and only reset restores them. Starting at 1
     * allows at most two requests per budget: the first request, then one retry.
     */
    private int retryCount = 1;
    /**
     * Last successful id. It survives failed requests, so a failed fetch can still report the
     * earlier value, or null if none ever succeeded.
     */
    private String checkId;
    /**
     * Only one listener is kept; each requestCheckId call replaces it, and retries pass it along.
     */
    private CheckIdListener listener;

    public static CheckIdManager getInstance()
    {
        // Created on first use; every later call returns the same instance.
        if (instance == null)
        {
            synchronized (CheckIdManager.class)
            {
                if (instance == null)
                {
                    instance = new CheckIdManager();
                }
            }
        }
        return instance;
    }

    public void requestCheckId(CheckIdListener listener)
    {
        TimeZone timeZone =
                TimeZoneUtils.getMatchingTimeZone(IPCamApplication.getAppContext());
        ClSdkLog.logInfo("CheckIdManager", "asyncTimeZone:" + timeZone);
        // With no matching time zone the method returns early: no start event, no request, and the
        // listener is never called.
        if (timeZone == null)
            return;

        // 是否在DST期间
        boolean isInDaylightTime = timeZone.inDaylightTime(new Date());
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(new Date());
        startCalendar.setTimeZone(timeZone);
        // 获取实际DST值
        int timeZoneDST = 0;
        // The DST offset is read only during daylight time; otherwise timeZoneDST stays 0.
        if (isInDaylightTime)
        {
            timeZoneDST = startCalendar.get(Calendar.DST_OFFSET);
        }
        // 当前真实的时区偏移
        long nowTimeZoneOffset = timeZone.getOffset(Calendar.getInstance().getTimeInMillis()) - timeZoneDST;
        // The string is the zone id, the formatted GMT offset, then "offset" and the standard
        // offset in seconds; for the example above the number is 3600.
        String offset = timeZone.getID() + " " + TimeZoneUtils.formatGmtOffset(timeZone) + " offset " + nowTimeZoneOffset / 1000;
        ClSdkLog.logInfo("CheckIdManager", "asyncTimeZone:" + offset);
        SetupEventReporter.getInstance().reportCheckIdStart();
        // Stored before the request so the response reaches this caller.
        this.listener = listener;
        CloudApiManager.getInstance().getCheckId(CloudManager.getInstance().getAccount(),
                                                 "tosee.tocoding.com.en", offset, responseCallback);
    }

    public void reset()
    {
        ClSdkLog.logInfo("CheckIdManager", "CheckIdManager init");
        retryCount = 1;
        // A null listener means the result is only cached, for getCheckId2.
        requestCheckId(null);
    }

    public String getCheckId2()
    {
        // Never returns null: "" until a fetch has succeeded.
        if (!TextUtils.isEmpty(checkId))
        {
            return checkId;
        }
        return "";
    }

    ResultCallback<GetCheckIdResultInfo> responseCallback = new ResultCallback<GetCheckIdResultInfo>()
    {
        @Override
        public void onResult(GetCheckIdResultInfo result)
        {
            // Success needs a non-null result, non-null data and a non-empty id.
            if (result != null && result.getData() != null && !TextUtils.isEmpty(result.getData().getCheckId()))
            {
                checkId = result.getData().getCheckId();
                ClSdkLog.logInfo("CheckIdManager", "onResponse:" + checkId);
                SetupEventReporter.getInstance().reportCheckIdFinish(checkId);
                if (listener != null)
                {
                    listener.onCheckId(checkId);
                }
            }
            else
            {
                if (retryCount > 0)
                {
                    retryCount--;
                    // A null result skips the finish event. A non-null failed result still reports
                    // finish, with the older cached id.
                    if (result != null)
                    {
                        SetupEventReporter.getInstance().reportCheckIdFinish(checkId);
                    }
                    requestCheckId(listener);
                }
                else
                {
                    // With retries used up, the listener receives the earlier cached id, which may
                    // be null.
                    if (listener != null)
                    {
                        listener.onCheckId(checkId);
                    }
                }
            }
        }
    };

    public interface CheckIdListener
    {
        void onCheckId(String checkId);
    }
}
