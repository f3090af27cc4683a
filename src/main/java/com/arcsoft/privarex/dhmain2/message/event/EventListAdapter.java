/*
 * Shows a camera's events in a RecyclerView as event rows (view type 1), followed by one footer
 * row (type 0), or as a single cloud-service purchase row (type 2) when the device is expired and
 * has no events. Every loaded event is kept in allEvents, newest first. When a type filter is
 * active, rows index into typeEvents, the matching subset. Selection is held as row positions in
 * selectedPositions and turned into EventInfo objects only when getSelectedEvents or
 * deleteSelected asks for them. After each selection change the adapter reports the selected count
 * and the shown list size through MessageListener.onPlayStateChanged.
 */
package com.arcsoft.privarex.dhmain2.message.event;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.closeli.callalert.AppLifecycleManager;
import com.arcsoft.privarex.dhmain2.message.callback.MessageListener;
import com.arcsoft.privarex.dhmain2.message.detail.MessageDetailActivity;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.widget.ShapedImageView;
import com.privarex.devicecomponents.CameraDevice;
import com.squareup.picasso.Picasso;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.EventInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import tosee.tocoding.com.en.R;

public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host hooks: list-state signals, selection counts, the clip export request, the delete
     * request and the offline-click notice.
     */
    private MessageListener callback;

    private CameraDevice device;
    /**
     * Kept sorted newest first by addEvents; the rows read from it only while filter is EVENT_ALL.
     */
    private ArrayList<EventInfo> allEvents;
    /**
     * Rebuilt from allEvents by setEventType and extended by addEvents while a type filter is
     * active.
     */
    private ArrayList<EventInfo> typeEvents;
    /**
     * Derived from selectedPositions by rebuildSelectedEvents; it is not updated when the
     * selection changes.
     */
    private ArrayList<EventInfo> selectedEvents;
    /**
     * Holds row positions into whichever list the filter selects, not events, so it must be mapped
     * through that list before the list changes.
     */
    private ArrayList<Integer> selectedPositions;

    private EventType filter = EventType.EVENT_ALL;

    private Activity activity;

    /**
     * Set by selectAll and cleared by deselectAll; while set, addEvents reselects every row, newly
     * loaded ones included.
     */
    private boolean refreshOnLoad;
    private boolean selectionMode;

    /**
     * Separate from getItemViewType: it is read only by isCloudMode and by the footer's visibility
     * in onBindViewHolder.
     */
    private int viewType = 1;

    /**
     * Holds the last cloud-service holder created by onCreateViewHolder.
     */
    private CloudServiceHolder cloudServiceHolder;
    private SelectionListener listener;


    public EventListAdapter(Activity activity, CameraDevice device, MessageListener callback) {
        this.device = device;
        allEvents = new ArrayList<>();
        typeEvents = new ArrayList<>();
        selectedEvents = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        this.activity = activity;
        this.callback = callback;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder v = null;
        // The type comes from getItemViewType: 1 is an event row, 2 the cloud-service row, and any
        // other value (0) the footer.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_list2, parent, false);
            v = new EventHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_cloud_service, parent, false);
            v = cloudServiceHolder = new CloudServiceHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_foot, parent, false);
            v = new LoadMoreHolder(view);
        }
        return v;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // getItemViewType returns only 0, 1 or 2, and each of these takes one span in a grid.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        case 0:
                            return 1;
                        case 1:
                            return 1;
                        case 2:
                            return 1;
                        default:
                            return 0;
                    }
                }
            });
        }
    }

    /**
     * Listeners are set again on every bind because holders are recycled and may still hold
     * another row's handlers and checkbox state.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final EventInfo event = getEventAt(position);
        // The footer position is one past the last event, so getEventAt gives null there and the
        // event branch is skipped.
        if (holder instanceof EventHolder && event != null) {

            final EventHolder eventHolder = (EventHolder) holder;
            // The start time is shown in the device's own time zone, not the phone's.
            eventHolder.startTimeView.setText(SystemUtils.formatTime(
                    event.getStartTime(), java.util.TimeZone.getTimeZone(device.getTimeZone(IPCamApplication.getAppContext()))));

            String url = null;
            // Fisheye cameras whose image type is not 1 get the 360x360 thumbnail stretched to
            // fit; all others get the 640x360 one, center-cropped.
            boolean isFishEyeCamera = device.isFishEyeCamera() && device.getImageType() != 1;
            if (isFishEyeCamera) {
                url = buildThumbnailUrl(event.getDownloadServer(), event.getEventId());
                eventHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                url = buildDeviceThumbnailUrl(event.getDownloadServer(), event.getEventId(),device.getSrcId());
                eventHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            Picasso.get().load(url).placeholder(isFishEyeCamera ?
                    R.drawable.news_defaultimg_fisheye_n : R.drawable.news_defaultimg_n).into(eventHolder.thumbnail);

            if(selectionMode) {
                eventHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                eventHolder.checkBox.setVisibility(View.GONE);
            }

            eventHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The isPressed check means only a direct tap on the checkbox changes the
                    // selection here. The setChecked calls in the row click handler and later in
                    // this bind then leave selectedPositions alone.
                    if (selectionMode && buttonView.isPressed()) {
                        if (isChecked) {
                            // The position is read at tap time, so it is current even if rows
                            // moved after the bind.
                            selectedPositions.add(holder.getLayoutPosition());
                        } else {
                            selectedPositions.remove(Integer.valueOf(holder.getLayoutPosition()));
                        }
                        // The total passed is the size of the list currently shown, filtered or
                        // not.
                        callback.onPlayStateChanged(selectedPositions.size(), (filter == EventType.EVENT_ALL ? allEvents : typeEvents).size());
                    }
                }
            });

            eventHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // When offline, a tap neither toggles the selection nor opens details; the
                    // host is told through onPlaybackStarted.
                    if (NetworkUtil.isNetworkConnected()) {
                        if (selectionMode) {
                            if(eventHolder.checkBox.isChecked()) {
                                eventHolder.checkBox.setChecked(false);
                                selectedPositions.remove(Integer.valueOf(holder.getLayoutPosition()));
                            } else {
                                eventHolder.checkBox.setChecked(true);
                                selectedPositions.add(holder.getLayoutPosition());
                            }
                            callback.onPlayStateChanged(selectedPositions.size(), (filter == EventType.EVENT_ALL ? allEvents : typeEvents).size());
                        } else {
                            Properties properties = new Properties();
                            properties.setProperty("from", AppLifecycleManager.getInstance().getCurrentPageType());
                            MtaStatisticUtils.trackEvent("36_event_list_item_click", properties);
                            // The detail screen gets the device id, the channel for channel
                            // devices, the event's time range and its download server.
                            Intent intent = new Intent(activity, MessageDetailActivity.class);
                            intent.putExtra(".src", device.getSrcId());
                            if (device.isChannelDevice()) {
                                intent.putExtra(".CHANNEL_ID", device.getChannelNo());
                            }
                            intent.putExtra(".starttime", event.getStartTime());
                            intent.putExtra(".endtime", event.getEndTime());
                            intent.putExtra(".region", event.getDownloadServer());
                            activity.startActivity(intent);
                        }
                    } else {
                        callback.onPlaybackStarted();
                    }
                }
            });


            eventHolder.typeIcon.setImageResource(getEventIcon(event));

            // The checkbox state is derived from selectedPositions on each bind. Outside selection
            // mode it is always cleared, so a recycled holder never shows an old tick.
            if (selectedPositions.contains(Integer.valueOf(position))) {
                if (selectionMode) {
                    eventHolder.checkBox.setChecked(true);
                } else {
                    eventHolder.checkBox.setChecked(false);
                }
            } else {
                eventHolder.checkBox.setChecked(false);
            }

            eventHolder.detectionView.setText(getEventLabel(event));

            // An expired device gets a greyed, disabled collect button; otherwise the button sends
            // an export request.
            if (device.isExpired()) {
                eventHolder.collectView.setBackgroundResource(R.color.message_bg_event_collect_expire);
                eventHolder.collectView.setEnabled(false);
            } else {
                eventHolder.collectView.setBackgroundResource(R.color.message_bg_event_collect_normal);
                eventHolder.collectView.setEnabled(true);
                eventHolder.collectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String channelId = null;
                        if (device.isChannelDevice()) {
                            channelId = device.getChannelNo();
                        }
                        // The channel number and the digit 2 are joined and parsed. Example:
                        // channel "3" gives "32", so 32; with no channel the value is just 2.
                        int translateChannelId = TextUtils.isEmpty(channelId) ? 2 : (Integer.parseInt(String.format(Locale.getDefault(), "%s%d", channelId, 2)));
                        String deviceId = device.getSrcId();
                        long startTime = event.getStartTime();
                        long endTime = event.getEndTime();
                        callback.exportClip(translateChannelId, deviceId, startTime, endTime, event);
                        Properties properties = new Properties();
                        properties.setProperty("from", "list");
                        MtaStatisticUtils.trackEvent("36_event_favor_click", properties);
                    }
                });
            }

            eventHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion goes through the selection list so deleteSelected can remove the
                    // item by index; it holds this row only, not one a failed delete left there.
                    selectedPositions.clear();
                    selectedPositions.add(holder.getLayoutPosition());
                    callback.onPlaybackStopped();
                }
            });

            // Long press is wired only when a listener is set. In selection mode it returns false,
            // so the press is not consumed.
            if (listener != null) {
                eventHolder.contentLayout.setOnLongClickListener(view -> {
                    if (selectionMode) {
                        return false;
                    }
                    listener.onItemSelected(holder.getLayoutPosition());
                    return true;
                });
            }

        } else if (holder instanceof CloudServiceHolder){
            CloudServiceHolder  cloudHolder = (CloudServiceHolder)holder;
            cloudHolder.buyButton.setOnClickListener(view -> {
                if(device != null) {
                    MtaStatisticUtils.trackEvent("36_buy_click", "event_list");
                    // A relay device sends its id as the relay id with a null device id; any other
                    // device does the reverse. The help button below uses the same rule.
                    String deviceId = device.isRelayDevice()? null : device.getSrcId();
                    String relayDeviceId = device.isRelayDevice() ? device.getSrcId() : null;
                    Intent intent = AdvertJumpUtil.buildPayIntent(activity, deviceId, 16, relayDeviceId);
                    activity.startActivity(intent);
                }
            });

            cloudHolder.helpView.setOnClickListener(view -> {
                String deviceId = device.isRelayDevice()? null : device.getSrcId();
                String relayDeviceId = device.isRelayDevice() ? device.getSrcId() : null;
                Intent intent = AdvertJumpUtil.buildWebIntentWithData(activity, deviceId, 16, relayDeviceId);
                activity.startActivity(intent);
            });
        } else {
            // The footer is hidden while the viewType field is 1 (its initial value); any other
            // value shows it.
            if(viewType == 1 && holder instanceof LoadMoreHolder) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isCloudMode() {
        return viewType == 2;
    }

    /**
     * Example: three events give a count of 4, so positions 0 to 2 are type 1 and position 3 is
     * the footer, type 0. With no events in allEvents and an expired device, every position is
     * type 2.
     */
    @Override
    public int getItemViewType(int position) {

        if (allEvents.size() == 0 && device.isExpired()) {
            return 2;
        }

        if (position + 1 == getItemCount()) {
            return 0;
        }
        return 1;
    }

    /**
     * Returns null for positions past the end of the list being read, such as the footer.
     */
    private EventInfo getEventAt(int position) {
        if (filter == EventType.EVENT_ALL && position < allEvents.size()) {
            return allEvents.get(position);
        }
        if (position < typeEvents.size()) {
            return typeEvents.get(position);
        }

        return null;
    }

    /**
     * Unknown type codes fall back to the voice icon. Codes 18 and 38 share the calling icon, and
     * 19 and 28 the missed-call icon.
     */
    private int getEventIcon(EventInfo event) {
        int type = event.getEventType();
        switch (type) {
            case 1:
                return R.drawable.news_move_n;
            case 2:
                return R.drawable.news_voice_n;
            case 3:
                return R.drawable.news_face_n;
            case 4:
                return R.drawable.news_people_n;
            case 18:
                return R.drawable.events_calling;
            case 19:
                return R.drawable.events_missed_called;
            default:
                if (type == 28) {
                    return R.drawable.events_missed_called;
                } else if (type == 13) {
                    return R.drawable.news_move_n;
                } else if (type == 15) {
                    return R.drawable.events_living;
                } else if (type == 38) {
                    return R.drawable.events_calling;
                } else if (type == 58) {
                    return R.drawable.icn_infrared;
                } else
                    return R.drawable.news_voice_n;
        }
    }

    /**
     * Unknown type codes fall back to the generic "other" label.
     */
    private String getEventLabel(EventInfo event) {
        int type = event.getEventType();
        switch (type) {
            case 1:
                return activity.getResources().getString(R.string.message_event_move);
            case 2:
                return activity.getResources().getString(R.string.message_event_voice);
            case 3:
                return activity.getResources().getString(R.string.message_event_face);
            case 4:
                return activity.getResources().getString(R.string.message_event_people);
            case 19:
                return activity.getResources().getString(R.string.tk_ring_event_visitor_missed);
            default:
                if (type == 28) {
                    return activity.getResources().getString(R.string.message_event_type_disconnect);
                } else if (type == 13) {
                    return activity.getResources().getString(R.string.tk_ring_event_detect);
                } else if (type == 15) {
                    return activity.getResources().getString(R.string.tk_ring_event_living);
                } else if (type == 38) {
                    return activity.getResources().getString(R.string.message_event_type_connect);
                } else if (type == 58) {
                    return activity.getResources().getString(R.string.message_event_human_body);
                } else if (type == 18) {
                    return activity.getResources().getString(R.string.tk_ring_event_visitor_called);
                } else
                    return activity.getResources().getString(R.string.message_event_other);
        }
    }

    /**
     * The shown list's size plus one for the footer, or 0 when that list is empty. An empty list
     * with an expired device gives 1 for the cloud-service row. Example: 5 filtered events give 6.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;

        if (filter == EventType.EVENT_ALL) {
            if (allEvents.size() != 0 ) {
                itemCount = allEvents.size() + 1;
            }
        } else {
            if (typeEvents.size() != 0) {
                itemCount = typeEvents.size() + 1;
            }
        }
        if(itemCount == 0 && device != null && device.isExpired()) {
            itemCount = 1;
        }
        return itemCount;
    }

    public void addEvents(List<EventInfo> newEvents) {
        // New events are appended and the whole list is sorted again, newest first; nothing is
        // removed as a duplicate.
        allEvents.addAll(newEvents);
        Collections.sort(allEvents, new EventTimeComparator());

        if (allEvents.size() > 0) {
            callback.showError();
            // Under a type filter only newEvents are matched and added, since typeEvents already
            // holds the matches from earlier loads. hideLoading is called if none match yet.
            if (filter != EventType.EVENT_ALL) {
                filterEvents(newEvents);
                if (typeEvents.size() == 0) {
                    callback.hideLoading();
                }
            }
        } else {
            // With no events at all, showLoading is called only when the device is not expired; an
            // expired device shows the cloud-service row instead.
            if(!device.isExpired()) {
                callback.showLoading();
            }
        }
        // selectAll takes in the rows just added and notifies the view itself, so the notify below
        // runs a second time.
        if(refreshOnLoad) {
            selectAll();
        }
        notifyDataSetChanged();
    }

    public void updateEmptyState() {
        // showLoading is called only when both lists are empty and the device is not expired; in
        // every other case the rows are redrawn.
        if (allEvents.size() == 0 && typeEvents.size() == 0 && device != null && !device.isExpired()) {
            callback.showLoading();
        } else {
            notifyDataSetChanged();
        }
    }

    public void deleteSelected() {
        // Positions are turned into events first, because removing items shifts the indexes that
        // selectedPositions holds.
        rebuildSelectedEvents();

        // The events are taken out of both lists, so they stay gone after switching filter.
        allEvents.removeAll(selectedEvents);
        typeEvents.removeAll(selectedEvents);
        selectedEvents.clear();
        selectedPositions.clear();

        // The selection is now empty, so the host is told zero selected out of the new total.
        callback.onPlayStateChanged(selectedPositions.size(), (filter == EventType.EVENT_ALL ? allEvents : typeEvents).size());
        notifyDataSetChanged();
    }

    public ArrayList<EventInfo> getSelectedEvents() {
        // The list returned is this adapter's own selectedEvents, which is rebuilt on later calls.
        rebuildSelectedEvents();
        return selectedEvents;
    }

    private void rebuildSelectedEvents(){
        selectedEvents.clear();
        // Events are added in the order the rows were selected, not in list order.
        for (int i = 0; i < selectedPositions.size(); i++) {
            Integer index = selectedPositions.get(i);
            // Negative positions, and positions past the end of the current list (for example
            // after it shrank), are skipped.
            if (index >= 0) {
                if (filter == EventType.EVENT_ALL) {
                    if (index < allEvents.size()) {
                        selectedEvents.add(allEvents.get(index));
                    }
                } else {
                    if (index < typeEvents.size()) {
                        selectedEvents.add(typeEvents.get(index));
                    }
                }
            }
        }
    }

    /**
     * Only the event lists are emptied; the selection and the view are left as they are.
     */
    public void clearEvents() {
        allEvents.clear();
        typeEvents.clear();
    }

    public void selectAll() {
        // Setting refreshOnLoad makes later addEvents calls keep every row selected.
        this.refreshOnLoad = true;
        selectedPositions.clear();
        if (filter == EventType.EVENT_ALL) {
            for (int i = 0; i < allEvents.size(); i++) {
                selectedPositions.add(i);
            }
        } else {
            for (int i = 0; i < typeEvents.size(); i++) {
                selectedPositions.add(i);
            }
        }
        callback.onPlayStateChanged(selectedPositions.size(), (filter == EventType.EVENT_ALL ? allEvents : typeEvents).size());
        notifyDataSetChanged();
    }

    public void deselectAll() {
        this.refreshOnLoad = false;
        selectedPositions.clear();
        callback.onPlayStateChanged(selectedPositions.size(), (filter == EventType.EVENT_ALL ? allEvents : typeEvents).size());
        notifyDataSetChanged();
    }

    public void setRefreshOnLoad(boolean refreshLoadMore) {
        this.refreshOnLoad = refreshLoadMore;
    }

    /**
     * Both allEvents and typeEvents are cleared here, so no entries of the previous device remain.
     */
    public void setDevice(CameraDevice device) {
        // The selection is kept and the view is not notified here.
        this.device = device;
        allEvents.clear();
        typeEvents.clear();
    }

    public void setEventType(EventType type) {

        // Choosing the filter already in use does nothing, not even a redraw.
        if (filter == type) return;

        filter = type;
        // For EVENT_ALL: no events and an expired device call setSoundEnabled with the channel
        // flag; no events otherwise call showLoading; and any events call showError.
        if (filter == EventType.EVENT_ALL) {
            if (allEvents.size() == 0) {
                if (device.isExpired()) {
                    callback.setSoundEnabled(device.isChannelDevice());
                } else {
                    callback.showLoading();
                }
            } else {
                callback.showError();
            }
        } else {
            // typeEvents is rebuilt from scratch, so matches for the previous filter do not
            // remain.
            typeEvents.clear();
            filterEvents(allEvents);
            if (allEvents.size() == 0 && typeEvents.size() == 0) {
                if (device.isExpired()) {
                    callback.setSoundEnabled(device.isChannelDevice());
                } else {
                    callback.showLoading();
                }
            } else if (allEvents.size() > 0 && typeEvents.size() == 0) {
                callback.hideLoading();
            } else {
                callback.showError();
            }
        }
        notifyDataSetChanged();
    }

    private void filterEvents(List<EventInfo> allEvent) {
        for (EventInfo event : allEvent) {
            // EVENT_TYPE_VISITOR matches either of its two codes (18 or 19). Every other filter
            // matches only its first code. Example: an event of type 19 passes the visitor filter
            // but not EVENT_TK_RING_CALLED.
            if (filter == EventType.EVENT_TYPE_VISITOR &&
                    (event.getEventType() == filter.getTypes()[0] || event.getEventType() == filter.getTypes()[1])) {
                typeEvents.add(event);
            } else {
                if (event.getEventType() == filter.getTypes()[0]) {
                    typeEvents.add(event);
                }
            }
        }
        // Sorted again because events from a later load may be newer than those already held.
        Collections.sort(typeEvents, new EventTimeComparator());
    }

    public void setSelectionMode(boolean selectionMode) {
        // The selection is cleared on both entering and leaving selection mode.
        this.selectionMode = selectionMode;
        selectedPositions.clear();
        selectedEvents.clear();
        callback.onPlayStateChanged(selectedPositions.size(), (filter == EventType.EVENT_ALL ? allEvents : typeEvents).size());
        notifyDataSetChanged();
    }

    /**
     * Enters or leaves selection mode with one row already selected; a position of -1 or less
     * selects nothing.
     */
    public void setSelectionModeAt(boolean selectionMode, int position) {
        this.selectionMode = selectionMode;
        selectedPositions.clear();
        selectedEvents.clear();
        if(position > -1) {
            selectedPositions.add(position);
        }
        callback.onPlayStateChanged(selectedPositions.size(), (filter == EventType.EVENT_ALL ? allEvents : typeEvents).size());
        notifyDataSetChanged();
    }


    /**
     * Footer row; its visibility is set in onBindViewHolder.
     */
    static class LoadMoreHolder extends RecyclerView.ViewHolder {

        LoadMoreHolder(View v) {
            super(v);
        }
    }

    /**
     * Holds the purchase and help buttons of the cloud-service row.
     */
    class CloudServiceHolder extends  RecyclerView.ViewHolder {
        TextView buyButton;
        TextView helpView;

        CloudServiceHolder(View v) {
            super(v);
            buyButton = (TextView) v.findViewById(R.id.buy_service);
            helpView = (TextView) v.findViewById(R.id.cloud_help);

        }
    }


    /**
     * Looks up every view of an event row once, so binding needs no further findViewById calls.
     */
    class EventHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        ImageView typeIcon;
        ShapedImageView thumbnail;
        TextView startTimeView;
        CheckBox checkBox;
        TextView collectView;
        TextView deleteView;
        TextView detectionView;
        TextView dateView;

        EventHolder(View v) {
            super(v);
            contentLayout = (RelativeLayout) v.findViewById(R.id.item_rl_content);
            typeIcon = v.findViewById(R.id.iv_type);
            thumbnail = v.findViewById(R.id.siv_thumbnail);
            startTimeView = v.findViewById(R.id.tv_start_time);
            checkBox = v.findViewById(R.id.iv_edit);
            collectView = v.findViewById(R.id.item_tv_slide_collect);
            deleteView = v.findViewById(R.id.item_tv_slide_delete);
            detectionView = v.findViewById(R.id.item_tv_detection_event);
            dateView = v.findViewById(R.id.item_tv_event_date);
        }
    }

    /**
     * Raw Comparator: it casts both arguments to EventInfo, so it must only sort EventInfo lists.
     */
    class EventTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            EventInfo eventInfo1 = (EventInfo) lhs;
            EventInfo eventInfo2 = (EventInfo) rhs;
            return compareByStartTime(eventInfo1, eventInfo2);
        }

        /**
         * Compare the two given EventInfo objects by start time so that newer events come first.
         * @param lhs First EventInfo object to compare
         * @param rhs Second EventInfo object to compare
         * @return 0 if both EventInfo objects have the same start time, 1 if the rhs object has a later time,
         * otherwise -1
         */
        public int compareByStartTime(EventInfo lhs, EventInfo rhs) {

            if (rhs.getStartTime() == lhs.getStartTime()) {
                return 0;
            }
            // A fixed 1 or -1 is returned instead of subtracting the long times, so large
            // differences cannot overflow an int.
            return rhs.getStartTime() > lhs.getStartTime() ? 1 : -1;
        }

    }

    /**
     * Receives the layout position of a long-pressed row.
     */
    public interface SelectionListener<T> {
        void onItemSelected(int position);
    }

    /**
     * Builds the event thumbnail URL for the current device at 360x360.
     */
    public String buildThumbnailUrl(String downloadInfo, String eventId) {
        // Uses this adapter's device id; the token is read from CloudManager on each call, so the
        // URL carries the current session token.
        String clientUrl = downloadInfo;
        String clientId = "YOUR_CLIENT_ID";
        String size="360x360";
        String token = CloudManager.getInstance().getToken();
        String urStr = String.format("%s/lecam/v1/event/thumbnail?client_id=%s&token=%s&event_id=%s&device_id=%s&size=%s",
                clientUrl, clientId, token, eventId, device.getSrcId(), size);
        return urStr;
    }

    /**
     * Builds the event thumbnail URL for the given device at 640x360.
     */
    public String buildDeviceThumbnailUrl(String downloadInfo, String eventId, String srcId) {
        // Same query as buildThumbnailUrl, but the device id is passed in rather than read from
        // the adapter.
        String clientUrl = downloadInfo;
        String clientId = "YOUR_CLIENT_ID";
        String size="640x360";
        String token = CloudManager.getInstance().getToken();
        String urStr = String.format("%s/lecam/v1/event/thumbnail?client_id=%s&token=%s&event_id=%s&device_id=%s&size=%s",
                clientUrl, clientId, token, eventId, srcId, size);
        return urStr;
    }

}
