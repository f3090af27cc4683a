/*
 * Lists the event filters offered in a popup menu; each constant carries one or more event type
 * codes and a label string resource. EventListAdapter.filterEvents matches events against these
 * codes, and getPopupName gives the label text through the application context. EVENT_TYPE_VISITOR
 * holds two codes, 18 and 19, which EVENT_TK_RING_CALLED and EVENT_TK_RING_MISSED each hold alone.
 * EVENT_ALL holds 0, which the adapter never uses for matching.
 */
package com.arcsoft.privarex.dhmain2.message.event;

import com.arcsoft.privarex.IPCamApplication;
import com.privarex.devicecomponents.model.IPopupDeviceItem;

import java.util.HashMap;

import tosee.tocoding.com.en.R;

public enum EventType implements IPopupDeviceItem {

    EVENT_ALL(0), EVENT_MOTION(1), EVENT_SOUND(2), EVENT_FACE(3), EVENT_PEOPLE_DETECTION(4),
    EVENT_PIR_DETECTION(58), EVENT_TYPE_PIR(13), EVENT_TYPE_VISITOR(18, 19),
    EVENT_TK_RING_LIVING(15), EVENT_TK_RING_CALLED(18), EVENT_TK_RING_MISSED(19);

    /**
     * Every one of the eleven constants has an entry, so getLabelResId never unboxes a null. The
     * static block runs after the constants are built, so it can use them as keys.
     */
    private static HashMap<EventType, Integer> labelResIds = new HashMap<>();
    static {
        labelResIds.put(EVENT_ALL, R.string.message_all_type);
        labelResIds.put(EVENT_MOTION, R.string.message_event_type_move);
        labelResIds.put(EVENT_SOUND, R.string.setting_sound_notification);
        labelResIds.put(EVENT_FACE,  R.string.message_event_type_face);
        labelResIds.put(EVENT_PEOPLE_DETECTION, R.string.setting_human_shape_notification);
        labelResIds.put(EVENT_PIR_DETECTION, R.string.message_event_type_human_body);
        labelResIds.put(EVENT_TYPE_PIR, R.string.tk_ring_event_detect);
        labelResIds.put(EVENT_TYPE_VISITOR, R.string.tk_ring_event_visitor);
        labelResIds.put(EVENT_TK_RING_LIVING, R.string.tk_ring_event_living);
        labelResIds.put(EVENT_TK_RING_CALLED, R.string.tk_ring_event_visitor_called);
        labelResIds.put(EVENT_TK_RING_MISSED, R.string.tk_ring_event_visitor_missed);
    }

    private int [] types;

    EventType(int... types) {
        this.types = types;
    }

    /**
     * Returns the stored array itself, so changes made by a caller change the constant's codes.
     */
    public int[] getTypes() {
        return this.types;
    }

    public int getLabelResId() {
        return labelResIds.get(this);
    }

    @Override
    public String getPopupName() {
        return IPCamApplication.getAppContext().getResources().getString(getLabelResId());
    }

    @Override
    public boolean forbiddenPopupItemClick() {
        return false;
    }

    @Override
    public int getPopupViewType() {
        // Every filter reports popup view type 1, and none blocks item clicks.
        return 1;
    }

}
