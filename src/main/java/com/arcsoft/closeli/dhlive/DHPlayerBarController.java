/*
 * Builds the live screen's overlay entirely in code and keeps it in step with the player. The
 * constructor finds the video container and builds the text lines, tip, thumbnail, banner and
 * button grid. It then calls refreshSettings, which sets each button's visibility and enabled
 * state from deviceConfig, privPtz and listener.isPlayingLive. Taps never change playback here:
 * each one reports to the listener, often with the opposite of a mirrored field such as muted,
 * recording or cruise, and the screen pushes the result back through a setter. timelinePosition is
 * shared by seeking, clipping, the events button and the timeline text, and hideTip on the
 * main-thread handler ends every tip and thumbnail after three seconds.
 */
package com.arcsoft.closeli.dhlive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.arcsoft.closeli.widget.LayoutForTouch;
import com.arcsoft.privarex.data.TimelineRecord;
import com.arcsoft.privarex.dhlive.DeviceInfoWrapper;
import com.arcsoft.privarex.dhlive.PtzQuickLocationView;
import com.arcsoft.privarex.preview.SnapshotManager;
import com.arcsoft.privarex.request.TimelineDataManager;
import com.arcsoft.privarex.timeline.AdItem;
import com.privarex.devicecomponents.UpdateProgress;
import com.v2.clsdk.model.EventInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * The control bar of the live screen: over the video container the status and timeline line and
 * tips; below it (over it in full screen) the ad banner and rows of buttons: play, mute,
 * snapshot, record, talk, speed, fisheye and settings controls. User actions go out through
 * LiveViewListener; everything else is state the screen pushes in.
 */
public class DHPlayerBarController {

    /**
     * What the bar reports back to the screen.
     */
    public interface LiveViewListener {
        void onResumeLive();

        void onPauseRequested();

        void onStopRequested();

        void onBackRequested();

        void onSettingsRequested();

        void onRecordRequested();

        void onEventSelected(TimelineRecord record, long timestamp);

        void onAutoGotoLiveToggled(boolean enabled);

        void onOpenTimeline();

        void onSnapshotRequested();

        void onPlayStopRequested();

        void onTalkRequested();

        void onTalkReleased();

        void onEventsRequested(long timestamp);

        void onCruiseChanged(boolean isCruise);

        void onCloudAlbumRequested();

        void onOrientationToggled();

        void onClipRequested(long timestamp);

        void onRefreshRequested();

        void onRetryRequested();

        void onLiveModeEntered();

        void onStopRecordRequested();

        void onStreamRequested();

        void onPlayToggled();

        void onVolumeToggled(boolean isOn);

        void onCloudAlbumOpen();

        void onBannerClicked(AdItem bannerBean, int nextId);

        void onDeleteDialogRequested();

        void onFullscreenRequested();

        void onScaleChanged(float scaleRatio);

        void onZoomStep(int scale);

        void onZoomChanged(int step);

        void onInfoToggled();

        void onSettingChanged(int setting);

        void onVolumeChanged(int volume);

        void onTalkCancelled();

        void onClipRangeSelected(long start, long end, String timeZone);

        void onSpeedChanged(int speed);

        void onMuteChanged(boolean isMuted);

        /**
         * Read by refreshSettings, which the constructor already calls, so the listener must be
         * able to answer before the bar exists.
         */
        boolean isPlayingLive();

        void onShareRequested();

        void onSeekPosition(long timestamp);

        void onRangeSelected(long left, long right);

        TimelineRecord getCurrentRecord();

        boolean isEventPlaybackMode();

        void setEventPlayback(boolean arg);
    }

    /**
     * Step for the << and >> buttons; seekBy turns a step that would reach now into a return to
     * live.
     */
    private static final long SEEK_STEP_MS = 30000L;
    /**
     * Length of the range the CLIP button proposes from timelinePosition: at 10:00:00 it sends
     * 10:00:00 to 10:01:00.
     */
    private static final long CLIP_LENGTH_MS = 60000L;
    /**
     * How long a tip, a captured thumbnail or a busy snapshot button lasts before hideTip runs.
     */
    private static final long TIP_DURATION_MS = 3000L;
    /**
     * Player fisheye modes cycled by the fisheye button; the player starts at 1.
     */
    private static final int FISHEYE_MODE_COUNT = 3;
    /**
     * Indexed by speedIndex; index 1 (1x) is the start value. The button only proposes the next
     * index and changes its label once setSpeedIndex is called.
     */
    private static final String[] SPEED_LABELS = {"0.5x", "1x", "2x", "4x"};

    private final Activity activity;
    private final DeviceInfoWrapper deviceConfig;
    private final LiveViewListener listener;
    private final PtzQuickLocationView.PtzController ptzController;
    /**
     * Bound to the main looper, so hideTip always touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Month, day and time with no year, in the device's locale; used for the timeline line and the
     * record rows.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Null when the layout has no dhplayer_videoviewcontainer; the views are then built but never
     * attached, and setAspectRatio and setTouchListener return early.
     */
    private ViewGroup container;
    /**
     * Children are drawn in the order they are added: text lines, tip, thumbnail, bottom area, and
     * last the preset panel, which lies on top.
     */
    private FrameLayout overlay;
    /** Buttons a row of the control bar. */
    private static final int CONTROL_COLUMNS = 4;
    /**
     * Buttons fill the grid row by row in the order addButton is called, so that call order is the
     * on-screen order.
     */
    private GridLayout controlBar;
    /**
     * Banner plus button grid; setAspectRatio moves it between the overlay (landscape) and the
     * container's parent (portrait).
     */
    private LinearLayout bottom;
    private TextView titleText;
    private TextView statusText;
    private TextView timeText;
    /**
     * Emptied and refilled by showRecords each time loading finishes.
     */
    private LinearLayout recordList;
    private TextView tipText;
    private TextView bannerText;
    private ImageView capturedImage;
    private Button liveButton;
    private Button pauseButton;
    private Button muteButton;
    private Button snapshotButton;
    private Button recordButton;
    private Button talkButton;
    private Button speedButton;
    private Button fisheyeButton;
    private Button cruiseButton;
    private Button eventsButton;
    private Button refreshButton;
    private Button replayButton;
    private Button powerButton;
    private Button hdButton;
    private Button upgradeButton;
    private Button clipButton;
    private Button ptzResetButton;
    private Button deleteButton;
    private Button presetButton;
    private Button zoomInButton;
    private Button zoomOutButton;
    private Button lightButton;
    /**
     * Null until the first PRESET tap builds it; presetView is created at the same time.
     */
    private FrameLayout presetPanel;
    private PtzQuickLocationView presetView;

    private boolean isLandscape;
    /**
     * Starts true; the play-state setters, applyOrientation and updateTimeline update it.
     */
    private boolean isLive = true;
    private boolean isRendering;
    /**
     * Only setControlsVisible changes this, and isTimelineVisible reports it.
     */
    private boolean controlsVisible = true;
    /**
     * muted, recording and cruise mirror the screen's state so a tap can ask for the opposite.
     * They change only when the screen calls the matching setter, so two taps before that both ask
     * for the same value.
     */
    private boolean muted;
    private boolean recording;
    private boolean cruise;
    /**
     * Gates the talk button's touch handling; setAudioTalkEnabled and setTalkButtonEnabled both
     * write it, and the last call wins.
     */
    private boolean talkEnabled;
    /**
     * Set by setCoverState and passed unchanged to onVolumeToggled by the POWER button.
     */
    private boolean cameraOff;
    /**
     * While true the CLIP button stays disabled; see refreshSettings.
     */
    private boolean clipInProgress;
    /**
     * Appends ... to the timeline text until hideLoading runs; resetTimeline sets it again.
     */
    private boolean timelineLoading = true;
    /**
     * Cycles through 1, 2 and 3; only the fisheye button and getFisheyeMode read it.
     */
    private int fisheyeMode = 1;
    private int speedIndex = 1;
    /**
     * Any value other than 1 hides the PTZ and PRESET buttons, whatever the device supports.
     */
    private int privPtz = 1;
    /**
     * The minus button never sends less than 1; applyScale and applyScaleLimit store the screen's
     * value.
     */
    private float scale = 1f;
    /**
     * Milliseconds since the epoch. It starts at construction time, seeks and updateTimeline move
     * it, and resetTimeline sets it back to now.
     */
    private long timelinePosition = System.currentTimeMillis();
    private String speedText = "";
    /**
     * Parts of the status line after the device name; refreshStatusLine leaves out the empty ones.
     */
    private String batteryText = "";
    private String wifiText = "";
    private String g4Text = "";
    private String liveCountText = "";
    private String updateText = "";
    /**
     * Only the first item is shown and sent on a banner tap.
     */
    private List<AdItem> adItems;

    /**
     * Ends every timed overlay: the tip, the thumbnail and a disabled snapshot button all reset
     * together, whichever of them posted it.
     */
    private final Runnable hideTip = new Runnable() {
        @Override
        public void run() {
            tipText.setVisibility(View.GONE);
            capturedImage.setVisibility(View.GONE);
            snapshotButton.setEnabled(true);
        }
    };

    public DHPlayerBarController(Activity activity, DeviceInfoWrapper deviceConfig, LiveViewListener listener,
                                 PtzQuickLocationView.PtzController ptzController) {
        this.activity = activity;
        this.deviceConfig = deviceConfig;
        this.listener = listener;
        this.ptzController = ptzController;
        // The views must exist before refreshSettings, which dereferences every button.
        buildViews();
        refreshSettings();
    }

    private void buildViews() {
        // The activity's content view must already be set, since the container is looked up by id.
        container = (ViewGroup) activity.findViewById(R.id.dhplayer_videoviewcontainer);
        overlay = new FrameLayout(activity);

        LinearLayout top = new LinearLayout(activity);
        top.setOrientation(LinearLayout.VERTICAL);
        titleText = addText(top);
        statusText = addText(top);
        timeText = addText(top);
        recordList = new LinearLayout(activity);
        recordList.setOrientation(LinearLayout.VERTICAL);
        top.addView(recordList);
        overlay.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        tipText = new TextView(activity);
        tipText.setTextColor(Color.WHITE);
        tipText.setBackgroundColor(0x99000000);
        tipText.setVisibility(View.GONE);
        overlay.addView(tipText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        capturedImage = new ImageView(activity);
        capturedImage.setVisibility(View.GONE);
        overlay.addView(capturedImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));

        controlBar = new GridLayout(activity);
        controlBar.setColumnCount(CONTROL_COLUMNS);
        controlBar.setBackgroundColor(0x66000000);
        // refreshSettings enables this only while playback is not live.
        liveButton = addButton("LIVE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResumeLive();
            }
        });
        pauseButton = addButton("||", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPauseRequested();
            }
        });
        // Both seek buttons go through seekBy, moving SEEK_STEP_MS back or forward from the
        // current timeline position.
        addButton("<<", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(-SEEK_STEP_MS);
            }
        });
        addButton(">>", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(SEEK_STEP_MS);
            }
        });
        muteButton = addButton("MUTE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMuteChanged(!muted);
            }
        });
        snapshotButton = addButton("SNAP", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSnapshotRequested();
            }
        });
        recordButton = addButton("REC", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses stop or start from recording, which setRecording and release2 keep up to
                // date.
                if (recording) {
                    listener.onStopRecordRequested();
                } else {
                    listener.onRecordRequested();
                }
            }
        });
        // No click listener: the touch listener below handles presses, so talking lasts only while
        // the finger is down.
        talkButton = addButton("TALK", null);
        talkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while disabled leaves the event to the button's own handling, so
                // nothing is reported.
                if (!talkEnabled) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onTalkRequested();
                        break;
                    case MotionEvent.ACTION_UP:
                        listener.onTalkReleased();
                        break;
                    // A cancelled gesture is reported separately from a normal release.
                    case MotionEvent.ACTION_CANCEL:
                        listener.onTalkCancelled();
                        break;
                    default:
                        break;
                }
                // Consuming the events means the button's own touch handling, including its
                // pressed look, does not run.
                return true;
            }
        });
        speedButton = addButton(SPEED_LABELS[speedIndex], new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: speedIndex 3 (4x) proposes (3 + 1) % 4 = 0, which is 0.5x; the label
                // waits for setSpeedIndex.
                listener.onSpeedChanged((speedIndex + 1) % SPEED_LABELS.length);
            }
        });
        fisheyeButton = addButton("FISH", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes locally before reporting: 1 becomes 2, 2 becomes 3, and 3 becomes 3 % 3
                // + 1 = 1. The new mode goes out through onZoomChanged.
                fisheyeMode = fisheyeMode % FISHEYE_MODE_COUNT + 1;
                listener.onZoomChanged(fisheyeMode);
            }
        });
        cruiseButton = addButton("CRUISE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCruiseChanged(!cruise);
            }
        });
        ptzResetButton = addButton("PTZ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports onFullscreenRequested; setPresetAction sets the button's selected state.
                listener.onFullscreenRequested();
            }
        });
        presetButton = addButton("PRESET", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePresets();
            }
        });
        clipButton = addButton("CLIP", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two reports in this order: the start point alone, then a range of CLIP_LENGTH_MS
                // with the device's time zone.
                listener.onClipRequested(timelinePosition);
                listener.onClipRangeSelected(timelinePosition, timelinePosition + CLIP_LENGTH_MS, deviceConfig.getTimeZone());
            }
        });
        addButton("+", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound here; the screen decides and echoes the result through applyScale
                // or applyScaleLimit.
                listener.onScaleChanged(scale + 1f);
            }
        });
        addButton("-", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never below 1: scale 1.5 sends max(1, 0.5) = 1.
                listener.onScaleChanged(Math.max(1f, scale - 1f));
            }
        });
        zoomInButton = addOpticalZoomButton("Z+", 1);
        zoomOutButton = addOpticalZoomButton("Z-", -1);
        lightButton = addButton("LIGHT", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A current value of 1 sends 0; any other value sends 1.
                listener.onSettingChanged(deviceConfig.getLightControlValue() == 1 ? 0 : 1);
            }
        });
        addButton("CLIPS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloudAlbumOpen();
            }
        });
        eventsButton = addButton("EVENTS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEventsRequested(timelinePosition);
            }
        });
        addButton("ALBUM", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloudAlbumRequested();
            }
        });
        hdButton = addButton("HD", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports onShareRequested, then re-reads the settings at once, so the HD selected
                // state shows deviceConfig as it is right after the report.
                listener.onShareRequested();
                refreshSettings();
            }
        });
        addButton("INFO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInfoToggled();
            }
        });
        powerButton = addButton("POWER", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes cameraOff from the last setCoverState call, which is true while the
                // camera is off.
                listener.onVolumeToggled(cameraOff);
            }
        });
        // refreshSettings shows this when deviceConfig.needsUpdate() is true, and setUpdateStatus
        // shows it for WaitingUpdate; the later call decides.
        upgradeButton = addButton("UPDATE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRefreshRequested();
            }
        });
        refreshButton = addButton("REFRESH", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetryRequested();
            }
        });
        replayButton = addButton("REPLAY", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayStopRequested();
            }
        });
        addButton("SKIP", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStopRequested();
            }
        });
        deleteButton = addButton("DELETE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteDialogRequested();
            }
        });
        addButton("FULL", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrientationToggled();
            }
        });
        addButton("SET", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettingsRequested();
            }
        });
        addButton("BACK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackRequested();
            }
        });
        // Refresh and replay start hidden; showRefreshPlayView, showReplayView and showResumeState
        // bring them up.
        refreshButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);

        bannerText = new TextView(activity);
        bannerText.setTextColor(Color.WHITE);
        bannerText.setVisibility(View.GONE);
        bannerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reports the first item with nextId 0; a null or empty list reports
                // nothing.
                if (adItems != null && !adItems.isEmpty()) {
                    listener.onBannerClicked(adItems.get(0), 0);
                }
            }
        });

        bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.addView(bannerText);
        bottom.addView(controlBar);
        // Starts at the bottom of the overlay, over the video; setAspectRatio may move it.
        overlay.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (container != null) {
            container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows or hides the saved PTZ positions; the list is built on first use and reloaded each
     * time it opens.
     */
    private void togglePresets() {
        // Three cases. The first tap builds and shows the panel, a tap while it is shown hides it,
        // and a tap while it is hidden shows it again; every show ends in reload.
        if (presetPanel == null) {
            presetPanel = new FrameLayout(activity);
            RecyclerView list = new RecyclerView(activity);
            // Both children get their ids before the panel is handed to PtzQuickLocationView.
            list.setId(R.id.rv_ptz_quick_location);
            list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            presetPanel.addView(list);
            final ToggleButton deleteToggle = new ToggleButton(activity);
            deleteToggle.setId(R.id.iv_ptz_quick_location_delete);
            presetPanel.addView(deleteToggle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
            overlay.addView(presetPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            presetView = new PtzQuickLocationView(activity, presetPanel, ptzController, deviceConfig.getSrcId());
            deleteToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presetView.refreshDeleteMode();
                }
            });
        } else if (presetPanel.getVisibility() == View.VISIBLE) {
            // Delete mode is reset before the panel hides.
            presetView.resetDeleteMode();
            presetPanel.setVisibility(View.GONE);
            return;
        }
        presetPanel.setVisibility(View.VISIBLE);
        presetView.reload();
    }

    private TextView addText(LinearLayout parent) {
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        parent.addView(text);
        return text;
    }

    /**
     * An optical zoom button: a tap sets the next zoom level, holding it zooms on step by step.
     */
    private Button addOpticalZoomButton(String label, final int step) {
        Button button = addButton(label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the device's current optical zoom plus step through onVolumeChanged, with
                // no clamping: a value of 3 gives 4 for Z+ and 2 for Z-.
                listener.onVolumeChanged(deviceConfig.getOpticalZoomValue() + step);
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onZoomStep(step);
                // Returning true means the long press does not also fire the tap.
                return true;
            }
        });
        return button;
    }

    /**
     * A null onClick leaves the button with no click listener, as for the talk button.
     */
    private Button addButton(String label, View.OnClickListener onClick) {
        Button button = new Button(activity);
        button.setText(label);
        button.setAllCaps(false);
        if (onClick != null) {
            button.setOnClickListener(onClick);
        }
        controlBar.addView(button);
        return button;
    }

    /**
     * Moves the timeline by offset and plays the record found there, or live once the new point
     * reaches now.
     */
    private void seekBy(long offset) {
        // Example: position 12:00:00 and now 12:00:20. >> gives 12:00:30, which is not before now,
        // so live resumes and timelinePosition stays as it was. << gives 11:59:30 and seeks there.
        long target = timelinePosition + offset;
        if (target >= System.currentTimeMillis()) {
            listener.onResumeLive();
            return;
        }
        seekTo(target, TimelineDataManager.getInstance().findEventAt(target));
    }

    /**
     * Moves the timeline to target and plays the record there (none: the screen says so).
     */
    private void seekTo(long target, TimelineRecord record) {
        // The position is set first so refreshTimeline shows the target; onSeekPosition goes out
        // before onEventSelected.
        timelinePosition = target;
        listener.onSeekPosition(target);
        listener.onEventSelected(record, target);
        refreshTimeline();
    }

    /**
     * Lists the loaded records, newest first: a tap plays one from its start, a long tap on a
     * recording deletes its time range.
     */
    private void showRecords() {
        // Rebuilt from scratch on each call, so rows never pile up across loads.
        recordList.removeAllViews();
        // Section rows come first, then event rows, each in the order TimelineDataManager returns
        // them.
        for (final TimelineRecord record : TimelineDataManager.getInstance().getAllSections()) {
            TextView row = addText(recordList);
            // End is start plus duration: a 10:00:00 start with 90 000 ms gives 10:01:30.
            final long end = record.getStartTime() + record.getDuration();
            row.setText("REC " + timeFormat.format(new Date(record.getStartTime())) + " - " + timeFormat.format(new Date(end)));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekTo(record.getStartTime(), record);
                }
            });
            // Only section rows get a long tap, and it reports their full range.
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onRangeSelected(record.getStartTime(), end);
                    return true;
                }
            });
        }
        for (final TimelineRecord record : TimelineDataManager.getInstance().getAllEvents()) {
            TextView row = addText(recordList);
            // Event rows show the type value from getEventInfo and respond only to a tap.
            row.setText("EVENT " + timeFormat.format(new Date(record.getStartTime())) + " type " + record.getEventInfo().getTimelineEventInfoEventType());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekTo(record.getStartTime(), record);
                }
            });
        }
    }

    private void showTip(String text) {
        tipText.setText(text);
        tipText.setVisibility(View.VISIBLE);
        // Cancelling the pending hide first gives the newest tip a full TIP_DURATION_MS; when the
        // hide runs it also clears the thumbnail and re-enables snapshot.
        handler.removeCallbacks(hideTip);
        handler.postDelayed(hideTip, TIP_DURATION_MS);
    }

    private void setStatus(String text) {
        statusText.setText(text);
    }

    private void refreshStatusLine() {
        StringBuilder sb = new StringBuilder();
        // Joins the non-empty parts with two spaces, then trims the trailing ones: Battery 80% and
        // Wi-Fi 3 with the rest empty give the name, two spaces, then Battery 80%  Wi-Fi 3.
        for (String part : new String[]{batteryText, wifiText, g4Text, liveCountText, updateText}) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(part).append("  ");
            }
        }
        // The name is read from deviceConfig each time, which is why setDeviceName only refreshes.
        titleText.setText(deviceConfig.getName() + "  " + sb.toString().trim());
    }

    /**
     * Compares raw screen coordinates with the view's visible rectangle on screen; null, hidden or
     * fully clipped views never match. Coordinates are truncated to int, and the right and bottom
     * edges count as outside.
     */
    private boolean contains(View view, float rawX, float rawY) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.contains((int) rawX, (int) rawY);
    }

    // ---- screen layout and touch

    public void setPortraitLayout() {
        // Only the flag and the button states change; the layout itself moves in setAspectRatio.
        isLandscape = false;
        refreshSettings();
    }

    /**
     * Call this before setAspectRatio, whose posted task reads isLandscape when it runs.
     */
    public void applyOrientation(boolean isLandscape, boolean isLive) {
        this.isLandscape = isLandscape;
        this.isLive = isLive;
        refreshSettings();
    }

    public boolean isFullScreen() {
        return isLandscape;
    }

    /**
     * Portrait sizes the video container to the ratio and puts the control bar below it;
     * landscape passes the screen size, the container fills the screen and the bar lies over it.
     */
    public void setAspectRatio(final int[] aspectRatio) {
        // aspectRatio[0] is the divisor below, so zero or negative values are refused; a null
        // array or one shorter than two is ignored as well.
        if (container == null || aspectRatio == null || aspectRatio.length < 2 || aspectRatio[0] <= 0) {
            return;
        }
        // Posted, so the width and isLandscape are read when the task runs rather than when it is
        // posted.
        container.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = container.getLayoutParams();
                if (isLandscape) {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    // Example: a width of 1080 and a ratio of {16, 9} give 1080 × 9 / 16 = 607 in
                    // integer maths.
                    params.height = container.getWidth() * aspectRatio[1] / aspectRatio[0];
                }
                // The height is applied, then bottom leaves its current parent, since a view can
                // have only one parent and it is added again below.
                container.setLayoutParams(params);
                ((ViewGroup) bottom.getParent()).removeView(bottom);
                if (isLandscape) {
                    overlay.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                } else {
                    RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // In portrait the container's parent must be a RelativeLayout for this rule to
                    // place the bar under the video.
                    below.addRule(RelativeLayout.BELOW, R.id.dhplayer_videoviewcontainer);
                    ((ViewGroup) container.getParent()).addView(bottom, below);
                }
            }
        });
    }

    public void setTouchListener(final LayoutForTouch.TouchListener touchListener) {
        if (container == null) {
            return;
        }
        // Touches that reach the overlay's own listener report onPlayToggled and are then
        // forwarded, for every event of the gesture (down, moves and up alike), not once per tap.
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onPlayToggled();
                touchListener.onTouch(event);
                return true;
            }
        });
    }

    public boolean isInPlayerArea(float rawX, float rawY) {
        return contains(container, rawX, rawY);
    }

    /**
     * Matches the control bar or the banner, whichever is visible.
     */
    public boolean isInTouchArea(float rawX, float rawY) {
        return contains(controlBar, rawX, rawY) || contains(bannerText, rawX, rawY);
    }

    /**
     * Inside the player view but not over the control bar or the banner.
     */
    public boolean isInVideoSpace(float rawX, float rawY) {
        return contains(activity.findViewById(R.id.dh_player), rawX, rawY) && !isInTouchArea(rawX, rawY);
    }

    /**
     * Stores the same scale as applyScaleLimit; this one writes it to the status line, the other
     * shows it as a tip for TIP_DURATION_MS. Locale.US keeps the point: 2.5 shows x2.5.
     */
    public void applyScale(float scale) {
        this.scale = scale;
        setStatus(String.format(Locale.US, "x%.1f", scale));
    }

    public void applyScaleLimit(float scale) {
        this.scale = scale;
        showTip(String.format(Locale.US, "x%.1f", scale));
    }

    /**
     * Showing the bar asks the screen to open the timeline; hiding it reports nothing.
     */
    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        controlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            listener.onOpenTimeline();
        }
    }

    public boolean isTimelineVisible() {
        return controlsVisible;
    }

    public void dismissOverlays() {
        // Cancels the pending hide and runs it now, so the tip, thumbnail and snapshot state reset
        // at once.
        handler.removeCallbacks(hideTip);
        hideTip.run();
    }

    /**
     * Resets local UI only (the talk button's pressed look, the record state and the overlays) and
     * makes no listener call.
     */
    public void release2() {
        talkButton.setPressed(false);
        setRecording(false);
        dismissOverlays();
    }

    public void destroy() {
        // Drops every pending post of this handler, hideTip included, then detaches the overlay.
        handler.removeCallbacksAndMessages(null);
        if (container != null) {
            container.removeView(overlay);
        }
    }

    // ---- device settings

    public void refreshSettings() {
        // Rebuilds the button states from scratch, so visibility set elsewhere, by initFishEye or
        // setUpdateStatus for example, lasts only until the next call.
        boolean live = listener.isPlayingLive();
        liveButton.setEnabled(!live);
        pauseButton.setVisibility(live ? View.GONE : View.VISIBLE);
        talkButton.setVisibility(deviceConfig.isAudioTalkEnabled() ? View.VISIBLE : View.GONE);
        fisheyeButton.setVisibility(deviceConfig.isFisheyeMode() ? View.VISIBLE : View.GONE);
        cruiseButton.setVisibility(deviceConfig.isFisheyeMode() ? View.VISIBLE : View.GONE);
        // PTZ needs device support and privPtz 1; PRESET also shows for devices that have presets
        // without PTZ.
        ptzResetButton.setVisibility(deviceConfig.isSupportPtzFeature() && privPtz == 1 ? View.VISIBLE : View.GONE);
        presetButton.setVisibility((deviceConfig.isSupportPtzFeature() || deviceConfig.isSupportNoPTZPreset()) && privPtz == 1
                ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(deviceConfig.isPrivateShare() ? View.VISIBLE : View.GONE);
        upgradeButton.setVisibility(deviceConfig.needsUpdate() ? View.VISIBLE : View.GONE);
        zoomInButton.setVisibility(deviceConfig.isOpticalZoomEnabled() ? View.VISIBLE : View.GONE);
        zoomOutButton.setVisibility(deviceConfig.isOpticalZoomEnabled() ? View.VISIBLE : View.GONE);
        lightButton.setVisibility(deviceConfig.isSupportLightControl() ? View.VISIBLE : View.GONE);
        // CLIP is enabled only during playback while no local record is running.
        clipButton.setEnabled(!clipInProgress && !live);
        hdButton.setSelected(deviceConfig.isHdVideoOn());
        refreshStatusLine();
    }

    public void refreshDeviceInfo() {
        refreshSettings();
    }

    public void refreshDeviceStatus() {
        // setCoverState sets the same selected state from the cover flag; the later call wins.
        powerButton.setSelected(deviceConfig.isTurnedOn());
        refreshSettings();
    }

    public void setDeviceName(String name) {
        refreshStatusLine();
    }

    public void setPrivateShare(int privView, int privPtz) {
        // Only privPtz is kept; it takes effect through refreshSettings.
        this.privPtz = privPtz;
        refreshSettings();
    }

    public void setPlayMode(int leftDays) {
        // Example: 5 shows 5d; 0 or less clears the status line.
        setStatus(leftDays > 0 ? leftDays + "d" : "");
    }

    public void setPresetAction(int presetState) {
        // Any positive state marks the PTZ button as selected.
        ptzResetButton.setSelected(presetState > 0);
    }

    public void setGatewayDefence(boolean isDefenceOn) {
        showTip(isDefenceOn ? "Defence on" : "Defence off");
    }

    public void setCoverState(boolean cameraOff) {
        this.cameraOff = cameraOff;
        powerButton.setSelected(!cameraOff);
        // Turning the camera back on leaves the status text as it was.
        if (cameraOff) {
            setStatus("Camera off");
        }
    }

    public int getFisheyeMode() {
        return fisheyeMode;
    }

    /**
     * Forces both fisheye buttons visible until the next refreshSettings, which goes by
     * isFisheyeMode.
     */
    public void initFishEye() {
        fisheyeButton.setVisibility(View.VISIBLE);
        cruiseButton.setVisibility(View.VISIBLE);
    }

    public void setCruise(boolean cruise) {
        this.cruise = cruise;
        cruiseButton.setSelected(cruise);
    }

    public void updatePtzPosition(int zoom, int duration) {
        setStatus("PTZ " + zoom);
    }

    // ---- play state

    public void onLiveStart() {
        // Marks live before the first frame: the status shows Connecting and the live-dependent
        // buttons refresh.
        isLive = true;
        isRendering = false;
        setStatus("Connecting");
        refreshSettings();
    }

    public void enterLiveMode() {
        isLive = true;
        refreshSettings();
    }

    public void updateLiveState(boolean isLive) {
        this.isLive = isLive;
        refreshSettings();
    }

    public void setRenderState(boolean isLive) {
        // Called for the first rendered frame; the status switches to Live or Playback.
        isRendering = true;
        this.isLive = isLive;
        setStatus(isLive ? "Live" : "Playback");
        refreshSettings();
    }

    public void showStandby() {
        // Also hides refresh and replay, which showResumeState or the show setters may have
        // brought up.
        isRendering = false;
        setStatus("Loading");
        refreshButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
    }

    public void showClosed() {
        isRendering = false;
        setStatus("Waiting for the camera");
    }

    public void showConnectionLost() {
        isRendering = false;
        setStatus("Camera offline");
    }

    public void showResumeState() {
        isRendering = false;
        setStatus("No network");
        // Offers REFRESH, which reports onRetryRequested.
        refreshButton.setVisibility(View.VISIBLE);
    }

    public void showRefreshPlayView(boolean show) {
        refreshButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showReplayView(boolean show) {
        replayButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        muteButton.setSelected(muted);
    }

    public void setSpeedIndex(int speedIndex, boolean isRendering) {
        // An index outside 0 to 3 is ignored but the enabled state is still applied, so 4 keeps
        // the old label.
        if (speedIndex >= 0 && speedIndex < SPEED_LABELS.length) {
            this.speedIndex = speedIndex;
            speedButton.setText(SPEED_LABELS[speedIndex]);
        }
        speedButton.setEnabled(isRendering);
    }

    public void setEventListVisible(boolean visible) {
        eventsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // ---- talk, record, snapshot

    public void setAudioTalkEnabled(boolean enabled) {
        // Both talk setters write talkEnabled; this one shows it as the selected state, while
        // setTalkButtonEnabled shows it as the enabled state.
        talkEnabled = enabled;
        talkButton.setSelected(enabled);
    }

    public void setTalkButtonEnabled(boolean enabled) {
        talkEnabled = enabled;
        talkButton.setEnabled(enabled);
    }

    public void showTalkVolume(long decibel) {
        setStatus("Talk " + decibel + " dB");
    }

    public void setRecording(boolean recording) {
        // A local mirror only; it decides whether REC asks to start or to stop.
        this.recording = recording;
        recordButton.setSelected(recording);
    }

    public void setLocalRecord(boolean inProgress) {
        // Goes through refreshSettings, which enables CLIP only while this is false.
        clipInProgress = inProgress;
        refreshSettings();
    }

    public void setCaptureBusy(boolean busy) {
        // hideTip re-enables a busy button after TIP_DURATION_MS even if no result arrives; false
        // enables it at once.
        snapshotButton.setEnabled(!busy);
        if (busy) {
            handler.removeCallbacks(hideTip);
            handler.postDelayed(hideTip, TIP_DURATION_MS);
        }
    }

    public void setSnapshotMode(boolean enabled) {
        snapshotButton.setSelected(enabled);
    }

    public void snapshotDone() {
        showTip("Done");
    }

    public void showCapturedFrame(Bitmap frame) {
        // A null frame is ignored and leaves any current thumbnail in place.
        if (frame == null) {
            return;
        }
        capturedImage.setImageBitmap(frame);
        capturedImage.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideTip);
        handler.postDelayed(hideTip, TIP_DURATION_MS);
    }

    /**
     * In portrait the saved picture is shown as a thumbnail; returns false when the screen
     * should show its own message instead.
     */
    public boolean showSnapshotResult(SnapshotManager.SnapshotResult result) {
        // Landscape, a null result or an empty path all return false before any decoding.
        if (isLandscape || result == null || TextUtils.isEmpty(result.path)) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(result.path);
        // A file that cannot be decoded also returns false.
        if (bitmap == null) {
            return false;
        }
        showCapturedFrame(bitmap);
        return true;
    }

    // ---- device status line

    public void setBatteryValue(int status, int percent) {
        // A negative percent drops the number, and status 1 adds low either way: 15 with 1 gives
        // Battery 15% low, while -1 with 1 gives only low.
        batteryText = percent >= 0 ? "Battery " + percent + "%" : "";
        if (status == 1) {
            batteryText = batteryText + " low";
        }
        refreshStatusLine();
    }

    public void updateDoorbellBattery() {
        refreshStatusLine();
    }

    public void setWifiStrength(int level) {
        // The level is shown as given: 3 gives Wi-Fi 3.
        wifiText = "Wi-Fi " + level;
        refreshStatusLine();
    }

    public void set4GStrength(int level) {
        g4Text = "4G " + level;
        refreshStatusLine();
    }

    public void showLiveCount(int count) {
        liveCountText = count + " viewing";
        refreshStatusLine();
    }

    public void showMissedEventCount(int count) {
        // Zero or less shows the plain label; 4 shows EVENTS 4.
        eventsButton.setText(count > 0 ? "EVENTS " + count : "EVENTS");
    }

    public void setUpdateStatus(UpdateProgress.UpdateStatus status) {
        // NoUpdate clears the status part, and any other status shows its enum name. UPDATE shows
        // only for WaitingUpdate, until refreshSettings sets it again from needsUpdate.
        updateText = status == UpdateProgress.UpdateStatus.NoUpdate ? "" : String.valueOf(status);
        upgradeButton.setVisibility(status == UpdateProgress.UpdateStatus.WaitingUpdate ? View.VISIBLE : View.GONE);
        refreshStatusLine();
    }

    public void showUpdateProgress(int progress) {
        // Example: 45 shows Updating 45% in the status line.
        updateText = "Updating " + progress + "%";
        refreshStatusLine();
    }

    public void showUpdateComplete() {
        updateText = "";
        refreshStatusLine();
        showTip("Update completed");
    }

    public void showUpdateFailed() {
        updateText = "";
        refreshStatusLine();
        showTip("Update failed");
    }

    // ---- tips and ads

    public void showPtzHint() {
        showTip("Swipe the picture to turn the camera");
    }

    public void showPtzTip(boolean show) {
        if (show) {
            showPtzHint();
        } else {
            // Hides whatever tip is showing, not only this one, along with the thumbnail.
            dismissOverlays();
        }
    }

    public void showSwitchTip(boolean show) {
        if (show) {
            showTip("Tap LIVE to return to live view");
        } else {
            dismissOverlays();
        }
    }

    public void showDoorbellSleepHint() {
        showTip("The doorbell went to sleep");
    }

    public void setAdItems(List<AdItem> list) {
        adItems = list;
        // The banner shows only when the first item has a name; otherwise it hides, so its tap
        // cannot fire.
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(list.get(0).name)) {
            bannerText.setText(list.get(0).name);
            bannerText.setVisibility(View.VISIBLE);
        } else {
            bannerText.setVisibility(View.GONE);
        }
    }

    // ---- timeline

    /**
     * Called every second with the time played so far (-1 when stopped) and the time shown;
     * playback that reaches now asks to go live.
     */
    public void updateTimeline(long playDuration, long currentTime, boolean isLive, boolean showSpeed,
                               List<EventInfo.EventType> events, String speed) {
        this.isLive = isLive;
        // A time of zero or less keeps the previous position.
        if (currentTime > 0) {
            timelinePosition = currentTime;
        }
        speedText = showSpeed ? speed : "";
        // Whole seconds by integer division: 12 500 ms with speed 2x shown gives 2x  12s; -1 adds
        // nothing.
        if (playDuration >= 0) {
            speedText = speedText + "  " + playDuration / 1000 + "s";
        }
        // Reported on every call while playback shows a time at or after now, not just once.
        if (!isLive && currentTime >= System.currentTimeMillis()) {
            listener.onAutoGotoLiveToggled(true);
        }
        refreshTimeline();
    }

    public void seekTo(long timestamp, boolean isLive) {
        // Does not redraw; onSeekFinished does that once the seek completes.
        timelinePosition = timestamp;
        this.isLive = isLive;
    }

    public void onSeekFinished() {
        refreshTimeline();
    }

    public void refreshTimeline() {
        // The time comes first, then LIVE, the speed text and ... while loading, each after two
        // spaces.
        StringBuilder sb = new StringBuilder(timeFormat.format(new Date(timelinePosition)));
        sb.append(isLive ? "  LIVE" : "");
        if (!TextUtils.isEmpty(speedText)) {
            sb.append("  ").append(speedText);
        }
        if (timelineLoading) {
            sb.append("  ...");
        }
        timeText.setText(sb.toString());
    }

    public void resetTimeline() {
        // Goes back to now and to loading; the record rows stay until hideLoading rebuilds them.
        timelinePosition = System.currentTimeMillis();
        timelineLoading = true;
        refreshTimeline();
    }

    public void hideLoading() {
        // Clears the loading mark and rebuilds the record rows from the loaded data.
        timelineLoading = false;
        showRecords();
        refreshTimeline();
    }

    public void updateTimelineEvents(boolean isEventRange) {
        hideLoading();
    }

    public void updateTimelineSections(boolean isEventRange) {
        hideLoading();
    }

    public long getCurrentPosition() {
        return timelinePosition;
    }

    /**
     * The first record that overlaps [start, end].
     */
    public TimelineRecord findRecordInRange(long start, long end) {
        // A record ending after start overlaps [start, end] when it also starts before end: for
        // 10:00 to 10:05, one running from 9:58 to 10:01 matches. If none does, the record at
        // start is returned.
        for (TimelineRecord record : TimelineDataManager.getInstance().getEventsEndingAfter(start)) {
            if (record.getStartTime() < end) {
                return record;
            }
        }
        return TimelineDataManager.getInstance().findEventAt(start);
    }

    /**
     * The record with eventId, or the one at time when the id is empty or unknown.
     */
    public TimelineRecord findEventRecord(long time, String eventId) {
        if (!TextUtils.isEmpty(eventId)) {
            for (TimelineRecord record : TimelineDataManager.getInstance().getAllEvents()) {
                // Matched by getRecordId, and the first match wins.
                if (eventId.equals(record.getRecordId())) {
                    return record;
                }
            }
        }
        return TimelineDataManager.getInstance().findEventAt(time);
    }
}
