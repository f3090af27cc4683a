package com.v2.settings.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A device's settings document as the cloud keeps it (profile/general/...). SettingPresenter reads
 * a few values from it and hands the whole document, written back to XML, to the settings page.
 */
@Root(name = "profile", strict = false)
public class Profile extends BaseProfile {

    @Element(required = false)
    private General general;

    public General getGeneral() {
        return general;
    }

    /**
     * The settings under profile/general, each an optional element named as in the setting paths
     * SettingSaver writes; only the ones the app reads have getters, the rest are kept so that
     * the document the settings page gets is complete.
     */
    @Root(name = "general", strict = false)
    public static class General {
        @Element(required = false)
        private Title title;
        @Element(required = false)
        private MotionDetection motionDetection;
        @Element(required = false)
        private MotionSensitivity motionSensitivity;
        @Element(required = false)
        private TimeZone timeZone;
        @Element(required = false)
        private StatusLight statusLight;
        @Element(required = false)
        private NightVision nightVision;
        @Element(required = false)
        private CameraImageRotate cameraImageRotate;
        @Element(required = false)
        private SoundDetection soundDetection;
        @Element(required = false)
        private SoundSensitivity soundSensitivity;
        @Element(name = "HDVideo", required = false)
        private HDVideo hdVideo;
        @Element(required = false)
        private AntiFlicker antiFlicker;
        @Element(required = false)
        private VolumeMute volumeMute;
        @Element(required = false)
        private LightIntensity lightIntensity;
        @Element(required = false)
        private FaceDetection faceDetection;
        @Element(required = false)
        private NotificationInterval notificationInterval;
        @Element(required = false)
        private OpticalZoom opticalZoom;
        @Element(required = false)
        private LightControl light;
        @Element(required = false)
        private AcoustoOptic acoustoOptic;
        @Element(required = false)
        private AutoTracking autoTracking;
        @Element(required = false)
        private PeopleDetectionNotify peopleDetectionNotify;
        @Element(required = false)
        private VideoQuality videoQuality;
        @Element(required = false)
        private CloudRecord cloudRecord;
        @Element(required = false)
        private AlarmBuzz alarmBuzz;
        @Element(required = false)
        private Status status;
        @Element(required = false)
        private EmailNotification emailNotification;
        @Element(required = false)
        private PhoneNotification phoneNotification;
        @Element(required = false)
        private CameraFocus cameraFocus;
        @Element(required = false)
        private FisheyeInstallPos fisheyeInstallPos;
        @Element(required = false)
        private ViewTimeline viewTimeline;
        @Element(required = false)
        private AlarmLight alarmLight;
        @Element(required = false)
        private IccidSIM iccidSIM;
        @Element(required = false)
        private Alerts alerts;
        @Element(required = false)
        private CruisePoint cruisePoint;
        @Element(required = false)
        private FaceRecognitionArgs faceRecognitionArgs;
        @Element(required = false)
        private MotionRegions motionRegions;
        @Element(required = false)
        private PersonRegion personRegion;
        @Element(required = false)
        private PersonSchedules personSchedules;
        @Element(required = false)
        private ScheduleCloudRecord scheduleCloudRecord;
        @Element(required = false)
        private ScheduleMute scheduleMute;

        public Title getTitle() {
            return title;
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }

        public HDVideo getHdVideo() {
            return hdVideo;
        }

        public Status getStatus() {
            return status;
        }

        public FisheyeInstallPos getFisheyeInstallPos() {
            return fisheyeInstallPos;
        }

        public ViewTimeline getViewTimeline() {
            return viewTimeline;
        }
    }
}
