/*
 * Sends flow-step events to the analytics service. Each event is named by the enum constant and
 * carries the step name as its "step" parameter; a device step also carries the device id and a
 * note. Every call builds a fresh map and reports through the application context, so no caller
 * context is needed.
 */
package com.arcsoft.privarex.stats;

import com.arcsoft.privarex.IPCamApplication;
import com.privarex.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks the steps of a flow: Step1 is reported when the flow starts (before a request), Step2 when
 * it ends (in the callback). Each step is one event named after the flow, with the step as
 * parameter. track, record and report are other names the callers use for recordStep.
 */
public class TimelineAnalytics {

    /**
     * Constant names are sent as the event names, so renaming a constant changes the reported
     * event.
     */
    public enum TimelineEventType {
        GetCameraList,
        LivePreview,
        UpdateCameraThumbnail,
        GetFirstThumbnail,
        GetTimeLine,
        Register,
        ForgetPassword,
        ChangePassword,
        P2pLogout
    }

    public enum TimelineStep {
        Step1,
        Step2
    }

    public static void recordStep(TimelineEventType type, TimelineStep step) {
        Map<String, String> params = new HashMap<String, String>();
        // For example, GetTimeLine with Step2 is reported as event "GetTimeLine" with
        // {step=Step2}.
        params.put("step", step.name());
        Analytics.getInstance().trackEvent(IPCamApplication.getAppContext(), type.name(), params);
    }

    /**
     * The same step event for one device, with its id and a note.
     */
    public static void recordDeviceStep(String srcId, TimelineEventType type, TimelineStep step, String message) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("step", step.name());
        params.put("srcId", srcId);
        // srcId and message are put as given, null included, since HashMap accepts null values.
        params.put("message", message);
        Analytics.getInstance().trackEvent(IPCamApplication.getAppContext(), type.name(), params);
    }

    public static void track(TimelineEventType type, TimelineStep step) {
        recordStep(type, step);
    }

    public static void record(TimelineEventType type, TimelineStep step) {
        recordStep(type, step);
    }

    public static void report(TimelineEventType type, TimelineStep step) {
        recordStep(type, step);
    }
}
