/*
 * Declares the pieces of the event timeline screen and how they talk to each other. The view shows
 * event lists, filters and loading state. The presenter turns user actions into model calls. The
 * model fetches events for one camera and reports them. Results flow back from the model to the
 * presenter through EventListener, which is registered with setListener, and the presenter then
 * updates the view.
 */
package com.arcsoft.privarex.dhmain2.message.event;

import com.arcsoft.closeli.BasePresenter;
import com.arcsoft.privarex.ValueConsumer;
import com.privarex.devicecomponents.CameraDevice;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.timeline.TimelineCallback;

import java.util.ArrayList;
import java.util.List;

public interface TimelineContract {
    interface TimelineView extends ValueConsumer<TimelinePresenter> {
        void appendEvents(List<EventInfo> events);

        ArrayList<EventInfo> getCurrentEvents();

        void clearState();

        void showNoEvents();

        void showNoDevices();

        void showLoadError();

        void showLoading2();

        void showCloudResult(boolean b, int code);

        void hideLoading2();

        void showClipResult(int code, String formatFileName, EventInfo event);

        void setEventType(EventType eventType);

        void showEvents(List<EventInfo> events);

        void setChannelMode(boolean channelMode);

        void showEventTypes(ArrayList<EventType> eventTypes);

        void setRefreshEnabled(boolean enabled);
    }

    /**
     * Callbacks from the model. TimelineModelImpl posts them through a handler: on success the
     * page callback comes first and onLoadComplete follows, a response with no event list gives
     * onLoadComplete alone, and an error gives onLoadFailed.
     */
    interface EventListener {
        void onEventsLoaded(List<EventInfo> events);

        void onLoadComplete();

        void onMoreEventsLoaded(List<EventInfo> events);

        void onLoadFailed();
    }

    interface TimelinePresenter extends BasePresenter {

        void setDevice(CameraDevice device);

        void selectDevice(CameraDevice device, boolean initialized);

        void refreshEvents();

        void loadMoreEvents();

        void reloadDevices();

        List<CameraDevice> getDevices();

        CameraDevice getDevice(int index);

        int getSelectedIndex();

        int getEventTypeIndex();

        void setEventType(EventType currentFilter);

        void downloadClip(int clipLen, String srcId, long clipStartTime, long clipEndTime, EventInfo event);

        void refreshStatus();

        void seekTo(long seekTime);

        boolean isSourceEmpty();
    }

    interface TimelineModel {
        void deleteEvents(List<EventInfo> events, TimelineCallback<CloudRequestResult> callback);

        void setListener(EventListener listener);

        void setDevice(CameraDevice device);

        void setStartTime(long timelineStartTime);

        void setEndTime(long timelineEndTime);

        /**
         * A loadFlag of 0 loads the first page from the start time. A loadFlag of 1 loads the next
         * page, which ends before the last event shown. A null filter means all events.
         */
        void loadEvents(int loadFlag, EventType currentFilter);
    }
}
