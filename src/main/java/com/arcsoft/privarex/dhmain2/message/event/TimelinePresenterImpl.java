/*
 * Drives the event timeline screen. It keeps the device list and the selected device, builds the
 * filter list for that device, and asks the model for first or further pages. Load results come
 * back through the EventListener methods, which move the model's end time to the last event shown
 * and update the view. The constructor registers it with the view, the model and NetworkUtil, and
 * it reloads the first page when the network reconnects. Loads only run for a device that is set
 * and not expired; otherwise the view is told there are no events.
 */
package com.arcsoft.privarex.dhmain2.message.event;

import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.utils.TimeFormatUtils;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.timeline.request.ClipService;
import com.v2.timeline.TimelineCallback;

import java.util.ArrayList;
import java.util.List;

public class TimelinePresenterImpl implements TimelineContract.EventListener, TimelineContract.TimelinePresenter, NetworkUtil.NetworkListener{
    private TimelineContract.TimelineView view;
    private TimelineContract.TimelineModel model;
    private String sourceId;
    private String channelId;
    private CameraDevice device;
    private List<CameraDevice> devices=new ArrayList<>();
    private EventType eventType;
    private ArrayList<EventType> eventTypes =new ArrayList<>();
    private boolean sameDevice;
    ClipService cloudService = CloudApiManager.getInstance().getCloudApi();

    /**
     * sourceId and channelId pick the device that reloadDevices selects; eventType is the starting
     * filter.
     */
    public TimelinePresenterImpl(TimelineContract.TimelineView timelineView, TimelineContract.TimelineModel timelineModel, String sourceId, String channelId, EventType eventType) {
        this.view = timelineView;
        timelineView.accept(this);
        this.model = timelineModel;
        this.model.setListener(this);
        this.eventType=eventType;
        this.sourceId=sourceId;
        this.channelId=channelId;
        NetworkUtil.addListener(this);
    }

    @Override
    public void start() {
        if (view == null) {
            return;
        }
        view.clearState();
        // Having no devices takes precedence. For an expired device the view only gets the channel
        // mode, and only while the network is connected.
        if (DeviceManager.getInstance().getNonPrivateDevices().size() == 0) {
            view.showNoDevices();
        } else if (device != null && device.isExpired()) {
            if (NetworkUtil.isNetworkConnected()) {
                view.setChannelMode(device.isChannelDevice());
            }
        }
    }

    @Override
    public void setDevice(CameraDevice cameraDevice) {
        // Matching source ids, ignoring case, mean the same device. When both devices are channel
        // devices, only the channel numbers are compared: channel 1 against channel 2 is not the
        // same device, even under one source id.
        this.sameDevice=cameraDevice!=null && device!=null && cameraDevice.getSrcId().equalsIgnoreCase(device.getSrcId());
        if(cameraDevice!=null&&this.device!=null&&cameraDevice.isChannelDevice()&&this.device.isChannelDevice()){
            this.sameDevice=cameraDevice.getChannelNo().equals(this.device.getChannelNo());
        }
        this.device=cameraDevice;
        this.model.setDevice(cameraDevice);
    }

    @Override
    public void reloadDevices() {
        // The list is rebuilt in place, so a list returned earlier by getDevices sees the new
        // entries.
        if (devices == null) {
            devices = new ArrayList<>();
        } else {
            devices.clear();
        }

        CameraDevice tmpDevice;
        for (CameraDevice camera : DeviceManager.getInstance().getNonPrivateDevices()) {
            this.devices.add(camera);
            // A camera whose source id matches sourceId, ignoring case, becomes the selected
            // device. With an empty sourceId the selection is left as it is.
            if(!TextUtils.isEmpty(sourceId)&&sourceId.equalsIgnoreCase(camera.getSrcId()))
            {
                this.device=camera;
            }
            if (camera.isRelayDevice()) {
                for (int i = 0; i < camera.getRelayNumber(); i++) {
                    // A channel is offline (status 0) when the camera is expired or the channel
                    // number is above getServiceRelayNumber. With 4 relays and 2 in service,
                    // channels 1 and 2 get 1 and channels 3 and 4 get 0.
                    boolean isDVROffline = !(!camera.isExpired() && i + 1 <= camera
                            .getServiceRelayNumber());
                    // Each channel is a clone of the relay camera with its tag and model cleared,
                    // numbered from 1, and listed right after its camera.
                    tmpDevice = (CameraDevice)camera.clone();
                    tmpDevice.setDeviceTag("");
                    tmpDevice.setModel("");
                    tmpDevice.setDvrStatus(isDVROffline ? 0 : 1);
                    tmpDevice.setChannelNo(String.valueOf(i + 1));
                    tmpDevice.bindRelaySrcId(camera.getSrcId());
                    devices.add(tmpDevice);
                    // A channel given with the source id selects that channel's entry.
                    if (camera == this.device && tmpDevice.getChannelNo().equals(channelId)) {
                        this.device = tmpDevice;
                    }
                }
            }
        }
    }

    @Override
    public List<CameraDevice> getDevices() {
        return devices;
    }

    @Override
    public CameraDevice getDevice(int position) {
        // Returns null for a position at or past the end of the list.
        if (devices != null && position < devices.size()) {
            return devices.get(position);
        } else {
            return null;
        }
    }

    @Override
    public boolean isSourceEmpty() {
        return TextUtils.isEmpty(sourceId);
    }

    @Override
    public void selectDevice(CameraDevice device, boolean resetFilter) {
        // EVENT_ALL is always first, so the fallback index 0 of getEventTypeIndex points at it.
        eventTypes.clear();
        eventTypes.add(EventType.EVENT_ALL);
        // Low-power and channel devices get a fixed set of four filters. Other devices get one
        // filter for each detection they support.
        if (device.isLowPowerCam() || device.isChannelDevice()) {
            eventTypes.add(EventType.EVENT_TK_RING_CALLED);
            eventTypes.add(EventType.EVENT_TK_RING_MISSED);
            eventTypes.add(EventType.EVENT_TYPE_PIR);
            eventTypes.add(EventType.EVENT_TK_RING_LIVING);
        } else {
            if (device.isSupportMotionDetection()) {
                eventTypes.add(EventType.EVENT_MOTION);
            }
            if (device.isSupportSoundDetection()) {
                eventTypes.add(EventType.EVENT_SOUND);
            }
            if (device.isSupportPeopleDetection()) {
                eventTypes.add(EventType.EVENT_PEOPLE_DETECTION);
            }
            if (device.isSupportPIRDetection()) {
                eventTypes.add(EventType.EVENT_PIR_DETECTION);
            }
        }
        if (resetFilter) {
            eventType = EventType.EVENT_ALL;
            view.setEventType(eventType);
        }
        view.showEventTypes(eventTypes);

    }

    @Override
    public int getSelectedIndex() {
        // Finds the selected device by source id, ignoring case, and for channel devices also by
        // channel number. Returns 0 when nothing is selected or nothing matches.
        if( device!=null&&devices!=null)
        {
            int size=devices.size();
            for(int i=0;i<size;i++)
            {
                if(device.getSrcId().equalsIgnoreCase(devices.get(i).getSrcId()))
                {
                    if(!device.isChannelDevice())
                        return i;
                    else{
                        if(device.getChannelNo().equals(devices.get(i).getChannelNo()))
                            return i;
                    }
                }
            }

        }
        return 0;
    }

    @Override
    public int getEventTypeIndex() {
        int i=0;
        // Filters are compared by identity. A filter not in the current list gives 0.
        for(EventType type:eventTypes){
            if(eventType==type)
                return i;
            i++;
        }
        return 0;
    }


    @Override
    public void setEventType(EventType eventType) {
        // The view's filter is updated even when no load runs.
        this.eventType = eventType;
        if (device != null && !device.isExpired()) {
            view.showLoading2();
            model.loadEvents(0, this.eventType);
        } else {
            view.showNoEvents();
        }

        view.setEventType(eventType);
    }

    @Override
    public void seekTo(long time) {
        // The start time is set even without a device, so it applies to the next load. The
        // first-page load then recomputes the day's cap from it.
        seekTimeline(time);
        if (device == null) {
            return;
        }
        if (!device.isExpired()) {
            view.showLoading2();
            model.loadEvents(0, eventType);
        } else {
            view.showNoEvents();
        }
    }

    public void seekTimeline(long timelineStartTime) {
        model.setStartTime(timelineStartTime);
    }

    @Override
    public void downloadClip(int channel, String srcId, final long startTime, long endTime, final EventInfo event) {
        view.showLoading2();
        // The request gets the file name with .mp4, while the view gets it without the extension.
        // A null result is reported to the view as code -1.
        final String fileName = TimeFormatUtils.formatFileName(IPCamApplication.getAppContext(), startTime) + ".mp4";
        cloudService.fetchTimelineClip(channel, srcId, startTime, endTime, true, fileName, false, new TimelineCallback<TimelineClipResult>() {
            @Override
            public void onResult(TimelineClipResult result) {
                view.hideLoading2();
                if (result != null) {
                    view.showClipResult(result.getCode(), TimeFormatUtils.formatFileName(
                            IPCamApplication.getAppContext(), startTime), event);
                } else {
                    view.showClipResult(-1, TimeFormatUtils.formatFileName(IPCamApplication
                            .getAppContext(), startTime), event);
                }
            }

            @Override
            public void onRange(long startTime, long endTime) {

            }

            @Override
            public void onError(int errorCode) {
                view.hideLoading2();
                view.showClipResult(errorCode, TimeFormatUtils.formatFileName(IPCamApplication
                        .getAppContext(), startTime), event);
            }

            @Override
            public boolean shouldContinue() {
                return false;
            }
        });
    }

    @Override
    public void refreshStatus() {
        view.showLoading2();
        // Sends the events the view holds now through the model's deleteEvents. Loading is
        // hidden when the request ends, and a null result shows nothing.
        model.deleteEvents(view.getCurrentEvents(), new TimelineCallback<CloudRequestResult>() {
            @Override
            public void onResult(CloudRequestResult result) {
                view.hideLoading2();
                if (result != null) {
                    view.showCloudResult(result.getCode() == 0, result.getCode());
                }
            }

            @Override
            public void onError(int errorCode) {
                view.hideLoading2();
                view.showCloudResult(false, errorCode);
            }

            @Override
            public void onRange(long startTime, long endTime) {

            }

            @Override
            public boolean shouldContinue() {
                return true;
            }
        });
    }

    @Override
    public void refreshEvents() {
        if (device != null && !device.isExpired()) {
            // Unlike setEventType and seekTo, this shows the loading indicator after the load call
            // has been made.
            model.loadEvents(0, eventType);
            view.showLoading2();
        } else {
            view.showNoEvents();
        }
    }

    @Override
    public void loadMoreEvents() {
        if (device != null && !device.isExpired()) {
            // No loading indicator is shown for further pages. When none remain, the model posts
            // completion by itself.
            model.loadEvents(1, eventType);
        } else {
            view.showNoEvents();
        }
    }

    @Override
    public void onEventsLoaded(List<EventInfo> events) {
        // A null list is ignored, which leaves any loading indicator on screen.
        if (events == null) {
            return;
        }
        if (events.size() > 0) {
            // The next page ends just before the last event in the list, because the model stores
            // that event's start time minus one.
            model.setEndTime(events.get(events.size() - 1).getStartTime());
        }
        view.showEvents(events);
        view.hideLoading2();
    }

    @Override
    public void onMoreEventsLoaded(List<EventInfo> events) {
        if (events == null) {
            return;
        }
        if (events.size() > 0) {
            model.setEndTime(events.get(events.size() - 1).getStartTime());
        }
        view.appendEvents(events);
        view.hideLoading2();
    }

    @Override
    public void onLoadComplete() {
        // The model posts this after each page it posts, and also when a response carried no event
        // list.
        view.showNoEvents();
        view.hideLoading2();
    }

    @Override
    public void onLoadFailed() {
        view.showLoadError();
        view.hideLoading2();
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // Nothing happens on disconnect. On reconnect the view is reset, or set to channel mode
        // for an expired device, and then the first page is reloaded for a device that is usable.
        if (isConnected) {
            view.setRefreshEnabled(true);
            if (this.device != null && this.device.isExpired()) {
                view.setChannelMode(this.device.isChannelDevice());
            } else {
                view.clearState();
            }
            if (this.device != null && !device.isExpired()) {
                view.showLoading2();
                this.model.loadEvents(0, this.eventType);
            } else {
                view.showNoEvents();
            }
        }
    }
}
