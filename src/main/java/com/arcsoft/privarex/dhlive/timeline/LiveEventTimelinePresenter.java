/*
 * Shows a list of recent events for one camera below the live view. updateVisibility decides
 * whether the container is shown and refreshes the list when it is. refreshTimeline fills the
 * adapter with events from the last 12 hours, or with a single placeholder record. On its first
 * run, it also measures whether the list is tall enough for two rows and saves the answer in
 * encrypted preferences as fullMode. device, container, recyclerView, adapter and layoutManager
 * are read without null checks, so they must be set before any method is called.
 */
package com.arcsoft.privarex.dhlive.timeline;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.adapter.BaseRecyclerAdapter;
import com.arcsoft.privarex.request.TimelineDataManager;
import com.arcsoft.privarex.data.TimelineRecord;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.privarex.devicecomponents.CameraDevice;

import java.util.ArrayList;
import java.util.List;

public class LiveEventTimelinePresenter
{
    private CameraDevice device;
    private ViewGroup container;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;

    private TimelineRecord lastEvent;
    /**
     * -1 means not yet known, 1 means the list fits two rows, and 0 means it does not; the value
     * is saved under ".SHOW_LIVE_EVET_LIST".
     */
    private int fullMode = -1;
    private boolean active;
    private boolean loaded;

    public void updateVisibility()
    {
        // b is true when exactly one of isExpired and isPlayRecordWithSDCard holds. The container
        // is hidden in that case, and shown and refreshed when both or neither hold. Example:
        // expired with SD card gives b false, so the container shows the single placeholder.
        boolean b = !device.isExpired() && device.isPlayRecordWithSDCard() || device.isExpired() && !device.isPlayRecordWithSDCard();

        if (b)
        {
            container.setVisibility(View.GONE);
        } else
        {
            container.setVisibility(View.VISIBLE);
            refreshTimeline();
        }
    }

    public void reset()
    {
        lastEvent = null;
        container.setVisibility(View.GONE);
    }

    private boolean isExpiredWithSdCard()
    {
        return device.isExpired() && device.isPlayRecordWithSDCard();
    }

    public boolean isShown()
    {
        return container.getVisibility() == View.VISIBLE;
    }

    public void refreshTimeline()
    {
        List<TimelineRecord> records;
        if (isExpiredWithSdCard())
        {
            // 过期且读卡：只显示一条占位记录
            records = new ArrayList<>();
            // This placeholder is left unchecked, unlike the empty-list placeholder below.
            records.add(new TimelineRecord(0L, 0L, null));
        } else
        {
            // 最近12小时的事件，没有事件时放一条占位记录
            long start = System.currentTimeMillis() - 12L * 60 * 60 * 1000;
            // The start time is now minus 43,200,000 ms. A placeholder is added to the returned
            // list when it is empty, so that list must accept additions.
            records = TimelineDataManager.getInstance().getEventsAfter(start);
            Logger.info("livingEvent", ">>>>>>>refreshTimeline:" + records.size());
            if (records.isEmpty())
            {
                TimelineRecord record = new TimelineRecord(0L, 0L, null);
                record.setChecked(true);
                records.add(record);
            }
        }
        adapter.setItems(records, true);

        // Preferences are read once per presenter; a saved 0 or 1 skips the layout measurement
        // entirely.
        if (-1 == fullMode)
        {
            final EncryptedPreference spf = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo");
            fullMode = spf.getInt(".SHOW_LIVE_EVET_LIST", -1);
            if (-1 == fullMode)
            {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Removed first so the measurement runs once, on the first layout after
                        // the items are set.
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int childTotalHeight = 0;
                        //noinspection ForLoopReplaceableByForEach
                        for (int i = 0; i < 2; i++)
                        {
                            // Rows that are not laid out return null and add nothing, so with one
                            // record only that row's height is counted.
                            View child = layoutManager.findViewByPosition(i);
                            if (null != child)
                            {
                                Logger.info("livingEvent", ">>>>>>>childHeight:" + child.getHeight());
                                childTotalHeight += child.getHeight();
                            }
                        }
                        // Example: a list 300 px tall with two 120 px rows gives 300 >= 240, so
                        // fullMode becomes 1.
                        boolean isFull = recyclerView.getHeight() >= childTotalHeight;
                        fullMode = isFull ? 1 : 0;
                        // Saving the value lets later presenters skip measuring; the result is
                        // also sent as a statistics event.
                        spf.putInt(".SHOW_LIVE_EVET_LIST", fullMode).commitChanges();
                        MtaStatisticUtils.trackEvent("36_live_event_list_show", isFullMode() ? "full" : "none");
                        Logger.info("livingEvent", String.format("isFull=[%s], parentHeight=[%s], childTotalHeight=[%s]", isFull, recyclerView.getHeight(), childTotalHeight));
                    }
                });
            }
        }
    }

    public boolean isFullMode()
    {
        return 1 == fullMode;
    }

    public boolean isSameEvent(TimelineRecord event)
    {
        // Events match by event id, and the result is false when either record or its event info
        // is null.
        return null != event && null != lastEvent && null != event.getEventInfo() && null != lastEvent.getEventInfo() && lastEvent.getEventInfo().getEventId().equals(event.getEventInfo().getEventId());
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * pause, resume and stop each change active and then rebind every row; stop also forgets
     * lastEvent so the next event is not treated as the same one.
     */
    public void pause()
    {
        active = true;
        adapter.notifyDataSetChanged();
    }

    public void resume()
    {
        active = false;
        adapter.notifyDataSetChanged();
    }

    public void stop()
    {
        active = false;
        lastEvent = null;
        adapter.notifyDataSetChanged();
    }
}
