/*
 * Shows a camera's event timeline as a swipe-to-refresh list with three filter bars (device, event
 * type, day), an edit mode for deleting many events at once, a toast after a clip is saved, and
 * banner and dialog ads. It is the view side of a presenter contract: taps and filter choices call
 * the presenter, which answers through methods such as showEvents, appendEvents, showNoEvents,
 * showNoDevices and showCloudResult. onCreateView builds the presenter before initViews, because
 * the popups and click handlers read it. Becoming visible through setUserVisibleHint reloads
 * devices and runs selectDevice, which passes the device to the presenter and can clear and reload
 * the list. Shared state is editMode, scrolledUp and canShowAd, and uiHandler runs the delayed
 * steps and the delete message.
 */
package com.arcsoft.closeli.dhmain2.message.event;

import com.arcsoft.privarex.dhmain2.message.event.EventListAdapter;
import com.arcsoft.privarex.dhmain2.message.event.TimelineContract;
import com.arcsoft.privarex.dhmain2.message.event.EventType;
import com.arcsoft.privarex.dhmain2.message.event.TimelineModelImpl;
import com.arcsoft.privarex.dhmain2.message.event.TimelinePresenterImpl;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.privarex.banner.BannerPresenter;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.privarex.dhmain2.ContentHost;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.dhmain2.message.callback.MessageListener;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.privarex.utils.CustomDialog;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.HideViewRunnable;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.WeakHandler;
import com.arcsoft.closeli.widget.SwipeItemLayout;
import com.arcsoft.closeli.widget.calendar.model.CalendarDate;
import com.arcsoft.closeli.widget.calendar.listener.OnPagerChangeListener;
import com.arcsoft.closeli.widget.calendar.listener.OnSingleChooseListener;
import com.arcsoft.closeli.widget.calendar.view.CLCalendar;
import com.arcsoft.closeli.widget.popup.DevicePopupAdapter;
import com.arcsoft.closeli.widget.popup.OnItemClickListener;
import com.arcsoft.closeli.widget.popup.ScreenPopupWindow;
import com.arcsoft.flybanner.FlyBanner;
import com.arcsoft.flybanner.FlyIndicator;
import com.privarex.devicecomponents.CameraDevice;
import com.squareup.picasso.Picasso;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clsdk.core.util.LocaleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * Acts as the swipe-refresh listener, as a ContentHost that hands itself back through getFragment,
 * and as the timeline view. onDeviceChanged and showMessage react to device changes made
 * elsewhere.
 */
public class EventListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ContentHost, TimelineContract.TimelineView, MessageListener {
    /**
     * Set only in accept. It stays null until the presenter hands itself over, which is why
     * setUserVisibleHint, onDeviceChanged and showMessage check it first.
     */
    private TimelineContract.TimelinePresenter presenter;

    private RecyclerView eventsRecycler;
    private SwipeRefreshLayout refreshLayout;
    private TextView tipsText;
    private RelativeLayout deviceListLayout;
    private RelativeLayout eventTypeLayout;
    private RelativeLayout timerLayout;
    private TextView deviceListText;
    private TextView eventTypeText;
    private TextView timerText;
    private CheckBox editCheckBox;
    private View expireParent;
    private View toastParent;
    private View divider;
    private View deleteParent;
    private TextView deleteText;
    private CheckBox chooseAllCheckBox;
    private ImageView backButton;

    private EventListAdapter adapter;
    private CLCalendar calendar;
    private ScreenPopupWindow calendarPopup;
    private SwipeItemLayout.SwipeItemDecoration swipeItemDecoration;
    private DevicePopupAdapter devicePopup;
    private DevicePopupAdapter<EventType> eventTypePopup;
    /**
     * Mirrors the last setEditMode call. showNoEvents reads it to keep the filters locked while
     * rows are being selected, and selectDevice reads it when asked to reset editing.
     */
    private boolean editMode;
    /**
     * source and channelId stay null when no arguments were given, and fromPlayer stays 0.
     * TextUtils.isEmpty treats a null source like an empty one.
     */
    private String source;
    private String channelId;
    private int fromPlayer;
    /**
     * Set on each finger-up by the touch listener and cleared when a day is chosen. A scroll that
     * settles only loads more events when this is true.
     */
    private boolean scrolledUp;

    /**
     * Created lazily by showBanner, once, and only when the host is a FragmentActivity. After that
     * it only decides visibility.
     */
    BannerPresenter bannerHelper;
    View bannerClose;
    FlyBanner banner;
    FlyIndicator bannerIndicator;

    /**
     * The bundle keys ".fromplayer", ".src" and ".CHANNEL_ID" are read back in onCreateView.
     */
    public static EventListFragment newInstance(Bundle bundle) {
        EventListFragment fragment1 = new EventListFragment();
        fragment1.setArguments(bundle);
        return fragment1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_list, container, false);

        EventType selectedEventType = EventType.EVENT_ALL;
        // Without arguments, the fields keep their defaults and the type filter stays at all
        // events.
        if (null != getArguments()) {
            fromPlayer = getArguments().getInt(".fromplayer", -1);
            source = getArguments().getString(".src", "");
            channelId = getArguments().getString(".CHANNEL_ID", "");
        }
        // Any other value, including the -1 default for a missing key, keeps the all-events
        // filter.
        if (913 == fromPlayer) { //人形检测
            selectedEventType = EventType.EVENT_PEOPLE_DETECTION;
        }

        // The instance is not stored here. The presenter field is filled only when accept is
        // called, so it must already have been handed over before initViews runs, because
        // initDevicePopup reads presenter.getDevices().
        new TimelinePresenterImpl(this, new TimelineModelImpl(), source, channelId, selectedEventType);
        initViews(view);
        // Outside NewMainActivity, no tab switch will ever mark this fragment visible. Marking it
        // visible now makes setUserVisibleHint load devices and pick one straight away.
        if (!(getActivity() instanceof NewMainActivity)) {
            setUserVisibleHint(true);
        }

        return view;
    }

    /**
     * True while resumed and not yet used. It is cleared by onPause and by showing an ad, and set
     * back to true on resume and when the fragment is hidden, so at most one ad dialog appears per
     * visible period.
     */
    private boolean canShowAd = true;

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("MessageFragment", "DeviceComponents : MessageFragment onResume");
        // Inside NewMainActivity, resuming counts as visible only when the event tab is current,
        // so the ad and reload do not run behind another tab.
        if (getActivity() != null && getActivity() instanceof NewMainActivity
                && ((NewMainActivity) getActivity()).isEventTab()) {
            setUserVisibleHint(true);
        }
        calendar.refresh();
        canShowAd = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        canShowAd = false;
    }

    /**
     * Fetches the ad for position "49" and lets SystemUtils build the dialog. The final decision
     * is made in the ready callback, because the fragment's state can change while the dialog is
     * prepared.
     */
    private void showBootstrapAdvert() {
        GetBootStrapAdvertResult.AdsBean ad = AdsManager.getInstance().getAdForPosition("49");
        // Returns early with no ad, an ad with no image URL, or when ads are not allowed right
        // now, so no dialog is built at all.
        if (ad == null || TextUtils.isEmpty(ad.getImageUrl()) || !canShowAd) {
            return;
        }

        SystemUtils.showAdDialog(getActivity(), ad, new SystemUtils.AdDialogListener() {
            @Override
            public void onDialogReady(Dialog dialog) {
                // The callback can arrive after the fragment has left its activity. In that case
                // the dialog is just never shown.
                if (getActivity() == null) {
                    return;
                }
                // Clearing canShowAd before showing stops a second ready callback from showing a
                // duplicate ad dialog.
                if (getUserVisibleHint() && canShowAd && !getActivity().isFinishing() && AdsManager.getInstance().shouldShowAd(ad.getType(), ad.getShowRule())) {
                    canShowAd = false;
                    MtaStatisticUtils.reportEvent("Activity_" + ad.getType(), "Show");

                    dialog.show();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && presenter != null) {
            presenter.reloadDevices();
            boolean noDevice = adapter != null && adapter.getItemCount() == 0;
            CameraDevice device = presenter.getDevice(presenter.getSelectedIndex());
            if (!noDevice && device != null && device.isExpired()) {
                noDevice = true;
            }
            selectDevice(presenter.getSelectedIndex(), false, noDevice);
            showBootstrapAdvert();
        }
        // Hiding the fragment re-arms the ad, so the next time it becomes visible it may show one
        // again.
        if (!isVisibleToUser) {
            canShowAd = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        backButton = view.findViewById(R.id.iv_back);
        // Adds the status-bar height as top padding to the top bar and hides the back button,
        // because there is nothing to go back to in this case.
        if (TextUtils.isEmpty(source)) {
            /* 消息页面过来的情况 */
            view.findViewById(R.id.rl_top_bar).setPadding(0, DisplayUtils.getStatusBarHeight((Context) this.getActivity()), 0, 0);
            backButton.setVisibility(View.GONE);
        }

        chooseAllCheckBox = view.findViewById(R.id.cb_choose_all);
        chooseAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a real tap counts. setChecked calls from setEditMode and onPlayStateChanged
                // also fire this listener, but they must not select or deselect every row.
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    adapter.selectAll();
                } else {
                    adapter.deselectAll();
                }
            }
        });


        toastParent = view.findViewById(R.id.toast_parent);
        tipsText = view.findViewById(R.id.tv_tips);

        refreshLayout = view.findViewById(R.id.srl_events);
        refreshLayout.setColorSchemeResources(R.color.app_base, R.color.theme_icon_red, R.color.theme_icon_tip, R.color.theme_icon_sub);
        refreshLayout.setOnRefreshListener(this);

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        divider = view.findViewById(R.id.divider);

        editCheckBox = view.findViewById(R.id.iv_edit);
        editCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same tap-only guard applies. setEditMode itself calls
                // editCheckBox.setChecked, and that change must not start another mode switch. A
                // position of -1 means no particular row is chosen.
                if (!buttonView.isPressed()) return;
                setEditMode(isChecked, -1);
            }
        });


        expireParent = view.findViewById(R.id.rl_expire_parent);
        view.findViewById(R.id.tv_continue_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relay devices send their id as the sub-source and a null source. Other devices
                // send it as the source and a null sub-source.
                CameraDevice device = presenter.getDevice(presenter.getSelectedIndex());
                if (device != null) {
                    MtaStatisticUtils.reportEvent("36_buy_click", "event_list");
                    String srcId = device.isRelayDevice() ? null : device.getSrcId();
                    String subSrcId = device.isRelayDevice() ? device.getSrcId() : null;
                    Intent buyIntent = AdvertJumpUtil.buildPayIntent(activity, srcId, 16, subSrcId);
                    startActivity(buyIntent);
                }
            }
        });


        deleteParent = view.findViewById(R.id.ll_delete_event_parent);
        // An empty listener still makes the delete bar clickable. Taps on it are therefore used up
        // by the bar and do not reach the list underneath.
        deleteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        deleteText = view.findViewById(R.id.tv_delete_event);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete();
            }
        });
        // Stays disabled until onPlayStateChanged reports at least one selected event.
        deleteText.setEnabled(false);



        /**
         * 设备列表选择框
         */
        deviceListLayout = view.findViewById(R.id.rl_device_list);
        deviceListText = view.findViewById(R.id.tv_device_list);
        // Must run after deviceListLayout and deviceListText are found, because it adds the click
        // handler to them.
        initDevicePopup();


        /**
         * 事件类型选择框
         */
        eventTypeLayout = view.findViewById(R.id.rl_event_type);
        eventTypeText = view.findViewById(R.id.tv_event_type);
        initEventTypePopup();
        eventTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the popup and swaps the arrow icon. Closing it by other means
                // resets the arrow through dismissListener.
                if (eventTypePopup == null) return;
                if (eventTypePopup.isShowing()) {
                    eventTypePopup.dismiss();
                    eventTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
                } else {
                    eventTypePopup.showAsDropDown(divider);
                    eventTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_p), null);
                }
            }
        });


        /**
         * 日期选择框
         */
        timerLayout = view.findViewById(R.id.rl_timer);
        timerText = view.findViewById(R.id.tv_timer);
        timerText.setText(SystemUtils.getShortDate());

        // Inflated without a parent because it becomes the content view of calendarPopup, not part
        // of the fragment's layout.
        View popupWindowView = inflater.inflate(R.layout.popupwindow_date_picker, null);
        calendar = popupWindowView.findViewById(R.id.calendar);
        calendar.setPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                Logger.info("MessageFragment", String.format(Locale.getDefault(), "date[0] = %d, date[1] = %d, date[2] = %d", date[0], date[1], date[2]));
            }
        });
        calendar.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onDateChosen(View view, CalendarDate date) {
                if (adapter == null) return;
                // Clearing this stops the idle scroll state that follows the list reset from
                // starting a load-more for the new day.
                scrolledUp = false;

                Logger.info("MessageFragment", String.format(Locale.getDefault(), "date[0] = %d, date[1] = %d, date[2] = %d", date.getDate()[0], date.getDate()[1], date.getDate()[2]));
                adapter.clearEvents();
                // This local Calendar hides the field of the same name. The picker's month is
                // 1-based and Calendar.MONTH is 0-based, so a picked month of 3 is stored as 2.
                // Hour, minute and second are set to zero to get the start of the chosen day in
                // the default time zone.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, date.getDate()[0]);
                calendar.set(Calendar.MONTH, date.getDate()[1] - 1);
                calendar.set(Calendar.DAY_OF_MONTH, date.getDate()[2]);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                presenter.seekTo(calendar.getTimeInMillis());
                timerText.setText(formatDate(date));
                calendarPopup.dismiss();
                // Choosing a new day also leaves row selection, so no selection carries over into
                // another day's list.
                adapter.setSelectionMode(false);
            }
        });

        calendarPopup = new ScreenPopupWindow(activity);
        calendarPopup.setContentView(popupWindowView);
        // A tap on the popup's root view, outside the calendar, closes the picker.
        popupWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarPopup.dismiss();
            }
        });

        timerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarPopup.isShowing()) {
                    calendarPopup.dismiss();
                    timerText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
                } else {
                    calendarPopup.showAsDropDown(divider);
                    timerText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_p), null);
                }
            }
        });
        // The shared listener resets all three arrows, however the popup was closed.
        calendarPopup.setOnDismissListener(dismissListener);


        eventsRecycler = view.findViewById(R.id.rv_events);

        adapter = new EventListAdapter(activity, null, this);
        // A row handed back through this listener turns on edit mode with that row as the starting
        // point. The checkbox is ticked here in code, so its tap-only listener ignores the change.
        adapter.setListener(position -> {
            editCheckBox.setChecked(true);
            setEditMode(true, position);
        });
        eventsRecycler.setAdapter(adapter);

        // Records whether the last gesture moved up by more than the touch slop; returning false
        // leaves the event to the RecyclerView for normal scrolling. It listens before the rows,
        // which take the touch down themselves.
        eventsRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            // Kept per listener, between the finger-down and the finger-up of one gesture.
            float downY;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float moveUpY = event.getY();
                        ViewConfiguration conf = ViewConfiguration.get(context);
                        // A positive difference means the finger moved up. For example, down at
                        // y=800 and up at y=700 gives 100, which is more than a typical slop of a
                        // few dozen pixels, so scrolledUp becomes true. Any downward move gives a
                        // negative difference and false.
                        if (downY - moveUpY > conf.getScaledTouchSlop()) {
                            scrolledUp = true;
                        } else {
                            scrolledUp = false;
                        }
                        break;

                }

                return false;
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        eventsRecycler.setLayoutManager(layoutManager);

        // Created before setSwipeItemEnabled, which attaches it. setEditMode later removes it and
        // adds it back.
        swipeItemDecoration = new SwipeItemLayout.SwipeItemDecoration(getContext());
        setSwipeItemEnabled(true);
        eventsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final int lastPosition = layoutManager.findLastVisibleItemPosition();

                if (adapter != null) {
                    // Loading more needs all of these: the scroll has settled, the last gesture
                    // moved up, and the last visible position is the last item. For example, with
                    // 20 items, position 19 passes because 19 + 1 == 20. It also needs no refresh
                    // running and the adapter not in cloud mode.
                    if (scrolledUp && (newState == RecyclerView.SCROLL_STATE_IDLE)) {
                        if (lastPosition + 1 == adapter.getItemCount()) {
                            if (!refreshLayout.isRefreshing()) {
                                //刷新
                                if (!adapter.isCloudMode()) {
                                    // The adapter stays at view type 2 until appendEvents or
                                    // showNoEvents sets it back to 1. The presenter is called 500
                                    // ms later through uiHandler.
                                    adapter.setViewType(2);
                                    adapter.notifyDataSetChanged();

                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            presenter.loadMoreEvents();
                                        }
                                    }, 500);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Locked until setRefreshEnabled(true) unlocks it, and that only happens when the
        // presenter reports an empty source.
        deviceListLayout.setEnabled(false);
        deviceListText.setEnabled(false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        banner = view.findViewById(R.id.flyBanner);
        bannerIndicator = view.findViewById(R.id.layIndicator);
        bannerClose = view.findViewById(R.id.btnBannerClose);
        // Hides the banner, its indicator and the close button together for as long as this view
        // exists, or until showBanner changes them again.
        bannerClose.setOnClickListener(view1 -> {
            setBannerVisible(false);
        });
    }

    /**
     * LocaleUtils.getLocale() is checked only for the substring "fr". For a picked day [year, 3,
     * 7], French gives "07/03" (day/month) and every other locale gives "03-07" (month-day).
     */
    private String formatDate(CalendarDate date) {
        if (LocaleUtils.getLocale().toLowerCase().contains("fr")) {
            return String.format(Locale.getDefault(), "%02d/%02d", date.getDate()[2], date.getDate()[1]);
        }
        return String.format(Locale.getDefault(), "%02d-%02d", date.getDate()[1], date.getDate()[2]);
    }

    /**
     * The first call creates the helper, starts the banner for position "47" and sets the close
     * button from that first result. Every call, the first included, then shows the banner only
     * when the device has expired and the helper says "47" should still be shown.
     */
    public void showBanner(boolean isExpired) {
        if (bannerHelper == null && getActivity() instanceof FragmentActivity) {
            bannerHelper = new BannerPresenter(getActivity(), banner, bannerIndicator);
            boolean canShowBanner = bannerHelper.showBanner("47");
            bannerClose.setVisibility((isExpired && canShowBanner) ? View.VISIBLE : View.GONE);
        }
        if (bannerHelper != null) {
            setBannerVisible(isExpired && bannerHelper.shouldShow("47"));
        }
    }

    private void setBannerVisible(boolean visible) {
        bannerClose.setVisibility(visible ? View.VISIBLE : View.GONE);
        banner.setVisibility(visible ? View.VISIBLE : View.GONE);
        bannerIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }



    /**
     * When saveToCloudAlbum is true, the toast shows the added-to-album text. Otherwise it shows
     * errorMsg and hides the second line. Fish-eye cameras whose image type is not 1 use the
     * adapter's event thumbnail, FIT_XY and the fish-eye placeholder. All other cameras use the
     * per-device thumbnail with CENTER_CROP.
     */
    private void showSavedToast(boolean saveToCloudAlbum, String errorMsg, EventInfo event) {
        CameraDevice device = presenter.getDevice(presenter.getSelectedIndex());
        // Returns with no toast when there is no selected device, because the thumbnail URL and
        // the album target both need one.
        if (device == null) return;

        SystemUtils.showViewWithAnimation(toastParent, hideViewRunnable);
        ImageView imgView = toastParent.findViewById(R.id.toast_image);
        TextView textSaveSuc = toastParent.findViewById(R.id.toast_tv_save_success);
        TextView textSaveTo = toastParent.findViewById(R.id.toast_tv_save_to);
        if (saveToCloudAlbum) {
            textSaveSuc.setText(getActivity().getResources().getString(R.string.toast_has_been_added));
            textSaveTo.setText(getActivity().getResources().getString(R.string.to_cloud_album));
            textSaveTo.setVisibility(View.VISIBLE);
        } else {
            textSaveSuc.setText(errorMsg);
            textSaveTo.setVisibility(View.GONE);
        }
        boolean showFishEyeImage = device.isFishEyeCamera() && (device.getImageType() != 1);
        String url;
        if (showFishEyeImage) {
            url = adapter.buildThumbnailUrl(event.getDownloadServer(), event.getEventId());
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            url = adapter.buildDeviceThumbnailUrl(event.getDownloadServer(), event.getEventId(), device.getSrcId());
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Picasso.get()
                .load(url)
                .placeholder(showFishEyeImage ? R.drawable.news_defaultimg_fisheye_n : R.drawable.news_defaultimg_n)
                .into(imgView);

        // The listener is replaced on every toast. It looks up the device that is selected at tap
        // time, not the one used when the toast was built. Channel devices open the album under
        // their relay source id.
        toastParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CameraDevice d = presenter.getDevice(presenter.getSelectedIndex());
                if (d == null) return;
                Intent intent = new Intent();
                intent.putExtra(".src", d.isChannelDevice() ? d.getRelaySrcId() : d.getSrcId());
                intent.putExtra(".ALBUM_TYPE", 901);
                intent.setClass(activity, CloudAlbumActivity.class);
                startActivity(intent);
            }
        });
    }


    private void setSwipeItemEnabled(boolean enabled) {
        // Removing before adding keeps at most one copy of the decoration. With false, the
        // decoration is just removed.
        eventsRecycler.removeItemDecoration(swipeItemDecoration);
        if (enabled) {
            eventsRecycler.addItemDecoration(swipeItemDecoration);
        }
    }

    @Override
    public void accept(TimelineContract.TimelinePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEvents(List<EventInfo> events) {
        adapter.clearEvents();
        adapter.addEvents(events);
        tipsText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        refreshLayout.setRefreshing(false);
        eventsRecycler.scrollToPosition(0);
    }

    @Override
    public void appendEvents(List<EventInfo> events) {
        adapter.addEvents(events);
        adapter.setViewType(1);
    }


    private void initEventTypePopup() {
        // Starts with no items. showEventTypes fills it once the presenter sends the options.
        eventTypePopup = new DevicePopupAdapter(activity, null, R.layout.item_popwindow_list);
        eventTypePopup.setOnItemClickListener(new OnItemClickListener<EventType>() {
            @Override
            public void onItemClick(EventType eventType, int index) {
                eventTypePopup.dismiss();
                presenter.setEventType(eventType);
                adapter.setSelectionMode(false);
            }
        });
        eventTypePopup.setOnDismissListener(dismissListener);
    }

    @Override
    public void showEventTypes(ArrayList<EventType> options) {
        // The presenter's index is used both for the label and for the highlighted row, so it must
        // be a valid index into options.
        final int typeIndex = presenter.getEventTypeIndex();
        eventTypeText.setText(options.get(typeIndex).getLabelResId());
        eventTypePopup.setSelectedPosition(typeIndex);
        eventTypePopup.updateItems(options);
    }

    @Override
    public void setEventType(EventType eventType) {
        // The presenter can call back after the fragment has left its activity. In that case the
        // label and the adapter are left untouched.
        if (!isAdded()) return;
        eventTypeText.setText(eventType.getLabelResId());
        adapter.setEventType(eventType);
    }

    @Override
    public void showLoading2() {
        if (!isAdded() || activity == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (getUserVisibleHint()) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading2() {
        if (!isAdded() || activity == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        SystemUtils.hideProgress();
        // Stopped 100 ms later through uiHandler rather than at once. Any global progress from
        // SystemUtils is hidden right away.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 100);
    }

    @Override
    public void showCloudResult(boolean succeed, int resultCode) {
        hideLoading2();
        if (succeed) {
            // A success result is not acted on here. MSG_DELETE goes through uiHandler so that
            // messageCallback removes the rows, reloads and leaves edit mode.
            uiHandler.sendEmptyMessage(MSG_DELETE);
        } else {
            // Several events' result comes on a worker thread; the toast needs the UI thread.
            activity.runOnUiThread(() -> SystemUtils.showShortToast((Context) activity, IPCamApplication.getAppContext().getString(R.string.group_delete_failed_et) + resultCode));
        }
    }

    @Override
    public void showNoDevices() {
        eventTypeText.setText(R.string.message_all_type);
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.news_nofacility_n, 0, 0);
        tipsText.setText(R.string.message_no_device);
        editCheckBox.setVisibility(View.GONE);
        deviceListText.setText("\u2014\u2014");
        setRefreshEnabled(false);
    }

    @Override
    public void clearState() {
        expireParent.setVisibility(View.GONE);
    }

    @Override
    public ArrayList<EventInfo> getCurrentEvents() {
        return adapter.getSelectedEvents();
    }

    @Override
    public void showNoEvents() {
        //refresh empty list
        adapter.updateEmptyState();
        adapter.setViewType(1);
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        setRefreshEnabled(!editMode);
    }

    public void showNoEventType() {
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(R.string.message_no_type_event);
        tipsText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_no_event, 0, 0);
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        setChannelMode(enabled);
    }

    @Override
    public void setChannelMode(boolean enabled) {
    }

    @Override
    public void showError() {
        tipsText.setVisibility(View.GONE);
        editCheckBox.setVisibility(View.VISIBLE);
    }



    /**
     * The count is put into the message template. indexOf then finds the first place where the
     * count's digits appear, and that span is colored. For example, with 3 selected and a message
     * reading "Delete 3 events?", only the "3" is colored.
     */
    private void confirmDelete() {
        if (!isAdded()) return;

        CustomDialog.Builder builder = MessageUtils.builder(activity);

        String msg = String.format(Locale.getDefault(), getString(R.string.message_delete_dialog_message), getCurrentEvents().size());

        int startIndex = msg.indexOf(String.valueOf(getCurrentEvents().size()));
        SpannableString spannableString = new SpannableString(msg);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_btn)), startIndex, startIndex + String.valueOf(getCurrentEvents().size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(spannableString);
        // Confirming hands the work to presenter.refreshStatus. Cancelling only closes the dialog.
        builder.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.refreshStatus();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void showLoading() {
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(R.string.cloud_without_any_alarm_event);
        tipsText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_no_event, 0, 0);
        editCheckBox.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        showNoEventType();
    }




    @Override
    public void onPlaybackStarted() {
        // isDestroyed exists only from API 17 on, hence the version check. A finishing or
        // destroyed activity cannot show a dialog.
        if (activity == null || !isAdded() || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }

        // Not cancelable, so only the OK button closes it. onRefresh shows it when there is no
        // network.
        Dialog messageBox = MessageUtils.builder(activity)
                .setTitle4(getResources().getString(R.string.common_cant_connect))
                .setMessage(getString(R.string.common_wifi_3g_invalid, SystemUtils.getAppChannel(activity)))
                .setPositiveButton(getResources().getString(R.string.common_btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        messageBox.setCancelable(false);
        messageBox.show();
    }


    @Override
    public void onPlayStateChanged(int startNum, int currentSelected) {
        if (startNum != currentSelected) {
            chooseAllCheckBox.setChecked(false);
        }
        adapter.setRefreshOnLoad(startNum == currentSelected);
        deleteText.setEnabled(startNum > 0);

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (startNum == 0) {
            deleteText.setText(getResources().getString(R.string.ios_delete_selected));
        } else {
            deleteText.setText(String.format("%s(%s)",
                    getResources().getString(R.string.ios_delete_selected),
                    startNum));
        }
    }

    @Override
    public void exportClip(int currentPosition, String tagCode, long serverId, long deviceId, EventInfo event) {
        presenter.downloadClip(currentPosition, tagCode, serverId, deviceId, event);
    }

    @Override
    public void onPlaybackStopped() {
        presenter.refreshStatus();
    }


    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkConnected()) {
            presenter.refreshEvents();
        } else {
            onPlaybackStarted();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        if (enabled && presenter.isSourceEmpty()) {
            deviceListLayout.setEnabled(true);
            deviceListText.setEnabled(true);
        } else {
            deviceListLayout.setEnabled(false);
            deviceListText.setEnabled(false);
        }
        eventTypeLayout.setEnabled(enabled);
        eventTypeText.setEnabled(enabled);
        timerLayout.setEnabled(enabled);
        timerText.setEnabled(enabled);
    }

    @Override
    public void showLoadError() {
        SystemUtils.showShortToast(activity, R.string.common_fail_et);
    }

    /**
     * Shared by the device, event-type and calendar popups. Whichever one closes, all three arrows
     * are reset.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            deviceListText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
            eventTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
            timerText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
        }
    };

    /**
     * Needs a non-null presenter and the device views already found. The popup does not open while
     * a refresh runs or when the presenter has no devices, and its items and highlighted row are
     * reloaded on each open.
     */
    public void initDevicePopup() {
        deviceListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (devicePopup == null) return;
                if (devicePopup.isShowing()) {
                    devicePopup.dismiss();
                    deviceListText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
                } else {
                    if (refreshLayout.isRefreshing()) return;
                    if (presenter.getDevices() == null || presenter.getDevices().isEmpty()) return;
                    devicePopup.updateItems(presenter.getDevices());
                    devicePopup.setSelectedPosition(presenter.getSelectedIndex());
                    devicePopup.showAsDropDown(divider);
                    deviceListText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_p), null);
                }
            }
        });
        devicePopup = new DevicePopupAdapter(activity, presenter.getDevices(), R.layout.item_popwindow_list, R.layout.item_sub_popwindow_list, 0);
        devicePopup.setOnItemClickListener(new OnItemClickListener<CameraDevice>() {
            @Override
            public void onItemClick(CameraDevice cameraDevice, int index) {
                devicePopup.dismiss();
                // Picking the device that is already selected only closes the popup. Any other
                // pick resets editing and reloads that device's events.
                if (index == presenter.getSelectedIndex()) {
                    return;
                }
                selectDevice(index, true, true);
            }
        });
        devicePopup.setOnDismissListener(dismissListener);
    }

    @Override
    public void showClipResult(int result, String tagCode, EventInfo evt) {
        if (getActivity() == null) return;
        if (result == 20041) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSavedToast(false, getString(R.string.live_save_record_failed_ed), evt);
                }
            });
        } else if (result == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSavedToast(true, null, evt);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSavedToast(false, getString(R.string.message_save_error), evt);
                }
            });
        }
    }

    private static final int MSG_DELETE = 1;
    private static final int MSG_REFRESH = 0;
    private HideViewRunnable hideViewRunnable = new HideViewRunnable();
    /**
     * MSG_REFRESH only redraws the list. MSG_DELETE first drops the selected rows locally, then
     * asks for a fresh list, then leaves edit mode. Returning true marks every message as handled.
     */
    Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_DELETE:
                    adapter.deleteSelected();
                    presenter.refreshEvents();
                    setEditMode(false, -1);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Receives the messages above and runs the delayed Runnables that stop the spinner and load
     * more events.
     */
    private WeakHandler uiHandler = new WeakHandler(messageCallback);

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public void onDeviceChanged(final String srcId, String from, boolean isMain) {
        if (getUserVisibleHint() && presenter != null && !TextUtils.isEmpty(srcId)) {
            CameraDevice cur = presenter.getDevice(presenter.getSelectedIndex());
            presenter.reloadDevices();
            if (cur != null && srcId.equalsIgnoreCase(cur.getSrcId())) {
                selectDeviceIndex(0);
            }
        }
    }

    @Override
    public void showMessage(String customId) {
        if (getUserVisibleHint() && presenter != null) {
            presenter.reloadDevices();
            if (presenter.getDevices() == null || presenter.getDevices().isEmpty()) {
                selectDeviceIndex(0);
            }
        }
    }

    private void selectDeviceIndex(int deviceIndex) {
        selectDevice(deviceIndex, false, true);
    }

    /**
     * The steps run in this order. A visible save toast is dealt with at once, and a missing
     * device ends in the empty state with the spinner stopped. Otherwise the banner follows the
     * expiry state, the label is set, and the presenter gets the device. The list is cleared and
     * refetched only when refreshEvent is true, and presenter.start runs for every device found.
     */
    private void selectDevice(int deviceIndex, boolean resetEdit, boolean refreshEvent) {
        CameraDevice cameraDevice = presenter.getDevice(deviceIndex);

        if (toastParent.getVisibility() == View.VISIBLE) {
            SystemUtils.showViewImmediately(toastParent, hideViewRunnable);
        }

        if (cameraDevice == null) {
            showNoDevices();
            refreshLayout.setRefreshing(false);
            return;
        }
        showBanner(cameraDevice.isExpired());
        if (editMode && resetEdit) {
            editCheckBox.callOnClick();
        }

        deviceListText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
        // Channel devices are labelled with "C" and their channel number, for example "C2". All
        // other devices use their name.
        String name = cameraDevice.isChannelDevice() ? String.format(Locale.getDefault(), "C%s", cameraDevice.getChannelNo()) : cameraDevice.getName();
        deviceListText.setText(name);
        presenter.setDevice(cameraDevice);
        presenter.selectDevice(cameraDevice, resetEdit);

        if (refreshEvent) {
            adapter.setDevice(cameraDevice);
            adapter.clearEvents();
            adapter.notifyDataSetChanged();
            presenter.refreshEvents();
        }

        presenter.start();
    }

    private void setEditMode(boolean editMode, int position) {
        // Stored first, then every control is switched to match: pull-to-refresh, the swipe
        // decoration and the filter bars are turned off while editing, and the delete bar and
        // choose-all box are shown.
        this.editMode = editMode;
        refreshLayout.setEnabled(!this.editMode);
        setSwipeItemEnabled(!this.editMode);
        this.setRefreshEnabled(!this.editMode);
        deleteParent.setVisibility(editMode ? View.VISIBLE : View.GONE);
        editCheckBox.setChecked(editMode);

        chooseAllCheckBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Leaving edit mode also unticks choose-all and turns off refresh-on-load, so the next
        // edit session starts with nothing selected.
        if (!editMode) {
            chooseAllCheckBox.setChecked(false);
            adapter.setRefreshOnLoad(false);
        }
        // In NewMainActivity, the host's loading mask is hidden while editing and shown again
        // afterwards. Anywhere else, the back button is hidden during editing instead.
        if (getActivity() instanceof NewMainActivity) {
            if (editMode) {
                ((NewMainActivity) getActivity()).hideLoadingMask();
            } else {
                ((NewMainActivity) getActivity()).showLoadingMask();
            }
        } else {
            backButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }

        if (adapter != null) {
            adapter.setSelectionModeAt(editMode, position);
        }
    }
}
