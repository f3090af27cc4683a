/*
 * Saves one device setting to the cloud. saveSetting normalizes the channel, then asks
 * buildSettingRequest to turn the numeric attribute id and raw value into a settings path and a
 * typed request bean. It passes both, with the app's storage path, to
 * CloudApiManager.updateDeviceSetting, whose callback reports the outcome. The Java type the value
 * must have depends on the attribute id, because most cases cast it directly. Attribute ids
 * without a mapping still reach updateDeviceSetting, with a null path and parameter.
 */
package com.arcsoft.privarex.doorbell;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.camera.app.stream.StreamUrls;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.settings.bean.AcoustoOptic;
import com.v2.settings.bean.AlarmBuzz;
import com.v2.settings.bean.AntiFlicker;
import com.v2.settings.bean.AutoTracking;
import com.v2.settings.bean.CameraFocus;
import com.v2.settings.bean.CameraImageRotate;
import com.v2.settings.bean.CloudRecord;
import com.v2.settings.bean.EmailNotification;
import com.v2.settings.bean.FaceDetection;
import com.v2.settings.bean.FisheyeInstallPos;
import com.v2.settings.bean.HDVideo;
import com.v2.settings.bean.LightControl;
import com.v2.settings.bean.LightIntensity;
import com.v2.settings.bean.MotionDetection;
import com.v2.settings.bean.MotionSensitivity;
import com.v2.settings.bean.NightVision;
import com.v2.settings.bean.NotificationInterval;
import com.v2.settings.bean.OpticalZoom;
import com.v2.settings.bean.PeopleDetectionNotify;
import com.v2.settings.bean.PhoneNotification;
import com.v2.settings.bean.SoundDetection;
import com.v2.settings.bean.SoundSensitivity;
import com.v2.settings.bean.Status;
import com.v2.settings.bean.StatusLight;
import com.v2.settings.bean.TimeZone;
import com.v2.settings.bean.Title;
import com.v2.settings.bean.VideoQuality;
import com.v2.settings.bean.VolumeMute;

public class SettingSaver {
    /**
     * No validation happens here; a value of the wrong type for its attribute throws
     * ClassCastException from the builder before any request is sent.
     */
    public static void saveSetting(String deviceId, int channel, int device_attrid, Object value, final ResultCallback<EsdRequestResult> callback) {
        // Channel 0 becomes -1, e.g. saving on channel 0 sends -1 while channel 2 is sent as 2;
        // other values pass through.
        channel = channel == 0 ? -1 : channel;

        // Element 0 is the path string and element 1 the request parameter; either may be null.
        Object[] array = buildSettingRequest(device_attrid, value);
        String path = (String)array[0];
        Object param = array[1];

        // The callback is handed straight through; this class neither waits for nor inspects the
        // result.
        CloudApiManager.getInstance().updateDeviceSetting(deviceId, StreamUrls.getStoragePath(IPCamApplication.getAppContext()), channel, path, param, callback);

    }

    /**
     * Returns a new two-element array of path and parameter; the path stays null both for ids that
     * explicitly clear it and for ids not listed.
     */
    private static Object[] buildSettingRequest(int device_attrid, Object value) {
        String path = null;
        Object param = null;

        // Ids are not contiguous and include 1815 and two negative values, so a new attribute
        // needs its own case here or it falls to the logging default.
        switch (device_attrid) {
            case 1:  //title
                path = "profile/general/title";
                Title title = new Title();
                // Casting null to String succeeds, so a null value reaches the bean unchanged,
                // unlike the Boolean and Integer cases.
                title.setValue((String) value);
                param = title;
                break;
            case 2:  //motion detection
                path = "profile/general/motionDetection";
                MotionDetection motionDetection = new MotionDetection();
                // Boolean casts need a Boolean value; true maps to "On", false to "Off", and a
                // null value throws NullPointerException on unboxing.
                motionDetection.setValue((Boolean) value ? "On" : "Off");
                param = motionDetection;
                break;

            // attributes without a settings request
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 20:
            case 22:
            case 24:
            case 25:
                // These ids, like 27 and 31 to 34 below, return a null path and parameter without
                // the log line of the default case.
                path = null;
                param = null;
                break;
            case 15:            //motion sensitivity
                path = "profile/general/motionSensitivity";
                MotionSensitivity motionSensitivity = new MotionSensitivity();
                // Integer casts accept only an Integer; a Long, a String or a null value throws.
                motionSensitivity.setValue((Integer) value);
                param = motionSensitivity;
                break;
            case 17:
                // Only the path is set for this id; the parameter stays null.
                path = "profile/general/wifiNetWork";
                break;
            case 18:            //TimeZone
                path = "profile/general/timeZone";

                TimeZone timeZone = new TimeZone();
                timeZone.setValue((String) value);
                param = timeZone;
                break;
            case 19:            //status light
                path = "profile/general/statusLight";

                StatusLight statusLight = new StatusLight();
                statusLight.setValue((Boolean) value ? "On" : "Off");
                param = statusLight;
                break;
            case 21:            //night vision
                path = "profile/general/nightVision";

                NightVision nightVision = new NightVision();
                nightVision.setValue((String) value);
                param = nightVision;
                break;
            case 23:            //camera image rotate
                path = "profile/general/cameraImageRotate";

                CameraImageRotate cameraImageRotate = new CameraImageRotate();
                // Rotation and the other Integer settings are sent as the raw number, with no
                // range check here.
                cameraImageRotate.setValue((Integer) value);
                param = cameraImageRotate;
                break;
            case 28:            //sound detect
                path = "profile/general/soundDetection";

                SoundDetection soundDetection = new SoundDetection();
                soundDetection.setValue((Boolean) value ? "On" : "Off");
                param = soundDetection;
                break;
            case 29:            //sound sensitivity
                path = "profile/general/soundSensitivity";

                SoundSensitivity soundSensitivity = new SoundSensitivity();
                soundSensitivity.setValue((Integer) value);
                param = soundSensitivity;
                break;
            case 30:            //HD video
                path = "profile/general/HDVideo";

                HDVideo hdVideo = new HDVideo();
                // Any nonzero integer turns HD video on, e.g. 1 or 2 gives "On" and 0 gives "Off".
                hdVideo.setValue((Integer) value == 0 ? "Off" : "On");
                param = hdVideo;
                break;
            case 27:
                path = null;
                param = null;
                break;
            case 31:
            case 32:
            case 33:
            case 34:
                path = null;
                param = null;
                break;
            case 36:
                path = "profile/general/antiFlicker";

                AntiFlicker antiFlicker = new AntiFlicker();
                // Parsing the string form accepts both an Integer and a numeric String such as
                // "50"; a non-numeric value throws NumberFormatException.
                antiFlicker.setValue(Integer.parseInt(String.valueOf(value)));
                param = antiFlicker;
                break;
            case 37:            //Mute :D
                path = "profile/general/volumeMute";

                VolumeMute volumeMute = new VolumeMute();
                volumeMute.setValue((String) value);
                param = volumeMute;
                break;
            case 38:            //light intensity
                path = "profile/general/lightIntensity";

                LightIntensity lightIntensity = new LightIntensity();
                lightIntensity.setValue((Integer) value);
                param = lightIntensity;
                break;
            case 66:            //face detection
                path = "profile/general/faceDetection";

                FaceDetection faceDetection = new FaceDetection();
                faceDetection.setValue((Boolean) value ? "On" : "Off");
                param = faceDetection;
                break;
            case 67:            //notification interval
                path = "profile/general/notificationInterval";

                NotificationInterval notificationInterval = new NotificationInterval();
                notificationInterval.setValue((Integer) value);
                param = notificationInterval;
                break;
            case 68:            //magic zoom
                path = "profile/general/magicZoom";
                // Ids 68, 96 and 97 pass the caller's object through unchanged, so the caller
                // supplies the finished request parameter.
                param = value;
                break;
            case 96:            //Device Lens PTZ
                path = "profile/general/deviceLensPTZ";
                param = value;
                break;
            case 97:            //SD Card
                path = "profile/general/sdCard";
                param = value;
                break;
            case 98:            //optical zoom
                path = "profile/general/opticalZoom";

                OpticalZoom opticalZoom = new OpticalZoom();
                opticalZoom.setValue((Integer) value);
                param = opticalZoom;
                break;
            case 99:            //light
                path = "profile/general/light";

                LightControl lightControl = new LightControl();
                // String.valueOf accepts a value of any type here, e.g. Integer 2 becomes "2", and
                // a null value becomes the text "null".
                lightControl.setValue(String.valueOf(value));
                param = lightControl;
                break;
            case 100:            //acousto optic
                path = "profile/general/acoustoOptic";

                AcoustoOptic acoustoOptic = new AcoustoOptic();
                acoustoOptic.setValue(String.valueOf(value));
                param = acoustoOptic;
                break;
            case 101:            //auto tracking
                path = "profile/general/autoTracking";

                AutoTracking autoTracking = new AutoTracking();
                // Auto tracking, people detection notify, night vision, time zone and volume mute
                // take the caller's String as is, with no mapping to "On" or "Off".
                autoTracking.setValue((String) value);
                param = autoTracking;
                break;
            case 102:            //people detection notify
                path = "profile/general/peopleDetectionNotify";

                PeopleDetectionNotify peopleDetectionNotify = new PeopleDetectionNotify();
                peopleDetectionNotify.setValue((String) value);
                param = peopleDetectionNotify;
                break;
            case 57:            //video quality
                path = "profile/general/videoQuality";

                VideoQuality videoQuality = new VideoQuality();
                videoQuality.setValue(String.valueOf(value));
                param = videoQuality;
                break;
            case 64:            //Cloud Storage
                path = "profile/general/cloudRecord";
                CloudRecord cloudRecord = new CloudRecord();
                // Matching ignores case, so "on" or "ON" gives "On" while anything else, including
                // null or "yes", gives "Off".
                cloudRecord.setValue("On".equalsIgnoreCase(String.valueOf(value)) ? "On" : "Off");
                param = cloudRecord;
                break;
            case 89:            //alarm buzz
                path = "profile/general/alarmBuzz";

                AlarmBuzz alarmBuzz = new AlarmBuzz();
                alarmBuzz.setStatus((String) value);
                // The buzz duration is fixed at 30 whatever the caller passes; value only sets the
                // status string.
                alarmBuzz.setBuzzTime(30);
                param = alarmBuzz;
                break;
            case 1815:
                path = "profile/general/status";

                Status status = new Status();
                status.setValue(String.valueOf(value));
                param = status;
                break;
            // Negative ids are matched like any other; email needs a Boolean value and the phone
            // alert below a String.
            case -4094://Email
                path = "profile/general/emailNotification";

                EmailNotification emailNotification = new EmailNotification();
                emailNotification.setValue((Boolean) value ? "On" : "Off");
                param = emailNotification;
                break;
            case -4095://alert
                path = "profile/general/phoneNotification";

                PhoneNotification phoneNotification = new PhoneNotification();
                phoneNotification.setValue((String) value);
                param = phoneNotification;
                break;
            case 166:
                path = "profile/general/cameraFocus";
                CameraFocus cameraFocus = new CameraFocus();
                cameraFocus.setValue((Integer) value);
                param = cameraFocus;
                break;
            case 167:
                path = "profile/general/fisheyeInstallPos";
                FisheyeInstallPos fisheyeInstallPos = new FisheyeInstallPos();
                fisheyeInstallPos.setValue((Integer) value);
                param = fisheyeInstallPos;
                break;
            default:
                // Logged under the tag SaveSettingTask; no exception is raised for an unknown id.
                Logger.info("SaveSettingTask", String.format("Have not parse params for request: %s", device_attrid));
                break;
        }
        return new Object[]{path, param};
    }
}
