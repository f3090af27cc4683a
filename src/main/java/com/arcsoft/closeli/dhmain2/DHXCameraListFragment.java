/*
 * Runs the home screen's device list and keeps it current. cameraInfos holds device rows plus
 * optional banner, guide, add-new and blank rows, and the RecyclerView shows it through
 * cameraAdapter. The list changes on DeviceManager callbacks, local broadcasts, relay messages and
 * camera push events; each of these patches or rebuilds rows and then calls notifyAdapter, which
 * re-adds the extra rows through refreshDeviceItems before redrawing. Taps go through onItemAction
 * and the adapter's click listener to live preview, doorbell call, settings or sub-device screens.
 * Firmware update results return through updateCheckListener and updateListener. uiHandler, built
 * in onCreateView and dropped in onDestroyView, merges redraws, delayed update rechecks and the
 * connect-timeout reset.
 */
package com.arcsoft.closeli.dhmain2;

import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.dhmain2.DeviceListSubActivity;
import com.arcsoft.privarex.dhmain2.DeviceLookup;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.OneButtonCallActivity;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.privarex.adapter.BaseRecyclerAdapter;
import com.arcsoft.privarex.adapter.RecyclerItemHolder;
import com.arcsoft.privarex.adapter.ThrottledClickListener;
import com.arcsoft.privarex.adapter.ViewHolderCreator;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.callalert.AppLifecycleManager;
import com.arcsoft.closeli.callalert.ActivityLifecycleTracker;
import com.arcsoft.privarex.callalert.CallAlertManager;
import com.arcsoft.privarex.callalert.CallTimeoutTask;
import com.arcsoft.privarex.callalert.PendingCallMessage;
import com.arcsoft.privarex.codec.CodecSupport;
import com.arcsoft.closeli.data.UserDataStore;
import com.arcsoft.privarex.doorbell.DoorbellWakeupTask;
import com.arcsoft.privarex.doorbell.SettingSaver;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.closeli.dhmain2.devicelist.DeviceListCallbacks;
import com.arcsoft.privarex.dhmain2.devicelist.banner.BottomSheetBannerPresenter;
import com.arcsoft.closeli.dhmain2.devicelist.holder.AddNewViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.holder.BannerViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.holder.BaseCameraViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.holder.BaseListViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.holder.BlankSpaceViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.holder.DoorbellViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.holder.PlaceholderViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.holder.LargeCameraViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.holder.NormalCameraViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.holder.SharedCameraViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.item.AddNewItem;
import com.arcsoft.closeli.dhmain2.devicelist.item.BannerItem;
import com.arcsoft.closeli.dhmain2.devicelist.item.BlankItem;
import com.arcsoft.closeli.dhmain2.devicelist.item.DragDeviceItem;
import com.arcsoft.closeli.dhmain2.devicelist.item.GuideItem;
import com.arcsoft.closeli.dhmain2.devicelist.item.SelectableDeviceItem;
import com.arcsoft.closeli.dhmain2.main.WebViewListener;
import com.arcsoft.privarex.dhmain2.multi.DHXMultiPlayerActivity;
import com.arcsoft.closeli.event.DeviceEvent;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPDNotifyMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDUpdateMessage;
import com.arcsoft.privarex.fulllink.model.CLGPDevice;
import com.arcsoft.privarex.fulllink.model.CLGPLConnStatusMessage;
import com.arcsoft.privarex.fulllink.model.CLGPOperation;
import com.arcsoft.privarex.fulllink.model.CLGPTurnOnOffMessage;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.privarex.iot.IOTManager;
import com.arcsoft.privarex.iot.model.IOTOperate;
import com.arcsoft.privarex.iot.model.IOTOperateWrapper;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.preview.DevicePreviewManager;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.stats.ShowTimeTracker;
import com.arcsoft.privarex.stats.TimelineAnalytics;
import com.arcsoft.privarex.ui.DragItemTouchHelperCallback;
import com.arcsoft.privarex.update.CameraUpdateChecker;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.closeli.utils.BitmapUtils;
import com.arcsoft.privarex.utils.CacheCleaner;
import com.arcsoft.privarex.utils.CustomDialog;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.NotificationUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.UrlConfig;
import com.arcsoft.privarex.utils.WeakHandler;
import com.arcsoft.closeli.utils.WebIntentFactory;
import com.arcsoft.closeli.widget.ClickableLinkSpan;
import com.arcsoft.closeli.widget.DHMarqueeView;
import com.arcsoft.privarex.widget.FlexibleScrollLayout;
import com.arcsoft.privarex.widget.FlexibleSwipeRefreshLayout;
import com.arcsoft.closeli.widget.LinearLayoutManagerWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.privarex.analytics.Analytics;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DataSource;
import com.privarex.devicecomponents.DeviceCallback;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.MsgTimestampCache;
import com.privarex.devicecomponents.UpdateProgress;
import com.privarex.task.BackgroundTask;
import com.stream.session.CameraManager;
import com.stream.session.RelayManager;
import com.arcsoft.privarex.request.AccountManager;
import com.e.a.camera.CameraEventListener;
import com.camera.app.model.CameraOnlineInfo;
import com.camera.app.model.XmppUpdateResponse;
import com.camera.app.model.SleepMessage;
import com.e.a.tcpsession.SessionRouter;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.CameraEventInfo;
import com.v2.clhttpclient.api.model.CheckTrialAllowResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.RecentDeviceList;
import com.v2.clhttpclient.api.model.SMBAddFollowResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.core.util.LocaleUtils;
import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTGateWayInfo;
import com.v2.clsdk.iot.result.IOTGateWayListResult;
import com.v2.timeline.request.ClipService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tosee.tocoding.com.en.R;

/**
 * 首页组件
 */
public class DHXCameraListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        DeviceListCallbacks.ItemActionCallback<BaseListViewHolder.ItemAction, SelectableDeviceItem>,
        DeviceListCallbacks.StringPredicate,
        WebViewListener,
        DeviceCallback {
    private final String logTag = "DHXCameraListFragment";
    /**
     * What codes understood by handlerCallback. msgRefreshView asks for one redraw and is merged
     * by refreshProgressState. msgUpdateCheck carries a list of srcIds for a delayed firmware
     * recheck, with its two flags in arg1 and arg2. msgDeviceList carries a recent-event list that
     * is stored in recentDevices before a redraw.
     */
    private final int msgRefreshView = 1;
    private final int msgUpdateCheck = 14;
    private final int msgDeviceList = 204;
    /**
     * Launch state read from the hosting activity's intent under ".startresult". A value of 1
     * means the launch intent still has to be routed through handleLaunchIntent once the device
     * list arrives. handleLaunchIntent sets it to -1 after it opens a page or device, so the same
     * launch is not acted on twice.
     */
    public int startResult = 0;
    /**
     * Backing list handed to cameraAdapter's constructor. It is only ever cleared and refilled in
     * place, never reassigned, so the adapter and the drag helper keep working on the same data.
     * Besides device rows it can hold the BannerItem, GuideItem, AddNewItem and BlankItem rows
     * that refreshDeviceItems and updateEmptyState add.
     */
    private List<SelectableDeviceItem> cameraInfos = new ArrayList<>();
    private BaseRecyclerAdapter cameraAdapter;
    /**
     * Created lazily by the view holder factory on first use. createBannerHolder,
     * createAddNewHolder and createDeviceHolder rely on it already being set by that factory.
     */
    private LayoutInflater inflater;
    private boolean pendingRefresh = false;
    /**
     * onResume resets this to false. onNetworkChanged resumes thumbnails and reports network state
     * to SessionRouter only while it is false.
     */
    private boolean networkPaused = false;
    /**
     * Set after leaving for the player, a call screen or the login page. The next onResume then
     * skips its redraw and clears the flag. While it is set, showUpdateFailure also holds back the
     * force and normal update-failure dialogs.
     */
    private boolean skipRefresh = false;
    /**
     * True until the first load that comes from the server; that load runs onEmptyHook once and
     * then clears it.
     */
    private boolean firstLoad = true;
    /**
     * Notification reply type copied from the launch intent. handleNotificationIntent uses it to
     * decide whether to cancel the notification, and openLiveWithEvent forwards it to the player.
     */
    private String notifyReplyType;
    /**
     * Set through markPendingWakeup; while true, each onResume calls onEmptyHook.
     */
    private boolean pendingWakeup = false;
    /**
     * Holds at most one doorbell wake-up request at a time. wakeUpDoorbell cancels the old one
     * before it starts a new one.
     */
    private DoorbellWakeupTask doorbellWakeTask;
    private View leftMenuView;
    private ImageView topBannerView;
    private DHMarqueeView marqueeView;
    /**
     * Srcid of the parent device whose children this list shows. When empty the fragment is the
     * top-level list. filterDevices, ad display, the add-device target, the privacy dialog and
     * DeviceManager ordering all branch on it.
     */
    private String parentMac;
    /**
     * In a sub-device list, true when the parent is a private share. The add button then stays
     * disabled and the empty-list text changes.
     */
    private boolean fromShare;
    /**
     * Largest number of children the parent accepts. refreshDeviceItems disables the add button
     * once the row count reaches it.
     */
    private int maxSubNo;
    private TextView subEmptyView;
    private TextView deviceCountView;
    private View multiPlayerView;
    private ImageView addDeviceView;
    /**
     * Fetches and refreshes device preview images. Started and stopped with network state and
     * lifecycle, and dropped in onDestroyView.
     */
    private DevicePreviewManager thumbnailManager;
    private ImageView emptyView;
    private ClipService session = CloudApiManager.getInstance().getCloudApi();
    /**
     * Becomes true after any load whose source is neither CACHE nor DB. From then on onTimeUpdate
     * only stops the spinners and shows no error dialog.
     */
    private boolean serverLoaded = false;
    /**
     * Gate for the popup ad. onResume and hiding the fragment set it to true; onPause clears it,
     * and so does showing the popup, so later showPopupAdvert calls skip the ad until it is set
     * again.
     */
    private boolean bannerPending = true;
    private FlexibleSwipeRefreshLayout swipeRefresh;
    /**
     * True while FlexibleScrollLayout is moving the bottom sheet. notifyAdapter skips its redraw
     * during the move, and onSettled redraws once the sheet stops.
     */
    private boolean scrolling = false;
    /**
     * True from a long press that starts a drag until onDragFinished. It blocks pull-to-refresh
     * and makes the scroll layout report its intercept area.
     */
    private boolean dragging = false;
    private BottomSheetBannerPresenter bannerController;
    private View bottomSheetView;
    /**
     * Banner holder most recently created by the adapter. The scroll listener starts its autoplay
     * when the list rests at the top and stops it during any scroll.
     */
    private BannerViewHolder bannerHolder;
    /**
     * Handler built on handlerCallback. onDestroyView sets it to null, so callbacks that check it
     * for null stop posting once the view is gone.
     */
    private Handler uiHandler;
    private RecyclerView cameraRecycler;
    private LinearLayoutManager layoutManager;
    /**
     * Host listener. The menu button forwards to it, onResult forwards to it, and the popup ad
     * asks it whether the side menu is open.
     */
    private WebViewListener mainCallback;
    /**
     * Recent events per device, delivered through msgDeviceList. refreshRecentEvents reads it to
     * label rows.
     */
    private List<RecentDeviceList> recentDevices;
    /**
     * Follows the app foreground listener registered in onCreate. onStop collapses the bottom
     * banner only when the app is still in the foreground.
     */
    private boolean appSuspended;

    /**
     * showPopupAdvert's dialog callback calls isMenuOpen on this without a null check, so set it
     * before ads can be refreshed.
     */
    public void setMainCallback(WebViewListener callback) {
        mainCallback = callback;
    }

    /**
     * Makes each following onResume call onEmptyHook.
     */
    public void markPendingWakeup() {
        pendingWakeup = true;
    }

    /**
     * prefs2 is opened here so it is ready before onCreateView checks the privacy flag and before
     * onResume reads the stored screen size.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefs2 = EncryptedPreference.open(context, "GeneralInfo");
    }

    /**
     * Full sign-out for an abnormal login. It clears the token and the rate timestamp, then user
     * data, the device cache and the account, and broadcasts .close.activities, which this
     * fragment's own receiver answers by finishing the activity. Everything uses the application
     * context, so it does not depend on the fragment still being attached. FLAG_ACTIVITY_NEW_TASK
     * is needed because the login screen is started from a non-activity context.
     */
    private void handleAbnormalLogin() {
        Logger.info(logTag, "process change password message sent by xmpp");
        AccountUtils.clearToken();
        prefs2.putLong("RateTimestamp", -1L);
        prefs2.commit();

        Logger.info(logTag, "quitToLoginPageWhenPasswordChanged editor token null");
        AccountUtils.clearUserData();
        UserDataStore.clear();
        AccountManager.logout();
        DeviceManager.getInstance().clear();
        CacheCleaner.cleanCacheAsync(IPCamApplication.getAppContext().getApplicationContext());
        LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".close.activities"));
        Intent intent = new Intent();
        intent.setClass(IPCamApplication.getAppContext(), DHLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IPCamApplication.getAppContext().startActivity(intent);

        SystemUtils.showShortToast(IPCamApplication.getAppContext(), R.string.homepage_abnormal_login_tip);
    }

    /**
     * Sets each device row's label to the start time of the first event in its matching recent
     * entry. Each row is cleared to null first, so a device with no match loses an old label. For
     * example, if recentDevices holds an entry for "A" with events [e1, e2], row A gets
     * e1.getStartTime(). With no recent data the method returns at once and old labels remain.
     */
    private void refreshRecentEvents() {
        if (recentDevices == null || recentDevices.isEmpty()) {
            return;
        }
        for (int i = 0; i < cameraInfos.size(); i++) {
            SelectableDeviceItem cameraInfo = cameraInfos.get(i);
            if (!(cameraInfo instanceof DragDeviceItem)) {
                continue;
            }
            DragDeviceItem deviceItem = (DragDeviceItem) cameraInfo;
            deviceItem.setLabel(null);
            for (int j = 0; j < recentDevices.size(); j++) {
                RecentDeviceList recentDeviceList = recentDevices.get(j);
                if (recentDeviceList != null && deviceItem.getSrcId().equals(recentDeviceList.getDeviceId())) {
                    List<CameraEventInfo> events = recentDeviceList.getEvents();
                    if (events != null && events.size() > 0 && events.get(0) != null) {
                        deviceItem.setLabel(events.get(0).getStartTime());
                    }
                }
            }
        }
    }

    // 正在前台播放同一设备时不再弹出呼叫
    private boolean canRingDevice(CameraDevice camera) {
        // Returns false only when a resumed DHRefactorPlayerActivity is already playing this
        // device; srcIds are compared ignoring case. The first resumed player found in the map
        // decides the answer, and a player with no srcId allows the ring. With no tracker, or no
        // tracked activities, it allows the ring.
        ActivityLifecycleTracker tracker = AppLifecycleManager.getInstance().getTracker();
        if (tracker == null) {
            return true;
        }

        HashMap<Activity, String> result = tracker.getActivities();
        if (result.isEmpty()) {
            return true;
        }

        for (Map.Entry<Activity, String> entry : result.entrySet()) {
            Activity activity = entry.getKey();
            String stats = entry.getValue();
            if (activity instanceof DHRefactorPlayerActivity && "onActivityResumed".equals(stats)) {
                String playSrcId = ((DHRefactorPlayerActivity) activity).getPlayingSrcId();
                return TextUtils.isEmpty(playSrcId) || !playSrcId.equalsIgnoreCase(camera.getSrcId());
            }
        }

        return true;
    }

    /**
     * The AM/PM test uses the device's default time zone. For example, epoch millisecond 0 reads
     * as AM under UTC but as PM in a zone thirteen hours ahead.
     */
    public static boolean isAmTime(long eventTime) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(eventTime));
        return calendar.get(GregorianCalendar.AM_PM) == GregorianCalendar.AM;
    }

    /**
     * Filter the device holders use to ask whether the user chose "update next time" for a srcId.
     * An id that was never deferred gives false.
     */
    @Override
    public boolean matches(String srcId) {
        if (updateDeferred.containsKey(srcId)) {
            return updateDeferred.get(srcId).booleanValue();
        }
        return false;
    }

    /**
     * Handles buttons inside list rows. A null action, a fast repeat click, HideBanner and any
     * action while offline all return true at once. Every case that reaches the switch returns
     * false, including Sleep when it goes offline or opens a doorbell. HideBanner is the only
     * action that works without a network.
     */
    @Override
    public boolean onItemAction(View view, final SelectableDeviceItem data, final BaseListViewHolder.ItemAction action) {
        if (action == null || SystemUtils.isFastClick()) {
            return true;
        }

        if (action == BaseListViewHolder.ItemAction.HideBanner) {
            // Index 1 is the first row after the banner at index 0, so this scrolls the banner out
            // of view.
            scrollToPosition(1);
            return true;
        }

        if (!NetworkUtil.isNetworkConnected()) {
            showNetworkError();
            return true;
        }

        switch (action) {
            case Share:
                if (data instanceof DragDeviceItem) {
                    // With the secure channel each device carries its own token; otherwise the
                    // account-wide token from CloudManager is passed on.
                    String token = AppConfig.useSecureChannel
                            ? ((DragDeviceItem) data).device.getToken()
                            : CloudManager.getInstance().getToken();
                    startActivity(WebIntentFactory.createHybirdIntent(getActivity(), data.getSrcId(), token));
                }
                break;
            case Cloud:
                startActivity(AdvertJumpUtil.buildWebIntent(getActivity(), data.getSrcId(), 1));
                break;
            case Sleep:
                // Network is checked again here. Only doorbell devices open a live preview from
                // this action; other devices only record the analytics event.
                if (!NetworkUtil.isNetworkConnected()) {
                    showNetworkError();
                    return false;
                }
                Analytics.getInstance().trackEvent(activity, "1_Main_List_LiveVideo");
                if (data instanceof DragDeviceItem) {
                    CameraDevice device = ((DragDeviceItem) data).device;
                    if (device.isDoorbell()) {
                        Analytics.getInstance().trackEvent(activity, "mainscreen_enter_live_preview");
                        openLivePreview(device);
                        return false;
                    }
                }
                break;
            case Switch:
                if (data instanceof DragDeviceItem) {
                    CameraDevice device = ((DragDeviceItem) data).device;
                    toggleDevicePower(view, device);
                }
                break;
            case Update:
                if (data instanceof DragDeviceItem) {
                    CameraDevice device = ((DragDeviceItem) data).device;
                    // updateListener is registered after the update starts, so its progress and
                    // result callbacks redraw the list and show success or failure dialogs.
                    device.startFirmwareUpdate();
                    device.addUpdateListener(updateListener);
                }
                break;
            case UpdateNextTime:
                // Kept only in memory for the life of this fragment. matches() and the row click
                // gate read it, so a device with an optional update can be opened after the user
                // defers it. A forced update still blocks it.
                updateDeferred.put(data.getSrcId(), true);
                notifyAdapter();
                break;
            case Setting: {
                Intent intent = new Intent();
                intent.putExtra(".src", data.getSrcId());
                if (data instanceof DragDeviceItem) {
                    CameraDevice device = ((DragDeviceItem) data).device;
                    // A row without a device ends the case and starts nothing.
                    if (device == null) {
                        break;
                    }
                    String token = AppConfig.useSecureChannel
                            ? device.getToken()
                            : CloudManager.getInstance().getToken();

                    // ".isGateway" is true when the model name contains "Gateway"; an empty model
                    // gives false.
                    intent.putExtra(".isGateway", !TextUtils.isEmpty(device.getModel()) && device.getModel().contains("Gateway"));
                    // Relay devices open the type page. Other devices open the channel page and
                    // pass their channel number and this list's parentMac.
                    if (device.isRelayDevice()) {
                        startActivity(WebIntentFactory.createHybirdTypeIntent(getActivity(), data.getSrcId(), token));
                    } else {
                        startActivity(WebIntentFactory.createHybirdChannelIntent(getActivity(), data.getSrcId(), token,
                                device.getChannelNo(), parentMac));
                    }
                }
                break;
            }
            case DelShare:
                if (data instanceof DragDeviceItem) {
                    final CameraDevice device = ((DragDeviceItem) data).device;
                    // Asks for confirmation before deleting the share. The result callback only
                    // hides the spinner; the list is not changed here.
                    MessageUtils.builder(activity)
                            .setMessage(getString(R.string.live_delete_shared_camera_ed))
                            .setNegativeButton(R.string.common_cancel, null)
                            .setPositiveButton(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProgress(getString(R.string.common_loading_msg));
                                    CloudApiManager.getInstance().deleteShare(device.getSrcId(), device.getShareId(), 5,
                                            new ResultCallback<EsdRequestResult>() {
                                                @Override
                                                public void onResult(EsdRequestResult esdRequestResult) {
                                                    hideProgress();
                                                }
                                            });
                                }
                            })
                            .create()
                            .show();
                }
                break;
            case Favourite:
                if (data instanceof DragDeviceItem) {
                    CameraDevice device = ((DragDeviceItem) data).device;
                    if (device.getFollowType() == 0) { // 没有添加关注
                        addFollow(view, device);
                    } else {
                        removeFollow(view, device);
                    }
                }
                break;
            case EventPage: {
                // Opens the event page in ContentActivity for this row's srcId.
                Intent intent = new Intent();
                intent.putExtra(".src", data.getSrcId());
                intent.putExtra(".fragmentType", 5);
                intent.setClass(getActivity(), ContentActivity.class);
                startActivity(intent);
                break;
            }
            case AddNew:
                openAddDevice();
                break;
            case ShapeEvents:
                if (data instanceof DragDeviceItem) {
                    CameraDevice device = ((DragDeviceItem) data).device;
                    if (device != null) {
                        Intent shapeEvent = new Intent();
                        // A channel device sends its relay's srcId with the channel number in
                        // .CHANNEL_ID; any other device sends its own srcId.
                        shapeEvent.putExtra(".src", device.isChannelDevice() ? device.getRelaySrcId() : device.getSrcId());
                        shapeEvent.putExtra(".fragmentType", 5);
                        shapeEvent.putExtra(".fromplayer", 913);
                        shapeEvent.putExtra(".CHANNEL_ID", device.getChannelNo());
                        shapeEvent.setClass(activity, ContentActivity.class);
                        startActivity(shapeEvent);
                        MtaStatisticUtils.track("36_list_people_enter_click");
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * savedStateRestored records whether the fragment was rebuilt from saved state. The launch
     * intent is handled with isCreated set, so only message-URL launches act now; launches that
     * target a device wait for the device list in onDeviceListLoaded. The foreground listener
     * keeps appSuspended current for onStop.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedStateRestored = savedInstanceState != null;
        handleLaunchIntent(activity.getIntent(), true);
        AppLifecycleManager.getInstance().getTracker().setForegroundListener(new ActivityLifecycleTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                appSuspended = false;
            }

            @Override
            public void onBackground() {
                appSuspended = true;
            }
        });
    }

    /**
     * Sets up the screen. uiHandler and the update thread are created before bindViews, whose
     * listeners post to uiHandler. The receiver and relay callback registered here are removed in
     * onDestroyView. The privacy dialog appears until SHOW_PRIVACY_POLICY has been stored as true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dh_device_list, container, false);
        startResult = getActivity().getIntent().getIntExtra(".startresult", 0);
        rootView.findViewById(R.id.rl_top_bar).setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
        ShowTimeTracker.startStage(ShowTimeTracker.ShowTimeStage.GetFirstThumbnail);
        Logger.info(logTag, "TimeTest MainPhonePage onCreated end: " + System.currentTimeMillis());
        uiHandler = new WeakHandler(handlerCallback);
        // updateHandler runs on its own HandlerThread; onDestroyView clears its queue and quits
        // the thread.
        updateThread = new HandlerThread("UpdateThumbnailThread");
        updateThread.start();
        updateHandler = new Handler(updateThread.getLooper());
        bindViews(rootView);
        thumbnailManager = new DevicePreviewManager(IPCamApplication.getAppContext());

        // Each of these actions is handled in actionReceiver. The receiver goes through
        // LocalBroadcastManager, so it only sees broadcasts sent inside the app process.
        IntentFilter filter = new IntentFilter();
        filter.addAction(".GetDevicePreview");
        filter.addAction(".close.activities");
        filter.addAction(".UpdateCameraStubStatus");
        filter.addAction(".UpdateCameraFirmware");
        filter.addAction(".DeleteCamera");
        filter.addAction(".InvalidToken");
        filter.addAction(".FRESH_ADS");
        LocalBroadcastManager.getInstance(activity).registerReceiver(actionReceiver, filter);

        RelayManager.getInstance().addCallback(relayCallback);
        if (prefs2 != null && !prefs2.getBoolean("SHOW_PRIVACY_POLICY", false)) {
            showPrivacyDialog();
        }
        refreshMarquee(false);
        refreshTopBanner();
        return rootView;
    }

    /**
     * Shows the ad for position "63" in the top bar, but only when it has an image URL. Without
     * one the view's visibility is left as it was. The click handler sends the user to the ad's
     * target when AdvertJumpUtil can build an intent.
     */
    private void refreshTopBanner() {
        if (topBannerView == null) {
            return;
        }
        final GetBootStrapAdvertResult.AdsBean ad = AdsManager.getInstance().getAdForPosition("63");
        if (ad == null || TextUtils.isEmpty(ad.getImageUrl())) {
            return;
        }

        ((RequestBuilder) Glide.with(this)
                .load(ad.getImageUrl())
                .apply(RequestOptions.placeholderOf(R.drawable.ico_me_redb_default)))
                .into(topBannerView);
        topBannerView.setVisibility(View.VISIBLE);
        topBannerView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                MtaStatisticUtils.track("Device_Check_in");
                Intent intent = AdvertJumpUtil.buildAdIntent(activity, ad);
                if (intent != null) {
                    DHXCameraListFragment.this.activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * The marquee ad for key "15" appears only on the top-level list. If the key exists but no ad
     * is returned, the marquee keeps its current visibility. With refreshList true, a redraw is
     * triggered only when a banner row would now be added.
     */
    private void refreshMarquee(boolean refreshList) {
        if (!hasParentMac() && AdsManager.getInstance().hasAdsKey("15")) {
            final GetBootStrapAdvertResult.AdsBean ad = AdsManager.getInstance().getAdForPosition("15");
            if (ad != null) {
                AdsManager.getInstance().updateAdVisibility(marqueeView, "15", ad.getShowRule());
                marqueeView.setMarqueeText(ad.getDocuments());
                marqueeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = AdvertJumpUtil.buildAdIntent(activity, ad);
                        if (intent != null) {
                            DHXCameraListFragment.this.activity.startActivity(intent);
                        }
                    }
                });
                marqueeView.setOnCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        marqueeView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            marqueeView.setVisibility(View.GONE);
        }
        if (refreshList && shouldShowBannerItem()) {
            notifyAdapter();
        }
    }

    /**
     * Checks twice. It checks before the dialog is built and again when it is ready, because
     * visibility, the side menu, bannerPending or the ad rules may change while the image loads.
     * The show call is posted through emptyView. BadTokenException, which Android throws when the
     * window is no longer valid, is caught and logged.
     */
    private void showPopupAdvert() {
        if (!getUserVisibleHint()) {
            return;
        }

        if (!hasParentMac() && AdsManager.getInstance().hasAdsKey("26")) {
            final GetBootStrapAdvertResult.AdsBean ad = AdsManager.getInstance().getAdForPosition("26");
            if (ad != null && !TextUtils.isEmpty(ad.getImageUrl()) && bannerPending) {
                SystemUtils.showAdDialog(activity, ad, new SystemUtils.AdDialogListener() {
                    @Override
                    public void onDialogReady(final Dialog dialog) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (getUserVisibleHint() && !mainCallback.isMenuOpen() && bannerPending
                                && emptyView != null
                                && AdsManager.getInstance().shouldShowAd(ad.getType(), ad.getShowRule())) {
                            bannerPending = false;
                            MtaStatisticUtils.track("Activity_" + ad.getType(), "Show");
                            emptyView.post(() -> {
                                try {
                                    dialog.show();
                                } catch (WindowManager.BadTokenException ex) {
                                    Logger.error(logTag, "BadTokenException: " + ex.getMessage());
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private boolean hasParentMac() {
        return !TextUtils.isEmpty(parentMac);
    }

    /**
     * Finds the views and wires their listeners and the adapter. Arguments exist only when the
     * fragment is opened as a sub-device list. They supply parentMac, the share flag, the child
     * limit and the title.
     */
    private void bindViews(View rootView) {
        subEmptyView = (TextView) rootView.findViewById(R.id.laySubEmpty);
        if (getArguments() != null) {
            View backButton = rootView.findViewById(R.id.iv_back);
            parentMac = getArguments().getString(".PARENT_MAC");
            fromShare = getArguments().getBoolean(".IS_FROM_SHARE", false);
            maxSubNo = getArguments().getInt(".MAX_SUB_NO", 0);
            // The back button appears only in a sub-device list and finishes the hosting activity.
            backButton.setVisibility(TextUtils.isEmpty(parentMac) ? View.GONE : View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            TextView titleView = (TextView) rootView.findViewById(R.id.iv_title_text);
            titleView.setText(getArguments().getString(".Title", ""));
        }
        leftMenuView = rootView.findViewById(R.id.left_menu);
        leftMenuView.setOnClickListener(v -> {
            MtaStatisticUtils.track("0_Left_Device_List_Menu_Click_Count");
            if (mainCallback != null) {
                mainCallback.onMenuClick();
            }
        });
        topBannerView = (ImageView) rootView.findViewById(R.id.top_bar_banner);
        marqueeView = (DHMarqueeView) rootView.findViewById(R.id.dh_top);

        View rootTopView = rootView.findViewById(R.id.iv_homepage_top);
        // The homepage top view is shown when AppConfig.showHomepageTop is set; otherwise its
        // layout visibility is kept.
        if (AppConfig.showHomepageTop) {
            rootTopView.setVisibility(View.VISIBLE);
        }

        if (AppConfig.useSecureChannel) {
            TextView titleView = (TextView) rootView.findViewById(R.id.iv_title_text);
            titleView.setText(R.string.left_drawer_home_page);
        }

        multiPlayerView = rootView.findViewById(R.id.iv_multi_player);
        // The multi-screen entry needs hardware AVC decoding and no secure channel. notifyAdapter
        // later hides it again when there are not at least two real device rows.
        if (CodecSupport.isAvcHwDecodeSupported() && !AppConfig.useSecureChannel) {
            multiPlayerView.setVisibility(View.VISIBLE);
            multiPlayerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().trackEvent(activity, "1_Main_List_MultiScreen");
                    // Counts every device DeviceManager knows, not only this list's rows; fewer
                    // than two shows a toast instead of opening the multi-player.
                    if (DeviceManager.getInstance().getDeviceList().size() < 2) {
                        SystemUtils.showShortToast(activity, R.string.multi_player_et);
                    } else {
                        Intent intent = new Intent(activity, DHXMultiPlayerActivity.class);
                        startActivity(intent.putExtra(".src", parentMac));
                        MtaStatisticUtils.track("Multi_Play");
                        Analytics.getInstance().trackEvent(IPCamApplication.getAppContext(), "Multi_Play");
                    }
                }
            });
        } else {
            multiPlayerView.setVisibility(View.GONE);
        }

        deviceCountView = (TextView) rootView.findViewById(R.id.owner_device_count);
        refreshDeviceCount();

        addDeviceView = (ImageView) rootView.findViewById(R.id.iv_add_device);
        // In a sub-list of a shared parent the add button is disabled from the start. For an owned
        // parent, refreshDeviceItems later enables or disables it against maxSubNo.
        boolean subNoMax = hasParentMac() && fromShare;
        addDeviceView.setEnabled(!subNoMax);
        addDeviceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAddDevice();
            }
        });

        // View types map to holders: 1 placeholder, 2 large camera, 5 banner, 6 add-new, 7 blank.
        // Any other type becomes a device holder, where 3 is a doorbell, 4 a shared camera and the
        // rest normal cameras.
        cameraAdapter = new BaseRecyclerAdapter<>(getActivity(), cameraInfos, new ViewHolderCreator() {
            @Override
            public RecyclerItemHolder createViewHolder(ViewGroup parent, int viewType) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getActivity());
                }
                switch (viewType) {
                    case 1: {
                        View emptyView = inflater.inflate(R.layout.dh_camera_list_item_empty, parent, false);
                        return new PlaceholderViewHolder(emptyView);
                    }
                    case 2: {
                        View largeView = inflater.inflate(R.layout.camera_list_item_large, parent, false);
                        return new LargeCameraViewHolder(largeView);
                    }
                    case 5:
                        return createBannerHolder(parent, context);
                    case 6:
                        return createAddNewHolder(parent, viewType);
                    case 7: {
                        View blankView = inflater.inflate(R.layout.dh_camera_list_item_blank, parent, false);
                        return new BlankSpaceViewHolder(blankView, cameraRecycler);
                    }
                    default:
                        return createDeviceHolder(parent, viewType);
                }
            }
        });

        swipeRefresh = (FlexibleSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(
                R.color.app_base, R.color.theme_icon_red,
                R.color.theme_icon_tip, R.color.theme_icon_sub);
        swipeRefresh.setOnRefreshListener(this);
        // Pull-to-refresh starts only when the list cannot scroll further up and no row is being
        // dragged.
        swipeRefresh.setSwipeRefreshListener(
                () -> !(cameraRecycler != null && cameraRecycler.canScrollVertically(-1)) && !dragging);

        bottomSheetView = rootView.findViewById(R.id.bottom_sheet);
        emptyView = (ImageView) rootView.findViewById(R.id.iv_no_device);
        // Change animations are turned off right after lookup, so the many notifyItemChanged and
        // notifyDataSetChanged calls redraw rows without the cross-fade.
        cameraRecycler = (RecyclerView) rootView.findViewById(R.id.main_dslv_camera_list);
        ((SimpleItemAnimator) cameraRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManagerWrapper(getActivity());
        cameraRecycler.setLayoutManager(layoutManager);
        cameraRecycler.setAdapter(cameraAdapter);
        cameraRecycler.setAnimationCacheEnabled(false);
        cameraRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, previews are refreshed for the rows now visible and banner
                // autoplay restarts if row 0 is in view. Any other scroll state pauses the
                // autoplay.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
                    updateThumbnailRange(firstVisibleItemIndex, lastVisibleItemIndex);
                    if (bannerHolder != null && layoutManager.findFirstVisibleItemPosition() == 0) {
                        bannerHolder.startAutoPlay();
                    }
                } else if (bannerHolder != null) {
                    bannerHolder.stopAutoPlay();
                }
            }
        });
        // Distance the bottom sheet must be dragged past before it settles open instead of closed.
        final float bannerEdge = getResources().getDimension(R.dimen.bottom_banner_edge);

        FlexibleScrollLayout flexibleScrollLayout = (FlexibleScrollLayout) rootView.findViewById(R.id.flexible_scroll);
        flexibleScrollLayout.setFlexibleScrollLayoutCallback(new FlexibleScrollLayout.FlexibleScrollLayoutCallback() {
            @Override
            public void onPositionChanged(int position) {
                scrolling = true;
                bannerController.setOffset(position);
            }

            @Override
            public void onSettled(int position) {
                scrolling = false;
                cameraAdapter.notifyDataSetChanged();
                if (bannerController != null) {
                    bannerController.setOffset(0);
                    // For example, with bannerEdge 100 px a settle at -150 gives 150 > 100 and the
                    // sheet expands; a settle at 60 collapses it.
                    if (Math.abs(position) > bannerEdge) {
                        bannerController.expand();
                    } else {
                        bannerController.collapse();
                    }
                }
            }

            @Override
            public boolean isInterceptArea(float x, float y) {
                View clickedView = cameraRecycler.findChildViewUnder(x, y);
                // Returns true while the list can still scroll down, while the bottom sheet is
                // hidden, during a row drag, or when the touch lands on the banner row.
                return !(!cameraRecycler.canScrollVertically(1) && bottomSheetView.isShown()) || dragging
                        || (clickedView != null && cameraRecycler.getChildViewHolder(clickedView) instanceof BannerViewHolder);
            }
        });

        // The presenter is created after the scroll callback is registered; onPositionChanged uses
        // it without a null check.
        bannerController = new BottomSheetBannerPresenter(bottomSheetView, swipeRefresh);
        bannerController.setHostListener(this);

        final ItemTouchHelper touchHelper = new ItemTouchHelper(new DragItemTouchHelperCallback<SelectableDeviceItem>(cameraAdapter.getItems(), cameraAdapter) {
            @Override
            public boolean isMovable(int position) {
                // Fixed rows cannot be dragged: a banner at index 0 and a blank row at the end. An
                // empty list allows no drag.
                if (cameraInfos.isEmpty()) {
                    return false;
                }
                if (position == 0 && cameraInfos.get(0) instanceof BannerItem) {
                    return false;
                }
                int lastIndex = cameraInfos.size() - 1;
                if (lastIndex > 0 && lastIndex == position && cameraInfos.get(lastIndex) instanceof BlankItem) {
                    return false;
                }
                return super.isMovable(position);
            }

            @Override
            public void onDragFinished(int from, int to) {
                Logger.info(logTag, String.format("onSwitchPositionEnd: from=[%s],to=[%s]", from, to));
                super.onDragFinished(from, to);
                // 列表首项为广告时，设备序号需减一
                int headSize = hasBannerHeader() ? -1 : 0;
                // For example, with a banner at index 0, dragging from adapter position 3 to 1
                // stores a move from 2 to 0, because DeviceManager's order has no banner. The
                // order is kept per parentMac, so sub-lists are ordered apart from the main list.
                DeviceManager.getInstance().switchDeviceOrder(getActivity().getContentResolver(), parentMac, from + headSize, to + headSize);
                notifyAdapter();
                dragging = false;
            }

        });
        touchHelper.attachToRecyclerView(cameraRecycler);
        cameraAdapter.setItemClickListener(new BaseRecyclerAdapter.ItemClickListener<SelectableDeviceItem>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position, SelectableDeviceItem item) {
                // A row tap needs a network. Guide rows open the intro web page. Device rows then
                // pass several gates before a screen opens, and any gate that fails simply
                // returns.
                if (SystemUtils.isFastClick()) {
                    return;
                }
                if (!NetworkUtil.isNetworkConnected()) {
                    showNetworkError();
                    return;
                }

                Analytics.getInstance().trackEvent(activity, "1_Main_List_LiveVideo");
                if (item instanceof GuideItem) {
                    Intent intent = new Intent(DHXCameraListFragment.this.activity, DHWebActivity.class);
                    intent.putExtra("..url", UrlConfig.videoBootUrl);
                    DHXCameraListFragment.this.activity.startActivity(intent);
                    Logger.info(logTag, "onItemClick position = " + position);
                } else if (item instanceof DragDeviceItem) {
                    CameraDevice device = ((DragDeviceItem) item).device;
                    // Websocket devices open unless an update is downloading, installing or has
                    // turned the device off. Doorbells open directly without any update check.
                    if (device.isSupportWebsocket()) {
                        if (device.isUpdateDownloading() || device.isUpdateInstalling() || device.isDeviceStatusOffByUpdate()) {
                            return;
                        }
                        Analytics.getInstance().trackEvent(activity, "mainscreen_enter_live_preview");
                        openLivePreview(device);
                        return;
                    } else if (device.isDoorbell()) {
                        Analytics.getInstance().trackEvent(activity, "mainscreen_enter_live_preview");
                        openLivePreview(device);
                        return;
                    }

                    // A private share with a forced update cannot be opened at all.
                    if (device.isPrivateShare() && device.isForceUpdate()) {
                        Logger.info(logTag, String.format("can not enter live preview, isPrivateShare=[%s],  isForceUpdate=[%s]",
                                device.isPrivateShare(), device.isForceUpdate()));
                        return;
                    }

                    // Blocks when an update exists and it is forced or was not deferred. For
                    // example: update available, not forced, updateDeferred lacks the srcId gives
                    // blocked; updateDeferred true gives allowed; forced always blocks. An update
                    // that turned the device off also blocks.
                    boolean dpiUpdate = device.isHaveUpdate() && (device.isForceUpdate() || updateDeferred.get(device.getSrcId()) == null || !updateDeferred.get(device.getSrcId()));
                    boolean dcUpdate = device.isDeviceStatusOffByUpdate();
                    if (device.isUpdateDownloading() || device.isUpdateInstalling() || dpiUpdate || dcUpdate) {
                        Logger.info(logTag, String.format("can not enter live preview, downloading=[%s], " +
                                        " installing=[%s]" +
                                        ", isForceUpdate=[%s]",
                                device.isUpdateDownloading(), device.isUpdateInstalling(), device.isForceUpdate()));
                        return;
                    }
                    // Relay devices open their child list. Every other path opens the live
                    // preview, whatever the online or update state.
                    if (device.isRelayDevice()) {
                        openSubDevices(null, device);
                    } else {
                        if (device.isDeviceStatusOffByUpdate()) {
                            Logger.info(logTag, "can not enter live preview, updating status");
                            Analytics.getInstance().trackEvent(activity, "mainscreen_enter_live_preview");
                            openLivePreview(device);
                        } else if (!device.isOnline()) {
                            Analytics.getInstance().trackEvent(activity, "mainscreen_enter_live_preview");
                            openLivePreview(device);
                        } else {
                            Analytics.getInstance().trackEvent(activity, "mainscreen_enter_live_preview");
                            openLivePreview(device);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position, SelectableDeviceItem item) {
                // Dragging is allowed only when the list holds no GuideItem. Banner and blank rows
                // never start a drag. A 70 ms vibration marks the start.
                if (!containsOnlyCameras()) {
                    return;
                }
                if (item != null && !(item instanceof BannerItem) && !(item instanceof BlankItem)) {
                    touchHelper.startDrag(holder);
                    dragging = true;
                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(70L);
                }
            }
        });

        // Any touch on the freeze view sets the connect timeout to 15000 ms and restarts a 30
        // minute (1800000 ms) 10013 message, which handlerCallback uses to put it back to 60000.
        // Returning false lets the touch carry on to other handlers.
        rootView.findViewById(R.id.main_freeze_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 用户操作时缩短间隔，30分钟无操作后恢复
                AppConfig.connectTimeoutMs = 15000;
                uiHandler.removeMessages(10013);
                uiHandler.sendEmptyMessageDelayed(10013, 1800000L);
                v.performClick();
                return false;
            }
        });
    }

    /**
     * False for an empty list or for any list that contains a GuideItem. Banner, add-new and blank
     * rows do not count against it.
     */
    private boolean containsOnlyCameras() {
        if (cameraInfos == null || cameraInfos.size() == 0) {
            return false;
        }
        for (SelectableDeviceItem item : cameraInfos) {
            if (item instanceof GuideItem) {
                return false;
            }
        }
        return true;
    }

    /**
     * In a sub-list the add flow targets parentMac's children; otherwise it adds a top-level
     * device.
     */
    private void openAddDevice() {
        if (hasParentMac()) {
            startActivity(WebIntentFactory.createAddChildrenIntent(activity, parentMac));
        } else {
            startActivity(WebIntentFactory.createAddDeviceIntent(activity));
        }
    }

    /**
     * Out-of-range targets are ignored. stopScroll comes first so a running fling cannot override
     * the jump. For example, with rows 2 to 6 visible and target 4, child 2 is measured and the
     * list scrolls by its top offset.
     */
    private void scrollToPosition(int itemIndex) {
        if (itemIndex < 0 || itemIndex >= cameraAdapter.getItemCount()) {
            return;
        }
        cameraRecycler.stopScroll();
        int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
        if (itemIndex <= firstVisibleItemIndex) {
            // 目标在第一个可见项之前，直接滚动到该位置
            cameraRecycler.scrollToPosition(itemIndex);
        } else if (itemIndex <= lastVisibleItemIndex) {
            // 目标已显示在屏幕上，按其距顶部的距离滚动
            int top = cameraRecycler.getChildAt(itemIndex - firstVisibleItemIndex).getTop();
            cameraRecycler.smoothScrollBy(0, top);
        } else {
            cameraRecycler.scrollToPosition(itemIndex);
        }
    }

    /**
     * Records the parent srcId in AppConfig.currentParentMac for channel or relay devices. It then
     * starts the sub list with the same extras bindViews reads as arguments: parent srcId, title,
     * share flag and child limit.
     */
    private void openSubDevices(Bundle bundle, CameraDevice device) {
        if (device.isChannelDevice() || device.isRelayDevice()) {
            AppConfig.currentParentMac = device.isRelayDevice() ? device.getSrcId() : device.getRelaySrcId();
        }
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(".PARENT_MAC", device.getSrcId());
        intent.putExtra(".Title", device.getName());
        intent.putExtra(".IS_FROM_SHARE", device.isPrivateShare());
        intent.putExtra(".MAX_SUB_NO", device.getMaxSubNumber());
        intent.setClass(getActivity(), DeviceListSubActivity.class);
        startActivity(intent);
    }

    /**
     * The new holder replaces bannerHolder, so scroll-driven autoplay follows the banner the
     * adapter created last. The shared inflater must already be set by the holder factory.
     */
    private RecyclerItemHolder createBannerHolder(ViewGroup parent, Context context) {
        View view = inflater.inflate(R.layout.dh_camera_list_item_banner, parent, false);
        bannerHolder = new BannerViewHolder(view, getActivity());
        return bannerHolder;
    }

    private RecyclerItemHolder createAddNewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dh_camera_list_item_addnew, parent, false);
        AddNewViewHolder addNewRecyclerHolder = new AddNewViewHolder(view);
        addNewRecyclerHolder.setActionListener(this);
        return addNewRecyclerHolder;
    }

    /**
     * All device types share one layout. Each holder reports row buttons to onItemAction and asks
     * matches() whether an update was deferred.
     */
    private RecyclerItemHolder createDeviceHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.dh_camera_list_item_large_new, parent, false);
        BaseCameraViewHolder holder;
        switch (type) {
            case 3:
                holder = new DoorbellViewHolder(view);
                break;
            case 4:
                holder = new SharedCameraViewHolder(view);
                break;
            default:
                holder = new NormalCameraViewHolder(view);
                break;
        }
        holder.setActionListener((DeviceListCallbacks.ItemActionCallback) this);
        holder.setSharedDeviceFilter((DeviceListCallbacks.StringPredicate) this);
        return holder;
    }

    /**
     * Request code 1 is the player started by openLivePreview. If it returns a srcId under ".src",
     * that row is removed from the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && data != null) {
            removeDeviceBySrcId(data.getStringExtra(".src"));
        }
    }

    /**
     * Tears down in order. uiHandler is nulled first so late update callbacks stop posting.
     * Receivers and listeners are removed, and previews are stopped. Each device's audio talker
     * and update listener are released before the list is cleared, and last the update thread is
     * quit.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(logTag, "TimeTest MainPhonePage onClose end: " + System.currentTimeMillis());
        hideProgress();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        SystemUtils.releaseDialogs();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);
        CameraManager.getInstance().removeListener(cameraEventListener);
        CameraUpdateChecker.setSilentMode(false);
        thumbnailManager.stop();
        thumbnailManager = null;
        if (cameraInfos != null) {
            for (SelectableDeviceItem selectableDeviceItem : cameraInfos) {
                if (selectableDeviceItem instanceof DragDeviceItem) {
                    DragDeviceItem item = (DragDeviceItem) selectableDeviceItem;
                    item.device.destroyAudioTalker();
                    item.device.removeUpdateListener(updateListener);
                }
            }
        }
        if (cameraInfos != null) {
            cameraInfos.clear();
        }

        if (updateHandler != null) {
            updateHandler.removeCallbacksAndMessages(null);
        }

        if (updateThread != null) {
            updateThread.quit();
        }
        RelayManager.getInstance().removeCallback(relayCallback);
    }

    /**
     * Back shows the exit dialog only while no device operation is in progress; returning false
     * leaves the key to default handling.
     */
    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (!DeviceManager.getInstance().hasDevicesInProgress() && keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return false;
    }

    /**
     * At most one message dialog is kept here. showNetworkError and confirmExit replace it, and
     * onDestroyView dismisses it.
     */
    private CustomDialog messageDialog;
    private EncryptedPreference prefs2;
    /**
     * Becomes true once a server load completes or onResume runs; onCreate sets it from whether
     * saved state existed.
     */
    private boolean savedStateRestored = true;

    /**
     * Copies the new extras into the activity's intent so a later call from onDeviceListLoaded
     * sees them. Only a startResult of 1 is handled at once.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent == null || activity == null) {
            return;
        }
        if (activity.getIntent() != null && intent.getExtras() != null) {
            activity.getIntent().putExtras(intent.getExtras());
        }
        Logger.debug(logTag, "onNewIntent called in DHCameraListFragment");
        startResult = intent.getIntExtra(".startresult", 0);
        if (startResult == 1) {
            handleLaunchIntent(intent, false);
        }
    }

    /**
     * Refreshes global state for the main screen each time it shows. It also registers the camera
     * event listener, restarts the connect-timeout timer and redraws unless skipRefresh asks to
     * skip once.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info(logTag, "DeviceComponents : DHCameraListFragment onResume");
        markResumeReady();

        if (!hasParentMac()) {
            AppConfig.currentParentMac = null;
        }

        CameraManager.getInstance().addListener(cameraEventListener);

        // The stored screen size is overwritten only when the screen is portrait now and the
        // stored width is larger than the stored height. For example, stored 1920x1080 and current
        // 1080x1920 writes the portrait values. The -1 defaults never trigger a write.
        int widthPx = prefs2.getInt(".DeviceWidthPixel", -1);
        int heightPx = prefs2.getInt(".DeviceHeightPixel", -1);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.heightPixels > dm.widthPixels && widthPx > heightPx) {
            prefs2.putInt(".DeviceHeightPixel", dm.heightPixels).commit();
            prefs2.putInt(".DeviceWidthPixel", dm.widthPixels).commit();
        }

        networkPaused = false;
        if (pendingRestart) {
            pendingRestart = false;
        }

        AppConfig.inBackground = false;
        AppConfig.isMainVisible = true;
        AppConfig.currentSrcId = null;
        // Offline on resume stops preview loading and shows the error dialog; online resumes it.
        if (!NetworkUtil.isNetworkConnected()) {
            SessionRouter.getInstance().setNetworkAvailable(false);
            showNetworkError();
            thumbnailManager.stop();
        } else {
            thumbnailManager.resume();
        }

        Logger.info(logTag, "TimeTest MainPhonePage onResume start: " + System.currentTimeMillis());

        uiHandler.removeMessages(10013);
        uiHandler.sendEmptyMessageDelayed(10013, 1800000L);

        if (!skipRefresh) {
            notifyAdapter();
            Logger.debug("notifyDeviceChange", "cameraInfos size is onresume: " + cameraInfos.size());
        }
        skipRefresh = false;

        // While the flag set by markPendingWakeup is on, each resume calls onEmptyHook.
        if (pendingWakeup) {
            onEmptyHook();
        }
        Logger.info(logTag, "TimeTest MainPhonePage onResume end: " + System.currentTimeMillis());

        // Calling this again with the current value repeats its side effects: the secure-channel
        // redraw, the popup ad check and collapsing the banner when hidden.
        setUserVisibleHint(getUserVisibleHint());

        // Re-arms the popup ad for the next showPopupAdvert call, such as one from a .FRESH_ADS
        // broadcast.
        bannerPending = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerPending = false;
    }

    /**
     * Removes queued update rechecks and cancels a running gateway fetch. The bottom banner is
     * collapsed only if the app has not gone to the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.info(logTag, "TimeTest MainPhonePage onPause end: " + System.currentTimeMillis());
        hideProgress();
        uiHandler.removeMessages(msgUpdateCheck);
        AppConfig.inBackground = true;
        AppConfig.isMainVisible = false;
        thumbnailManager.pause();
        if (gatewayLoadTask != null) {
            gatewayLoadTask.cancel(true);
            gatewayLoadTask = null;
        }
        if (bannerController != null && !appSuspended) {
            bannerController.collapse();
        }
    }

    /**
     * Handles app-local broadcasts registered in onCreateView. Each action updates rows, previews,
     * ads or the session; anything unrecognised is ignored.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equalsIgnoreCase(".GetDevicePreview")) {
                // A preview result redraws on success. A failed relay fetch for a device that
                // supports P2P thumbnails drops the device from the preview manager and asks again
                // through requestRelayThumbnail.
                boolean success = intent.getBooleanExtra(".OperationResult", false);
                String srcId = (String) intent.getCharSequenceExtra(".src");
                SelectableDeviceItem deviceHolder = findDeviceItem(srcId);
                if (!(deviceHolder instanceof DragDeviceItem)) {
                    return;
                }
                CameraDevice device = ((DragDeviceItem) deviceHolder).device;
                Logger.info(logTag, String.format("P2PThumbnail type = [%s]，mac=[%s]", intent.getStringExtra(".GetDevicePreviewType"), srcId));
                if (success) {
                    notifyAdapter();
                } else if ("Relay".equalsIgnoreCase(intent.getStringExtra(".GetDevicePreviewType"))
                        && device != null && device.isSupportP2PThumbnail()) {
                    Logger.info(logTag, "P2PThumbnail：send get thumbnail via relay fail:" + srcId);
                    thumbnailManager.removeDevice(srcId);
                    thumbnailManager.requestRelayThumbnail(device);
                }
            } else if (action.equalsIgnoreCase(".DeleteCamera")) {
                Logger.debug(logTag, "receive Common.DELETECAMERA");
                String srcId = intent.getStringExtra(".src");
                // An empty srcId is ignored; an unknown one still causes a redraw.
                if (!TextUtils.isEmpty(srcId)) {
                    SelectableDeviceItem item = findDeviceItem(srcId);
                    if (item != null) {
                        cameraInfos.remove(item);
                    }
                    notifyAdapter();
                }
            } else if (action.equalsIgnoreCase(".close.activities")) {
                activity.finish();
            } else if (action.equalsIgnoreCase(".UpdateCameraStubStatus")) {
                String srcId = intent.getStringExtra(".src");
                int status = intent.getIntExtra(".CameraStubStatus", -1);
                // A negative or missing status is ignored; applyDeviceFlag marks the device busy
                // only for status 1.
                if (!TextUtils.isEmpty(srcId) && status >= 0) {
                    applyDeviceFlag(srcId, status);
                }
            } else if (action.equalsIgnoreCase(".UpdateCameraFirmware")) {
                String srcId = intent.getStringExtra(".src");
                // Starts the update only for a device row and registers updateListener so its
                // callbacks drive the list.
                if (!TextUtils.isEmpty(srcId)) {
                    SelectableDeviceItem deviceHolder = findDeviceItem(srcId);
                    if (deviceHolder instanceof DragDeviceItem) {
                        DragDeviceItem listItem = (DragDeviceItem) deviceHolder;
                        listItem.device.startFirmwareUpdate();
                        listItem.device.addUpdateListener(updateListener);
                        notifyAdapter();
                    }
                }
            } else if (".InvalidToken".equalsIgnoreCase(action)) {
                quitOnPasswordChanged();
            } else if (".FRESH_ADS".equalsIgnoreCase(action)) {
                // Refreshes every ad surface: marquee, top banner, in-list banner, bottom sheet
                // and the popup.
                refreshMarquee(true);
                refreshTopBanner();
                if (bannerHolder != null) {
                    bannerHolder.refreshAds();
                }

                if (bannerController != null) {
                    bannerController.refreshAds();
                }

                showPopupAdvert();
            }
        }
    };

    private boolean pendingRestart = false;

    /**
     * A disconnect always stops previews. A reconnect resumes them, and both directions update
     * SessionRouter, only while networkPaused is false.
     */
    public void onNetworkChanged(boolean connected) {
        if (!connected) {
            Logger.info(logTag, "network disconnected1!!!");
            thumbnailManager.stop();
        } else {
            Logger.info(logTag, "network reconnected1!!!");
            if (!networkPaused) {
                thumbnailManager.resume();
            }
        }
        if (!connected) {
            Logger.info(logTag, "network disconnected2!!!");
            if (!networkPaused) {
                SessionRouter.getInstance().setNetworkAvailable(false);
            }
        } else {
            Logger.info(logTag, "network reconnected2!!!");
            if (!networkPaused) {
                SessionRouter.getInstance().setNetworkAvailable(true);
            }
        }
    }

    /**
     * Puts the new device object into the matching row, copies it into DeviceManager, re-registers
     * its preview and redraws. Devices not in this list are ignored.
     */
    @Override
    public void onDeviceValueChanged(CameraDevice cameraStatusInfo, Object arg1) {
        Logger.debug(logTag, "callback function onLineDevice:" + cameraStatusInfo);
        if (cameraStatusInfo != null) {
            SelectableDeviceItem item = findDeviceItem(cameraStatusInfo.getSrcId());
            Logger.debug(logTag, "callback function onLineDevice mCameraInfo status is : " + cameraStatusInfo.getStatusDescription() + item);
            if (item != null && item instanceof DragDeviceItem) {
                DragDeviceItem dItem = (DragDeviceItem) item;
                dItem.device = cameraStatusInfo;
                DeviceManager.getInstance().updateDevice(cameraStatusInfo);
                if (thumbnailManager != null) {
                    thumbnailManager.addDevice(dItem.device, dItem.device.getThumbnailURL());
                }
                notifyAdapter();
            }
        }
    }

    /**
     * Reports with type 2 to CLGPManager when the row had a device. The row's device is then
     * replaced, DeviceManager is updated, the list is redrawn and the device's preview is removed.
     */
    @Override
    public void onDeviceFlagChanged(CameraDevice cameraStatusInfo, boolean arg1) {
        Logger.debug(logTag, "callback function offLineDevice");
        if (cameraStatusInfo != null) {
            SelectableDeviceItem item = findDeviceItem(cameraStatusInfo.getSrcId());
            boolean isDeviceItem = item instanceof DragDeviceItem;
            if (isDeviceItem && ((DragDeviceItem) item).device != null) {
                sendOnlineEvent(cameraStatusInfo.getSrcId(), 2);
            }
            Logger.debug(logTag, "callback function offLineDevice mCameraInfo status is : " + cameraStatusInfo.getStatusDescription());
            if (isDeviceItem) {
                DragDeviceItem dItem = (DragDeviceItem) item;
                dItem.device = cameraStatusInfo;
                DeviceManager.getInstance().updateDevice(cameraStatusInfo);
                notifyAdapter();
                if (thumbnailManager != null) {
                    thumbnailManager.removeDevice(dItem.device.getSrcId());
                }
            }
        }
    }

    /**
     * Same update as onDeviceValueChanged: the row's device is replaced, DeviceManager is updated,
     * the preview is re-registered and the list is redrawn.
     */
    @Override
    public void onDeviceChanged(CameraDevice cameraStatusInfo) {
        Logger.debug(logTag, "callback function turnOnDevice");
        if (cameraStatusInfo != null) {
            Logger.debug(logTag, "callback function turnOnDevice mCameraInfo status is : " + cameraStatusInfo.getStatusDescription());
            SelectableDeviceItem item = findDeviceItem(cameraStatusInfo.getSrcId());
            if (item instanceof DragDeviceItem) {
                DragDeviceItem dItem = (DragDeviceItem) item;
                dItem.device = cameraStatusInfo;
                DeviceManager.getInstance().updateDevice(cameraStatusInfo);
                if (thumbnailManager != null) {
                    thumbnailManager.addDevice(dItem.device, dItem.device.getThumbnailURL());
                }
                notifyAdapter();
            }
        }
    }

    /**
     * Replaces the row's device and redraws like the other callbacks, but removes the device's
     * preview rather than adding it.
     */
    @Override
    public void onDeviceAdded(CameraDevice cameraStatusInfo) {
        Logger.debug(logTag, "callback function turnOffDevice");
        if (cameraStatusInfo != null) {
            Logger.debug(logTag, "callback function turnOffDevice mCameraInfo status is : " + cameraStatusInfo.getStatusDescription());
            SelectableDeviceItem item = findDeviceItem(cameraStatusInfo.getSrcId());
            if (item instanceof DragDeviceItem) {
                DragDeviceItem dItem = (DragDeviceItem) item;
                dItem.device = cameraStatusInfo;
                DeviceManager.getInstance().updateDevice(cameraStatusInfo);
                notifyAdapter();
                if (dItem.device != null && thumbnailManager != null) {
                    thumbnailManager.removeDevice(dItem.device.getSrcId());
                }
            }
        }
    }

    /**
     * A sub-list accepts only devices that have a relay parent; the top list accepts only devices
     * without one. For example, in the top list a device with relaySrcId "P" is rejected.
     */
    private boolean shouldUpdateItem(CameraDevice info) {
        return (hasParentMac() && !TextUtils.isEmpty(info.getRelaySrcId()))
                || (!hasParentMac() && TextUtils.isEmpty(info.getRelaySrcId()));
    }

    /**
     * Takes msgInfo as a srcId and looks it up in DeviceManager under parentMac. Devices that do
     * not belong to this list level are ignored. A new device gets a preview entry, and an
     * existing row takes the fresh device object.
     */
    @Override
    public void showMessage(String msgInfo) {
        Logger.debug(logTag, "callback function addDevice");
        if (!TextUtils.isEmpty(msgInfo)) {
            CameraDevice info = DeviceManager.getInstance().findDeviceBySrcId(parentMac, msgInfo);
            if (info == null || !shouldUpdateItem(info)) {
                return;
            }
            Logger.debug(logTag, "callback function addDevice mCameraInfo status is : " + info.getStatusDescription());
            SelectableDeviceItem item = findDeviceItem(msgInfo);
            if (item == null) {
                DragDeviceItem dragDeviceItem = new DragDeviceItem(info);
                Logger.debug(logTag, "callback function addDevice mCameraInfo new, isBaseStation : " + info.isRelayDevice());
                // A new relay device is placed first, and DeviceManager's order moves it from the
                // end, index cameraInfos.size(), to 0.
                if (info.isRelayDevice() && getActivity() != null) {
                    DeviceManager
                            .getInstance()
                            .switchDeviceOrder(getActivity().getContentResolver(), parentMac, cameraInfos.size(), 0);
                    cameraInfos.add(0, dragDeviceItem);
                } else {
                    cameraInfos.add(dragDeviceItem);
                }
                if (thumbnailManager != null) {
                    thumbnailManager.addDevice(dragDeviceItem.device, dragDeviceItem.device.getThumbnailURL());
                }
            } else if (item instanceof DragDeviceItem) {
                ((DragDeviceItem) item).device = info;
                if (thumbnailManager != null) {
                    thumbnailManager.addDevice(info, info.getThumbnailURL());
                }
            }

            // The list is then rebuilt from DeviceManager in its stored order, keeping row
            // selection.
            replaceDeviceList(filterDevices(DeviceManager.getInstance().getDeviceList()));
            notifyAdapter();
        }
    }

    /**
     * Count comes back as a string. "0" hides the badge and makes the left menu unclickable.
     */
    private void refreshDeviceCount() {
        if (deviceCountView != null) {
            String count = DeviceManager.getInstance().getNonPrivateDeviceCount();
            deviceCountView.setText(count);
            deviceCountView.setVisibility(count.equalsIgnoreCase("0") ? View.GONE : View.VISIBLE);
            leftMenuView.setClickable(!count.equalsIgnoreCase("0"));
        }
    }

    /**
     * Takes msgInfo as a srcId: removes its row and its preview, then redraws. An empty id does
     * nothing.
     */
    @Override
    public void onSessionResult(String msgInfo, String extra1, boolean extra2) {
        Logger.debug(logTag, "callback function removeDevice");
        if (!TextUtils.isEmpty(msgInfo)) {
            SelectableDeviceItem item = findDeviceItem(msgInfo);
            if (item != null) {
                cameraInfos.remove(item);
            }
            if (thumbnailManager != null) {
                thumbnailManager.removeDevice(msgInfo);
            }
            notifyAdapter();
        }
    }

    /**
     * Replaces the matching row's device and updates DeviceManager. The row itself stays, and the
     * list is redrawn even without a match.
     */
    @Override
    public void onDeviceRemoved(CameraDevice statusInfo) {
        Logger.debug(logTag, "callback function serviceChange");
        if (statusInfo != null) {
            Logger.debug(logTag, "callback function serviceChange mCameraInfo status is : " + statusInfo.getStatusDescription());
            SelectableDeviceItem item = findDeviceItem(statusInfo.getSrcId());
            if (item instanceof DragDeviceItem) {
                ((DragDeviceItem) item).device = statusInfo;
                DeviceManager.getInstance().updateDevice(statusInfo);
            }

            notifyAdapter();
        }
    }

    /**
     * Any status updates the row's device. A status of 0 also runs a single update check for the
     * device and queues a redraw.
     */
    @Override
    public void onDeviceCodeChanged(CameraDevice cameraStatusInfo, int updateStatus) {
        Logger.debug(logTag, "callback function updatingStatus, value is " + updateStatus);
        if (cameraStatusInfo != null) {
            Logger.debug(logTag, "callback function updatingStatus mCameraInfo status is : " + cameraStatusInfo.getStatusDescription());
            SelectableDeviceItem item = findDeviceItem(cameraStatusInfo.getSrcId());
            if (item instanceof DragDeviceItem) {
                ((DragDeviceItem) item).device = cameraStatusInfo;
            }
            if (updateStatus == 0) {
                CameraUpdateChecker.checkUpdate(cameraStatusInfo.getSrcId(), updateCheckListener);
                refreshProgressState();
            }
        }
    }

    /**
     * Replaces the row's device and queues a merged redraw through refreshProgressState.
     */
    @Override
    public void onDeviceOnline(CameraDevice cameraStatusInfo) {
        Logger.debug(logTag, "callback function downloadProgress");
        if (cameraStatusInfo != null) {
            Logger.debug(logTag, "callback function downloadProgress mCameraInfo status is : " + cameraStatusInfo.getStatusDescription());
            SelectableDeviceItem item = findDeviceItem(cameraStatusInfo.getSrcId());
            if (item instanceof DragDeviceItem) {
                ((DragDeviceItem) item).device = cameraStatusInfo;
                refreshProgressState();
            }
        }
    }

    /**
     * Receives per-device firmware update events registered by onItemAction and the firmware
     * broadcast. Result handling is posted at the front of uiHandler's queue, ahead of pending
     * redraws, and nothing is posted once the activity finishes or the view is gone.
     */
    private UpdateProgress.UpdateListener updateListener = new UpdateProgress.UpdateListener() {
        // Reports the update to CLGPManager with code "70006", the module, both version strings
        // and the device.
        @Override
        public void onEvent(String srcId, int module, String srcVersion, String dstVersion) {
            CLGPDUpdateMessage detail = CLGPManager.getInstance().getEventMsg("70006", CLGPDUpdateMessage.class);
            detail.setOperation(new CLGPOperation(1));
            detail.setUpdateModule(module);
            detail.setRequestID(CLGPManager.REQUEST_ID);
            detail.setCurrentVersion(dstVersion);
            detail.setNewVersion(srcVersion);

            CLGPDevice device = new CLGPDevice();
            device.setDeviceId(srcId);
            device.setType(0);
            SystemUtils.updateDeviceStatus(device, srcId);

            detail.setDevice(device);
            CLGPManager.getInstance().onEvent(DHXCameraListFragment.this.getActivity(), "70006", detail);
        }

        @Override
        public void onProgress(String srcId, int progress) {
            refreshProgressState();
        }

        // Handled as a failed update with result -1, which takes the force or normal failure
        // dialog path in showUpdateFailure.
        @Override
        public void onComplete(final String srcId) {
            Logger.info("TestUpdate", "downloading timeout");
            if (activity == null || activity.isFinishing() || uiHandler == null) {
                return;
            }

            uiHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    showUpdateFailure(srcId, -1);
                }
            });
        }

        @Override
        public void onCancel(String srcId) {
            Logger.info("TestUpdate", "installing timeout");
        }

        @Override
        public void onError(final String srcId, final int result) {
            Logger.info("TestUpdate", "onFailed");
            if (activity == null || activity.isFinishing() || uiHandler == null) {
                return;
            }

            uiHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    showUpdateFailure(srcId, result);
                }
            });
        }

        // Handled as a finished update: showUpdateFinished re-checks the device and may show the
        // success dialog.
        @Override
        public void onStop(final String srcId) {
            Logger.info("TestUpdate", "onCompleted");
            if (activity == null || activity.isFinishing() || uiHandler == null) {
                return;
            }

            uiHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    showUpdateFinished(srcId);
                }
            });
        }

        // Marks the camera's update as failed and queues a redraw. The two specific result codes
        // go to CameraUpdateChecker's own result dialog. Any other code, -1 included, shows the
        // force or normal failure dialog unless skipRefresh is set.
        private void showUpdateFailure(String srcId, int result) {
            CameraDevice camera = DeviceManager.getInstance().findDeviceBySrcId(null, srcId);
            if (camera == null) {
                return;
            }
            camera.onUpdateFailed();
            refreshProgressState();
            if (result != -1073741566 && result != -1073741564) {
                if (!skipRefresh && camera.isForceUpdate()) {
                    showForceUpdateFailed(camera);
                } else if (!skipRefresh && camera.isHaveUpdate()) {
                    showNormalUpdateFailed(camera);
                }
            } else {
                CameraUpdateChecker.showResultDialog(DHXCameraListFragment.this.activity, camera.getName(), result);
            }
        }

        // The lookup is scoped to parentMac, so a finished update for a device outside this list
        // level only logs. A fresh check refreshes the device's update flags.
        private void showUpdateFinished(String srcId) {
            CameraDevice camera = DeviceManager.getInstance().findDeviceBySrcId(parentMac, srcId);
            if (camera == null) {
                Logger.info("TestUpdate", "setUpdateCompleted but can not find camera in main");
                return;
            }

            CameraUpdateChecker.checkUpdate(camera.getSrcId(), updateCheckListener);
            if (AppConfig.showUpdateSuccess) {
                showUpdateSuccess();
            }
        }
    };

    /**
     * Merges redraws. For example, ten progress callbacks that arrive before the handler runs
     * queue a single msgRefreshView, so notifyAdapter runs once.
     */
    private void refreshProgressState() {
        if (uiHandler != null && !uiHandler.hasMessages(msgRefreshView)) {
            final Message message = uiHandler.obtainMessage(msgRefreshView);
            uiHandler.sendMessageAtFrontOfQueue(message);
        }
    }

    /**
     * Dispatches camera push events. Unlike cameraEventListener, the doorbell branches resolve
     * devices through DeviceLookup using the result map. So they can act on a device that has no
     * row in this list.
     */
    @Override
    public void onRequestCompleted(CameraEventListener.CameraEventType event, final Object arg,
                                final Map<String, String> result) {
        Logger.info(logTag, String.format("MessageType = %s, arg = %s", event, String.valueOf(arg)));
        if (event == CameraEventListener.CameraEventType.ChangePassword) {
            quitOnPasswordChanged();
        } else if (event == CameraEventListener.CameraEventType.RemoveAccount) {
            quitOnAccountRemoved();
        } else if (event == CameraEventListener.CameraEventType.IotDeviceOperation) {
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The IoT payload arrives as a JSON string in arg. A successful door latch
                    // deletion is broadcast with the latch mac; additions only log.
                    IOTOperateWrapper iotOperateWrapper = JsonUtils.fromJson(String.valueOf(arg), IOTOperateWrapper.class);

                    if ("success".equals(iotOperateWrapper.getOperateInfo().getResult()) && (IOTOperate.ADDDOORLACTH == IOTOperate.getEnum(iotOperateWrapper
                            .getOperateInfo().getOps()) || IOTOperate.DELDOORLACTH == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps()))) {//添加或删除门锁成功之后 更新
                        Logger.info(logTag, "--------result onLock");
                        if (IOTOperate.DELDOORLACTH == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                            Intent broadIntent = new Intent();
                            broadIntent.setAction("deleteDoorLock");
                            broadIntent.putExtra("DoorLockMac", iotOperateWrapper.getMac());
                            activity.sendBroadcast(broadIntent);
                        }
                    }

                    // For a successful type "1" operation, the matching local gateway and the
                    // first row whose srcId ends with the mac both take the new defense state.
                    // DEFENCE sets 0 and UNDEFENCE sets 1, and event 12 carries the gateway mac.
                    if ("1".equals(iotOperateWrapper.getType()) && "success".equals(iotOperateWrapper.getOperateInfo().getResult())) {//布撤防
                        List<IOTGateWayInfo> iotGatewayLists = IOTManager.getInstance().getLocalGateWayList();
                        for (IOTGateWayInfo gwInfo : iotGatewayLists) {
                            if (!TextUtils.isEmpty(iotOperateWrapper.getMac()) && iotOperateWrapper.getMac().equalsIgnoreCase(gwInfo.getGwMac())) {
                                if (IOTOperate.DEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                    gwInfo.setDefense(0);
                                } else if (IOTOperate.UNDEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                    gwInfo.setDefense(1);
                                }
                                EventBus.getDefault().post(new DeviceEvent(12, gwInfo.getGwMac()));
                                break;
                            }
                        }

                        for (SelectableDeviceItem item : cameraInfos) {
                            if (item instanceof DragDeviceItem) {
                                DragDeviceItem listItem = (DragDeviceItem) item;
                                if (listItem.device.getSrcId().endsWith(iotOperateWrapper.getMac())) {
                                    if (IOTOperate.DEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                        listItem.defenseState = 0;
                                    } else if (IOTOperate.UNDEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                        listItem.defenseState = 1;
                                    }
                                    notifyAdapter();
                                    break;
                                }
                            }
                        }

                    }
                }
            });
        } else if (event == CameraEventListener.CameraEventType.P2PLoginError) {
            quitOnPasswordChanged();
        } else if (event == CameraEventListener.CameraEventType.DoorbellActive) {
            // The message key is the srcId joined to the message timestamp. MsgTimestampCache is
            // shared with cameraEventListener, so a ring that arrives on both paths is handled
            // once. The record is added before acting.
            if (arg != null) {
                final SleepMessage msg = (SleepMessage) arg;
                String srcId = msg.getDeviceId();
                if (TextUtils.isEmpty(srcId)) {
                    return;
                }
                DeviceLookup.lookupDevice(srcId, result, new DeviceLookup.DeviceCallback() {
                    @Override
                    public void onDevice(CameraDevice device) {
                        if (device == null) {
                            return;
                        }
                        sendOnlineEvent(device.getSrcId(), 3);
                        String msgKey = device.getSrcId() + "_" + msg.getTimestamp();
                        boolean processed = MsgTimestampCache.getInstance().containsRecord(device.getSrcId(), msg.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellActive %s has been processed: %s", msgKey, processed));
                        if (processed) {
                            return;
                        }
                        MsgTimestampCache.getInstance().addRecord(device.getSrcId(), msg.getTimestamp());
                        // 收集RelayIP&Port
                        if (!TextUtils.isEmpty(msg.getRelayHost()) && msg.getRelayPort() != 0) {
                            device.setRelayServerHost(msg.getRelayHost());
                            device.setRelayServerPort(String.valueOf(msg.getRelayPort()));
                        }

                        // 判断APP是否在后台运行
                        if (ApplicationManager.getInstance().isSuspended()) {
                            // Falls back to the current time when the timestamp is empty or not a
                            // number; this time goes into the notification text and key.
                            long eventTime = System.currentTimeMillis();
                            if (!TextUtils.isEmpty(msg.getTimestamp())) {
                                try {
                                    eventTime = Long.parseLong(msg.getTimestamp());
                                } catch (NumberFormatException ex) {
                                    Logger.error(logTag, "eventTime:" + msg.getTimestamp());
                                }
                            }
                            notifyDoorbellEvent(device, eventTime, CameraEventListener.CameraEventType.DoorbellActive);
                        } else {
                            openDoorbellCall(device);
                        }
                    }
                });
            }
        } else if (event == CameraEventListener.CameraEventType.DoorbellWakeup) {
            // A wake-up only stores the relay host and port from the message and hands them to
            // SessionRouter. No screen opens, and a message without host or nonzero port changes
            // nothing.
            if (arg != null) {
                final SleepMessage msg = (SleepMessage) arg;
                String srcId = msg.getDeviceId();
                if (TextUtils.isEmpty(srcId)) {
                    return;
                }
                DeviceLookup.lookupDevice(srcId, result, new DeviceLookup.DeviceCallback() {
                    @Override
                    public void onDevice(CameraDevice device) {
                        if (device == null) {
                            return;
                        }
                        String msgKey = device.getSrcId() + "_" + msg.getTimestamp();
                        boolean processed = MsgTimestampCache.getInstance().containsRecord(device.getSrcId(), msg.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellWakeup %s has been processed: %s", msgKey, processed));
                        if (processed) {
                            return;
                        }
                        MsgTimestampCache.getInstance().addRecord(device.getSrcId(), msg.getTimestamp());
                        // 收集RelayIP&Port
                        if (!TextUtils.isEmpty(msg.getRelayHost()) && msg.getRelayPort() != 0) {
                            device.setRelayServerHost(msg.getRelayHost());
                            device.setRelayServerPort(String.valueOf(msg.getRelayPort()));
                            SessionRouter.getInstance()
                                    .updateRelayIpAndPort(device.getSrcId(), device.getShareId(),
                                            msg.getRelayHost(), msg.getRelayPort(), "-1");
                        }
                    }
                });
            }
        } else if (event == CameraEventListener.CameraEventType.DoorbellPIR) {
            // A PIR event always produces a notification, whether the app is in the foreground or
            // not.
            if (arg != null) {
                final SleepMessage msg = (SleepMessage) arg;
                String srcId = msg.getDeviceId();
                if (TextUtils.isEmpty(srcId)) {
                    return;
                }
                DeviceLookup.lookupDevice(srcId, result, new DeviceLookup.DeviceCallback() {
                    @Override
                    public void onDevice(CameraDevice device) {
                        if (device == null) {
                            return;
                        }
                        String msgKey = device.getSrcId() + "_" + msg.getTimestamp();
                        boolean processed = MsgTimestampCache.getInstance().containsRecord(device.getSrcId(), msg.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellPIR %s has been processed: %s", msgKey, processed));
                        if (processed) {
                            return;
                        }
                        MsgTimestampCache.getInstance().addRecord(device.getSrcId(), msg.getTimestamp());

                        long eventTime = System.currentTimeMillis();
                        if (!TextUtils.isEmpty(msg.getTimestamp())) {
                            try {
                                eventTime = Long.parseLong(msg.getTimestamp());
                            } catch (NumberFormatException ex) {
                                Logger.error(logTag, "eventTime:" + msg.getTimestamp());
                            }
                        }
                        notifyDoorbellEvent(device, eventTime, CameraEventListener.CameraEventType.DoorbellPIR);
                    }
                });
            }
        } else if (event == CameraEventListener.CameraEventType.AbnormalLogin) {
            handleAbnormalLogin();
        } else if (CameraEventListener.CameraEventType.ConnectionState == event) {
            // Expects JSON like {"type":1,"data":0}. Data 0 reports status 2 and data 1 reports
            // status 1; any other type or data is ignored, and malformed JSON is only printed.
            if (arg != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) arg);
                    if (jsonObject.optInt("type") == 1) {
                        int status = jsonObject.optInt("data", -1);
                        if (status == 0) {// 离线
                            sendConnStatusEvent(2);
                        } else if (status == 1) {//在线
                            sendConnStatusEvent(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ((event == CameraEventListener.CameraEventType.DoorbellSleepOn || event == CameraEventListener.CameraEventType.DoorbellSleepOff) && arg != null) {
            // The device id is mapped through DeviceManager and the result map. SleepOn marks the
            // row dormant and offline; SleepOff only clears dormant and leaves online as it was.
            SleepMessage msg = (SleepMessage) arg;
            String srcId = DeviceManager.getInstance().resolveSrcIdFromMap(msg.getDeviceId(), result);
            if (TextUtils.isEmpty(srcId)) {
                return;
            }
            Logger.debug(logTag, String.format("DoorbellSleep %s,action:%s", srcId, event));
            SelectableDeviceItem item = findDeviceItem(srcId);
            if (item instanceof DragDeviceItem) {
                DragDeviceItem dItem = (DragDeviceItem) item;
                dItem.device.setDormant(event == CameraEventListener.CameraEventType.DoorbellSleepOn);
                if (event == CameraEventListener.CameraEventType.DoorbellSleepOn) {
                    dItem.device.setOnline(false);
                }
                notifyAdapter();
            }
        }
    }

    /**
     * Push listener registered in onResume and removed in onDestroyView. It resembles
     * onRequestCompleted but handles only devices that already have a row, found by the raw device
     * id.
     */
    private CameraEventListener cameraEventListener = new CameraEventListener() {

        @Override
        public void onCameraOnline(String arg0, String arg1, Object arg) {
            // Reports the device online, then updates its relay host and port when the message has
            // both. For websocket devices with a timestamp, the update is skipped while the device
            // has no relay host yet. The parsed timestamps only feed the log line.
            if (arg != null) {
                CameraOnlineInfo msg = (CameraOnlineInfo) arg;
                if (!TextUtils.isEmpty(msg.getDeviceId())) {
                    sendOnlineEvent(msg.getDeviceId(), 1);
                    SelectableDeviceItem item = findDeviceItem(msg.getDeviceId());
                    if (item instanceof DragDeviceItem) {
                        DragDeviceItem dItem = (DragDeviceItem) item;
                        if (dItem.device != null && !TextUtils.isEmpty(msg.getRelayHost()) && msg.getRelayPort() != 0) {
                            if (dItem.device.isSupportWebsocket() && !TextUtils.isEmpty(msg.getTimestamp())) {
                                long activetimestamp = MsgTimestampCache.getInstance().getLatestTime(msg.getDeviceId());
                                long onlineTimestamp = 0;
                                try {
                                    onlineTimestamp = Long.parseLong(msg.getTimestamp());
                                } catch (NumberFormatException ex) {
                                    Logger.debug(logTag, "parse online time stamp error:" + msg.getTimestamp());
                                }
                                boolean skip = TextUtils.isEmpty(dItem.device.getRelayServerHost());
                                Logger.debug(logTag, String.format("online updateRelayIPAndPort skip:%s, online:%s, active:%s, diff:%s", skip, onlineTimestamp, activetimestamp, onlineTimestamp - activetimestamp));
                                if (skip) {
                                    return;
                                }
                            }
                            dItem.device.setRelayServerHost(msg.getRelayHost());
                            dItem.device.setRelayServerPort(String.valueOf(msg.getRelayPort()));
                            SessionRouter.getInstance().updateRelayIpAndPort(dItem.device.getSrcId(), dItem.device.getShareId(), msg.getRelayHost(), msg.getRelayPort(), "-1");
                        }
                    }
                }
            }
        }

        @Override
        public void onCameraOffline(String sharkey, String msgTime, Object arg) {
            // Reports type 2 for the key without touching any row.
            sendOnlineEvent(sharkey, 2);
        }

        @Override
        public void onCameraMessage(CameraEventListener.CameraEventType msgType, final Object arg, final Map<String, String> result) {
            Logger.info(logTag, String.format("MessageType = %s, arg = %s", msgType, String.valueOf(arg)));
            if (msgType == CameraEventListener.CameraEventType.ChangePassword) {
                quitOnPasswordChanged();
            } else if (msgType == CameraEventListener.CameraEventType.RemoveAccount) {
                quitOnAccountRemoved();
            } else if (msgType == CameraEventListener.CameraEventType.IotDeviceOperation) {

                // IoT results are applied on the UI thread because they change rows and redraw.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        IOTOperateWrapper iotOperateWrapper = JsonUtils.fromJson(String.valueOf(arg), IOTOperateWrapper.class);

                        if ("success".equals(iotOperateWrapper.getOperateInfo().getResult()) && (IOTOperate.ADDDOORLACTH == IOTOperate.getEnum(iotOperateWrapper
                                .getOperateInfo().getOps()) || IOTOperate.DELDOORLACTH == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps()))) {//添加或删除门锁成功之后 更新
                            Logger.info(logTag, "--------result onLock");
                            if (IOTOperate.DELDOORLACTH == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                Intent broadIntent = new Intent();
                                broadIntent.setAction("deleteDoorLock");
                                broadIntent.putExtra("DoorLockMac", iotOperateWrapper.getMac());
                                activity.sendBroadcast(broadIntent);
                            }
                        }

                        if ("1".equals(iotOperateWrapper.getType()) && "success".equals(iotOperateWrapper.getOperateInfo().getResult())) {//布撤防
                            List<IOTGateWayInfo> iotGatewayLists = IOTManager.getInstance().getLocalGateWayList();
                            for (IOTGateWayInfo gwInfo : iotGatewayLists) {
                                if (!TextUtils.isEmpty(iotOperateWrapper.getMac()) && iotOperateWrapper.getMac().equalsIgnoreCase(gwInfo.getGwMac())) {
                                    if (IOTOperate.DEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                        gwInfo.setDefense(0);
                                    } else if (IOTOperate.UNDEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                        gwInfo.setDefense(1);
                                    }
                                    EventBus.getDefault().post(new DeviceEvent(12, gwInfo.getGwMac()));
                                    break;
                                }
                            }

                            for (SelectableDeviceItem item : cameraInfos) {
                                if (item instanceof DragDeviceItem) {
                                    DragDeviceItem listItem = (DragDeviceItem) item;
                                    if (listItem.device.getSrcId().endsWith(iotOperateWrapper.getMac())) {
                                        if (IOTOperate.DEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                            listItem.defenseState = 0;
                                        } else if (IOTOperate.UNDEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                            listItem.defenseState = 1;
                                        }
                                        notifyAdapter();
                                        break;
                                    }
                                }
                            }

                        }
                    }
                });
            } else if (msgType == CameraEventListener.CameraEventType.P2PLoginError) {
                quitOnPasswordChanged();
            } else if (msgType == CameraEventListener.CameraEventType.DoorbellActive) {
                // Unlike onRequestCompleted's branch, the ring is recorded in MsgTimestampCache
                // even when no row matches, so a later copy of the same message is dropped.
                if (arg != null) {
                    SleepMessage msg = (SleepMessage) arg;
                    if (!TextUtils.isEmpty(msg.getDeviceId())) {
                        sendOnlineEvent(msg.getDeviceId(), 3);
                        String msgKey = msg.getDeviceId() + "_" + msg.getTimestamp();
                        boolean processed = MsgTimestampCache.getInstance().containsRecord(msg.getDeviceId(), msg.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellActive %s has been processed: %s", msgKey, processed));
                        if (processed) {
                            return;
                        }
                        MsgTimestampCache.getInstance().addRecord(msg.getDeviceId(), msg.getTimestamp());
                        // With a row: in the background a notification is shown, otherwise the
                        // call screen opens. There is no canRingDevice check on this path.
                        SelectableDeviceItem item = findDeviceItem(msg.getDeviceId());
                        if (item instanceof DragDeviceItem) {
                            DragDeviceItem dItem = (DragDeviceItem) item;
                            // 收集RelayIP&Port
                            if (!TextUtils.isEmpty(msg.getRelayHost()) && msg.getRelayPort() != 0) {
                                dItem.device.setRelayServerHost(msg.getRelayHost());
                                dItem.device.setRelayServerPort(String.valueOf(msg.getRelayPort()));
                            }

                            // 判断APP是否在后台运行
                            if (ApplicationManager.getInstance().isSuspended()) {
                                long eventTime = System.currentTimeMillis();
                                if (!TextUtils.isEmpty(msg.getTimestamp())) {
                                    try {
                                        eventTime = Long.parseLong(msg.getTimestamp());
                                    } catch (NumberFormatException ex) {
                                        Logger.error(logTag, "eventTime:" + msg.getTimestamp());
                                    }
                                }
                                notifyDoorbellEvent(dItem.device, eventTime, CameraEventListener.CameraEventType.DoorbellActive);
                            } else {
                                openDoorbellCall(dItem.device);
                            }
                        }
                    }
                }
            } else if (msgType == CameraEventListener.CameraEventType.DoorbellWakeup) {
                // Wake-ups only refresh the relay address for an existing row; the message is
                // recorded whether or not a row matches.
                if (arg != null) {
                    SleepMessage msg = (SleepMessage) arg;
                    if (!TextUtils.isEmpty(msg.getDeviceId())) {
                        String msgKey = msg.getDeviceId() + "_" + msg.getTimestamp();
                        boolean processed = MsgTimestampCache.getInstance().containsRecord(msg.getDeviceId(), msg.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellWakeup %s has been processed: %s", msgKey, processed));
                        if (processed) {
                            return;
                        }
                        MsgTimestampCache.getInstance().addRecord(msg.getDeviceId(), msg.getTimestamp());
                        SelectableDeviceItem item = findDeviceItem(msg.getDeviceId());
                        if (item instanceof DragDeviceItem) {
                            DragDeviceItem dItem = (DragDeviceItem) item;
                            // 收集RelayIP&Port
                            if (!TextUtils.isEmpty(msg.getRelayHost()) && msg.getRelayPort() != 0) {
                                Logger.debug(logTag, "DoorbellWakeup updateRelayIPAndPort");
                                dItem.device.setRelayServerHost(msg.getRelayHost());
                                dItem.device.setRelayServerPort(String.valueOf(msg.getRelayPort()));
                                SessionRouter.getInstance()
                                        .updateRelayIpAndPort(dItem.device.getSrcId(), dItem.device.getShareId(),
                                                msg.getRelayHost(), msg.getRelayPort(), "-1");
                            }
                        }
                    }
                }
            } else if (msgType == CameraEventListener.CameraEventType.DoorbellPIR) {
                // PIR events notify only for devices that have a row, falling back to the current
                // time for a bad timestamp.
                if (arg != null) {
                    SleepMessage msg = (SleepMessage) arg;
                    if (!TextUtils.isEmpty(msg.getDeviceId())) {
                        String msgKey = msg.getDeviceId() + "_" + msg.getTimestamp();
                        boolean processed = MsgTimestampCache.getInstance().containsRecord(msg.getDeviceId(), msg.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellPIR %s has been processed: %s", msgKey, processed));
                        if (processed) {
                            return;
                        }
                        MsgTimestampCache.getInstance().addRecord(msg.getDeviceId(), msg.getTimestamp());
                        SelectableDeviceItem item = findDeviceItem(msg.getDeviceId());
                        if (item instanceof DragDeviceItem) {
                            DragDeviceItem dItem = (DragDeviceItem) item;
                            long eventTime = System.currentTimeMillis();
                            if (!TextUtils.isEmpty(msg.getTimestamp())) {
                                try {
                                    eventTime = Long.parseLong(msg.getTimestamp());
                                } catch (NumberFormatException ex) {
                                    Logger.error(logTag, "eventTime:" + msg.getTimestamp());
                                }
                            }
                            notifyDoorbellEvent(dItem.device, eventTime, CameraEventListener.CameraEventType.DoorbellPIR);
                        }
                    }
                }
            } else if (msgType == CameraEventListener.CameraEventType.AbnormalLogin) {
                handleAbnormalLogin();
            } else if (CameraEventListener.CameraEventType.ConnectionState == msgType) {
                if (arg != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) arg);
                        if (jsonObject.optInt("type") == 1) {
                            int status = jsonObject.optInt("data", -1);
                            if (status == 0) {// 离线
                                sendConnStatusEvent(2);
                            } else if (status == 1) {//在线
                                sendConnStatusEvent(1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ((msgType == CameraEventListener.CameraEventType.DoorbellSleepOn || msgType == CameraEventListener.CameraEventType.DoorbellSleepOff) && arg != null) {
                // Same as onRequestCompleted's sleep branch but using the raw id, and it also
                // writes the change back into DeviceManager.
                SleepMessage msg = (SleepMessage) arg;
                String srcId = msg.getDeviceId();
                if (!TextUtils.isEmpty(srcId)) {
                    Logger.debug(logTag, String.format("DoorbellSleep %s,action:%s", srcId, msgType));
                    SelectableDeviceItem item = findDeviceItem(srcId);
                    if (item instanceof DragDeviceItem) {
                        DragDeviceItem dItem = (DragDeviceItem) item;
                        dItem.device.setDormant(msgType == CameraEventListener.CameraEventType.DoorbellSleepOn);
                        if (msgType == CameraEventListener.CameraEventType.DoorbellSleepOn) {
                            dItem.device.setOnline(false);
                        }
                        DeviceManager.getInstance().updateDevice(dItem.device);
                        notifyAdapter();
                    }
                }
            }
        }
    };

    /**
     * Starts a batch update check for every row with a srcId. updateStates is rebuilt so each gets
     * a fresh budget of three rechecks. The batch asks for dialogs but not for the updatable mode.
     */
    private void checkDeviceUpdates() {
        Logger.info(logTag, "----------------------------");
        int items = cameraInfos == null ? 0 : cameraInfos.size();
        updateStates = new HashMap<>(items);
        if (items <= 0) {
            return;
        }
        ArrayList<String> deviceIds = new ArrayList<>();
        for (SelectableDeviceItem gearItem : cameraInfos) {
            if (!TextUtils.isEmpty(gearItem.getSrcId())) {
                deviceIds.add(gearItem.getSrcId());
                updateStates.put(gearItem.getSrcId(), new UpdateState(gearItem.getSrcId()));
            }
        }
        CameraUpdateChecker.checkUpdates(deviceIds, updateCheckListener, true, false);
    }

    /**
     * Relay push messages are handled on the UI thread and ignored while the app is suspended.
     * Type 5 is a ring for a device and channel. Type 1 without a device id is the connection
     * state.
     */
    private RelayManager.RelayCallback relayCallback = new RelayManager.RelayCallback() {

        @Override
        public void onMessage(final String info) {
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Logger.debug(logTag, "onCommon" + info);
                    if (ApplicationManager.getInstance().isSuspended()) {
                        Logger.debug(logTag, "APP is suspended");
                        return;
                    }

                    if (!TextUtils.isEmpty(info)) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            final String srcId = jsonObject.optString("deviceid");
                            int type = jsonObject.optInt("type");
                            if (type == 5) {//按铃通话
                                String channelNo = jsonObject.optString("channelNo");
                                // The channel comes from "channelNo", or from "msgChannelNo" when
                                // the first is empty.
                                DeviceLookup.lookupDeviceById(srcId,
                                        TextUtils.isEmpty(channelNo) ? jsonObject.optString("msgChannelNo") : channelNo,
                                        new DeviceLookup.DeviceCallback() {
                                            @Override
                                            public void onDevice(CameraDevice device) {
                                                if (device == null) {
                                                    return;
                                                }
                                                // The app may have gone to the background during the
                                                // lookup, so it is checked again. In the foreground
                                                // the call opens only if canRingDevice allows, with
                                                // the alert set to expire 30000 ms from now.
                                                if (ApplicationManager.getInstance().isSuspended()) {
                                                    notifyDoorbellEvent(device, System.currentTimeMillis(), CameraEventListener.CameraEventType.DoorbellActive);
                                                } else if (canRingDevice(device)) {
                                                    CallAlertManager.getInstance().setExpireTime(System.currentTimeMillis() + 30000L);
                                                    openDoorbellCall(device);
                                                }
                                            }
                                        });
                            } else if (type == 1 && TextUtils.isEmpty(srcId)) {
                                // Data 0 reports status 2 and 1 reports status 1; other values are
                                // ignored.
                                int status = jsonObject.optInt("data", -1);
                                if (status == 0) {// 离线
                                    sendConnStatusEvent(2);
                                } else if (status == 1) {//在线
                                    sendConnStatusEvent(1);
                                }
                            }
                        } catch (JSONException e) {
                            Logger.debug(logTag, "JSONException " + e.toString());
                        }
                    }
                }
            });
        }

        @Override
        public void onData(int channel, int status, String srcId, byte[] data) {
        }

        @Override
        public void onStatus(String data, int status) {
        }
    };

    /**
     * Stores the relay flag as a string on the device row and redraws; an unknown srcId is
     * ignored.
     */
    @Override
    public void onStatusCode(final String srcId, final int hasRelay) {
        SelectableDeviceItem item = findDeviceItem(srcId);
        if (item instanceof DragDeviceItem) {
            ((DragDeviceItem) item).device.setHadAddSubRelays(String.valueOf(hasRelay));
            notifyAdapter();
        }
    }

    /**
     * Update failure dialog currently shown, if any. A new failure dialog dismisses it before
     * replacing it.
     */
    private Dialog updateDialog = null;
    private Handler updateHandler;
    private HandlerThread updateThread;
    /**
     * Recheck budget per srcId, filled by checkDeviceUpdates and spent by updateCheckListener.
     */
    private HashMap<String, UpdateState> updateStates = new HashMap<>();

    /**
     * Every message is reported as handled, including unknown codes.
     */
    @SuppressLint("HandlerLeak")
    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            if (what == msgRefreshView) {
                notifyAdapter();
            } else if (what == msgUpdateCheck) {
                // obj is the srcId list built by updateCheckListener. arg1 and arg2 carry its two
                // booleans as 1 or 0.
                ArrayList<String> srcIdList = (ArrayList<String>) msg.obj;
                boolean showDialog = msg.arg1 > 0;
                boolean updatable = msg.arg2 > 0;
                CameraUpdateChecker.checkUpdates(srcIdList, updateCheckListener, showDialog, updatable);
            } else if (what == msgDeviceList) {
                recentDevices = (List<RecentDeviceList>) msg.obj;
                notifyAdapter();
            } else if (what == 10013) {
                // Restores the longer connect timeout 30 minutes after the last touch on the
                // freeze view.
                AppConfig.connectTimeoutMs = 60000;
            }
            return true;
        }
    };

    /**
     * Applies each update result to its device row. It then schedules one delayed recheck, 30000
     * ms later, for devices whose stored budget is not spent. For example, a device given
     * remaining 3 by checkDeviceUpdates is rescheduled on three results (3 to 2 to 1 to 0), and
     * the fourth is not rescheduled. A null request or result list does nothing.
     */
    private CameraUpdateChecker.UpdateCallback updateCheckListener = new CameraUpdateChecker.UpdateCallback() {
        @Override
        public void onUpdateResult(List<String> requests, List<DeviceUpdateInfo> available, boolean showDialog, boolean isUpdatable) {
            if (requests == null || available == null) {
                return;
            }
            ArrayList<String> needSchedule = new ArrayList<>();
            for (int i = 0; i < available.size(); i++) {
                SelectableDeviceItem deviceItem = findDeviceItem(available.get(i).getSrcId());
                if (!(deviceItem instanceof DragDeviceItem)) {
                    continue;
                }
                CameraDevice device = ((DragDeviceItem) deviceItem).device;
                if (device != null) {
                    device.applyUpdateInfo(available.get(i));
                    // 检查已有更新请求的剩余次数
                    UpdateState updateState = updateStates.get(device.getSrcId());
                    if (updateState == null) {
                        updateState = new UpdateState(device.getSrcId());
                    }
                    if (updateState.remaining > 0) {
                        updateState.remaining--;
                        needSchedule.add(device.getSrcId());
                    }
                } else {
                    updateStates.remove(requests.get(i));
                }
            }

            if (needSchedule.size() > 0 && uiHandler != null) {
                Message msg = uiHandler.obtainMessage(msgUpdateCheck, needSchedule);
                msg.arg1 = showDialog ? 1 : 0;
                msg.arg2 = isUpdatable ? 1 : 0;
                uiHandler.sendMessageDelayed(msg, 30000L);
            }
            Logger.info("TestUpdate", String.format("check update end: show=[%s], force=[%s]", showDialog, isUpdatable));
            notifyAdapter();
        }
    };

    /**
     * Srcids whose optional update the user put off. Written by the UpdateNextTime action and read
     * by matches() and the row click gate.
     */
    private HashMap<String, Boolean> updateDeferred = new HashMap<>();

    // 只需要请求前三次
    private final class UpdateState {
        int remaining = 3;
        String srcId;

        UpdateState(String srcId) {
            this.srcId = srcId;
        }
    }

    /**
     * Sends a "70011" notify message for the device. Callers pass 1 from onCameraOnline, 2 from
     * offline and flag callbacks, and 3 from doorbell rings.
     */
    private void sendOnlineEvent(String srcId, int type) {
        CLGPDNotifyMessage detail = CLGPManager.getInstance().getEventMsg("70011", CLGPDNotifyMessage.class);
        detail.setRequestID(CLGPManager.REQUEST_ID);
        CLGPDevice device = new CLGPDevice();
        device.setDeviceId(srcId);
        detail.setType(type);
        SystemUtils.updateDeviceStatus(device, srcId);
        detail.setDevice(device);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70011", detail);
    }

    /**
     * Sends a "70012" connection status message. Callers map data 0 to 2 and data 1 to 1.
     */
    private void sendConnStatusEvent(int connStatus) {
        CLGPLConnStatusMessage detail = CLGPManager.getInstance().getEventMsg("70012", CLGPLConnStatusMessage.class);
        detail.setRequestID(CLGPManager.REQUEST_ID);
        detail.setStatus(connStatus);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70012", detail);
    }

    /**
     * Showing the fragment redraws when the secure channel is on. Hiding it re-arms the popup ad
     * and collapses the bottom banner. showPopupAdvert runs either way and returns at once when
     * hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(logTag, "setUserVisibleHint : " + isVisibleToUser);

        if (AppConfig.useSecureChannel && isVisibleToUser) {
            notifyAdapter();
        }

        if (!isVisibleToUser) {
            bannerPending = true;
        }

        showPopupAdvert();

        if (!isVisibleToUser && bannerController != null) {
            bannerController.collapse();
        }
    }

    /**
     * Offline, the spinner is stopped and an error dialog shown. Online, a server refresh starts,
     * scoped to parentMac, with the account's user id under the secure channel or an empty id
     * otherwise. The spinner stops in onDeviceListLoaded or onTimeUpdate.
     */
    @Override
    public void onRefresh() {
        if (!NetworkUtil.isNetworkConnected()) {
            SessionRouter.getInstance().setNetworkAvailable(false);
            showNetworkError();
            swipeRefresh.setRefreshing(false);
            return;
        }

        swipeRefresh.setRefreshing(true);
        Logger.info(logTag, "onRefreshStart");
        if (AppConfig.useSecureChannel) {
            DeviceManager
                    .getInstance()
                    .refreshDeviceList(DeviceManager.RefreshType.TYPE_SERVER,
                            CloudManager.getInstance()
                                    .getAccountInfo().getUserId(), System.currentTimeMillis(), parentMac);
        } else {
            DeviceManager.getInstance().refreshDeviceList(DeviceManager.RefreshType.TYPE_SERVER,
                    "", System.currentTimeMillis(), parentMac);
        }
    }

    /**
     * Handles a failed list load. The spinners always stop. After a successful server load, or
     * without a context or live activity, nothing more happens.
     */
    @Override
    public void onTimeUpdate(long errorCode) {
        hideProgress();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (serverLoaded || context == null) {
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Logger.debug(logTag, "getCameraListError token empty:" + TextUtils.isEmpty(CloudManager.getInstance().getToken()));
        // This error code goes straight to quitOnTokenExpired.
        if (160079999999L == errorCode) {//token过期
            quitOnTokenExpired();
            return;
        }
        // With a token and any code other than 1004, a reload dialog offers onRefresh. Without a
        // token only a statistic is recorded.
        if (!TextUtils.isEmpty(CloudManager.getInstance().getToken()) && errorCode != 1004L) {
            MessageUtils
                    .builder(activity)
                    .setTitle3(R.string.network_failed)
                    .setMessage(R.string.network_failed)
                    .setPositiveButton(R.string.camera_list_reload,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onRefresh();
                                    dialog.dismiss();
                                }
                            }).create().show();
            return;
        }
        Logger.debug(logTag, "getCameraInfosFromServer token is null");
        MtaStatisticUtils.track("37_statistic_token_null");
    }

    /**
     * Main path for a new device list, from cache, database or server. The list is filtered to
     * this level and rows are rebuilt keeping selection. Then the count, gateway states, update
     * checks, trial flags and visible previews are refreshed.
     */
    @Override
    public void onDeviceListLoaded(List<CameraDevice> cameras, DataSource dataSource) {
        Logger.debug(logTag, "callback function notifyDeviceChange:" + (cameras == null ? 0 : cameras.size()) + dataSource);

        List<CameraDevice> filtered = filterDevices(cameras);
        Logger.debug(logTag, "callback function notifyDeviceChange after:" + (cameras == null ? 0 : cameras.size()));

        // Only a load from outside CACHE and DB counts as the server result: it marks serverLoaded
        // and hides the spinner.
        if (dataSource != DataSource.CACHE && dataSource != DataSource.DB) {
            savedStateRestored = true;
            hideProgress();
            serverLoaded = true;
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        if (filtered == null) {
            return;
        }
        // An empty filtered list falls back to DeviceManager's full list, filtered again; a null
        // list aborts before any change.
        if (filtered.size() == 0) {
            Logger.debug(logTag, "callback function notifyDeviceChange, cameraInfos size is " + filtered.size());
            filtered = filterDevices(DeviceManager.getInstance().getDeviceList());
        }
        // A list whose first entry is null is dropped without touching the rows.
        if (filtered.size() > 0 && filtered.get(0) == null) {
            Logger.debug(logTag, "cameraInfos size is " + filtered.size() + " ,cameraInfos[0] is " + filtered.get(0));
            return;
        }
        Logger.debug("notifyDeviceChange", "cameraInfos size is " + filtered.size());
        replaceDeviceList(filtered);
        refreshDeviceCount();
        refreshGatewayStatus();
        checkDeviceUpdates();
        checkTrialAllow();
        // An end of 0 makes updateThumbnailRange use the rows currently visible.
        updateThumbnailRange(0, 0);

        // A pending launch (startResult 1) is routed only after a SERVER or CACHE load, so the
        // target device is likely to be found.
        if (startResult == 1 && (dataSource == DataSource.SERVER || dataSource == DataSource.CACHE)) {
            if (getActivity() == null || getActivity().getIntent() == null) {
                return;
            }
            handleLaunchIntent(activity.getIntent(), false);
        }

        TimelineAnalytics.track(TimelineAnalytics.TimelineEventType.GetCameraList,
                TimelineAnalytics.TimelineStep.Step2);

        hideProgress();

        // The first server load runs onEmptyHook once.
        if (firstLoad && dataSource == DataSource.SERVER) {
            onEmptyHook();
            firstLoad = false;
        }
    }

    private void onEmptyHook() {
    }

    /**
     * Sends a doorbell wake-up and keeps only the newest task. The callback stores a new relay
     * host and port when the response has both and they differ from the device's. It then passes
     * them to SessionRouter.
     */
    private void wakeUpDoorbell(final CameraDevice device) {
        Logger.info(logTag, ">>>>>list click to wakeupDoorbell");

        if (doorbellWakeTask != null) {
            doorbellWakeTask.setCancelled(true);
            doorbellWakeTask = null;
        }

        ResultCallback<BellWakeUpResult> cb = null;
        if (updateListener != null) {
            cb = new ResultCallback<BellWakeUpResult>() {
                @Override
                public void onResult(BellWakeUpResult response) {
                    // 唤醒结果返回了新的Relay地址时更新
                    if (response != null
                            && !TextUtils.isEmpty(response.getRelayhost())
                            && response.getRelayport() != 0
                            && (!response.getRelayhost().equals(device.getRelayServerHost())
                            || response.getRelayport() != device.getRelayServerPort())) {
                        device.setRelayServerHost(response.getRelayhost());
                        device.setRelayServerPort(String.valueOf(response.getRelayport()));
                        SessionRouter.getInstance()
                                .updateRelayIpAndPort(device.getSrcId(), device.getShareId(),
                                        device.getRelayServerHost(), device.getRelayServerPort(), "-1");
                    }
                }
            };
        }

        doorbellWakeTask = new DoorbellWakeupTask(device.getSrcId(), cb);
        doorbellWakeTask.sendWakeUp2();
    }

    /**
     * Collects previews for rows in a position range and hands them to thumbnailManager in one
     * call. An end of 0 or less means the visible range, and the end is raised to at least 7. For
     * example, 4 rows with range 0..0 become 0..3, then the end becomes 7, lastPos is min(7,4) =
     * 4, and the loop stops at i = 3. Doorbells are always included; other devices only when
     * online with previews enabled. Exceptions are caught and printed.
     */
    private synchronized void updateThumbnailRange(int startPos, int endPos) {
        try {
            Logger.info(logTag, String.format("updateGetDevicePreviewTask start: %s, %s", startPos, endPos));
            Map<CameraDevice, String> drawInfos = new HashMap<>();
            if (cameraAdapter != null) {
                if (endPos <= 0 && cameraRecycler != null) {
                    startPos = layoutManager.findFirstVisibleItemPosition();
                    endPos = layoutManager.findLastVisibleItemPosition();
                    Logger.info(logTag, String.format("updateGetDevicePreviewTask gv index: %s, %s", startPos, endPos));
                }

                if (endPos <= 7) {
                    endPos = 7;
                }

                Logger.info(logTag, String.format("updateGetDevicePreviewTask index inited: %s, %s", startPos, endPos));
                if (cameraAdapter != null && cameraAdapter.getItemCount() > 0) {
                    int lastPos = Math.min(endPos, cameraAdapter.getItemCount());
                    for (int i = startPos; i <= lastPos && i < cameraAdapter.getItemCount(); i++) {
                        SelectableDeviceItem data = (SelectableDeviceItem) cameraAdapter.getItemAt(i);
                        if (!(data instanceof DragDeviceItem)) {
                            continue;
                        }
                        CameraDevice device = ((DragDeviceItem) data).device;
                        if (device.isDoorbell()) {
                            drawInfos.put(device, device.getThumbnailURL());
                        } else if (device.isOnline() && device.isThumbnailEnabled()) {
                            drawInfos.put(device, device.getThumbnailURL());
                        }
                    }
                }
            }
            if (drawInfos.size() > 0) {
                thumbnailManager.updateDevices(drawInfos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the row and its preview, then redraws. An unknown srcId leaves everything unchanged.
     */
    private synchronized void removeDeviceBySrcId(String srcId) {
        Logger.info(logTag, "remove item by srcId begin: " + srcId);
        SelectableDeviceItem item = findDeviceItem(srcId);
        if (item != null) {
            Logger.info(logTag, String.format("item found and removed by srcId=[%s]", srcId));
            thumbnailManager.removeDevice(srcId);
            if (cameraInfos != null) {
                cameraInfos.remove(item);
            }
            notifyAdapter();
        }

        Logger.info(logTag, "can not target srcId: " + srcId);
    }

    /**
     * Passes the result to the host listener when one is set.
     */
    @Override
    public void onResult(boolean success) {
        if (mainCallback != null) {
            mainCallback.onResult(success);
        }
    }

    /**
     * Returns the first row whose srcId equals the given id ignoring case, or null when none
     * matches.
     */
    private SelectableDeviceItem findDeviceItem(String srcId) {
        for (SelectableDeviceItem item : cameraInfos) {
            if (item.getSrcId().equalsIgnoreCase(srcId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Routes the launch intent. A message URL opens the web page and consumes the launch, even
     * during onCreate. Otherwise the call from onCreate stops here. A base-station mac starts a
     * server refresh for that station with a spinner. A known device opens either the ring screen
     * or the live view at the event time, and skips the next resume redraw.
     */
    private void handleLaunchIntent(Intent intent, boolean isCreated) {
        if (intent == null || activity == null) {
            return;
        }
        String startupType = intent.getStringExtra(".EyeplusUpnsRingCallType");
        String msgUrl = intent.getStringExtra("COMMON_MSG_URL");
        notifyReplyType = intent.getStringExtra("common_notification_reply_type");
        handleNotificationIntent(intent);
        // The URL and startResult are reset in the intent itself, so a later pass over the same
        // intent does not open the page again.
        if (!TextUtils.isEmpty(msgUrl)) {
            startResult = -1;
            intent.putExtra(".startresult", startResult);
            intent.putExtra("COMMON_MSG_URL", "");
            Intent url = new Intent(activity, DHWebActivity.class);
            url.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String postData = BridgeJson.toJson(new JSONObject());
            url.putExtra(".showLoginFragmentAfterAds", true);
            url.putExtra("..url", msgUrl);
            url.putExtra("..WebViewPostData", postData);
            startActivity(url);
            return;
        }
        if (isCreated) {
            return;
        }

        String msgSrcId = intent.getStringExtra(".src");
        long eventTime = intent.getLongExtra(".EventStartTime", -1L);
        String mac = intent.getStringExtra(".BASE_STATION_MAC");
        // The mac is cleared in the intent before refreshing, so the refresh is requested only
        // once per launch.
        if (!TextUtils.isEmpty(mac)) {
            intent.putExtra(".BASE_STATION_MAC", "");
            DeviceManager.getInstance().refreshDeviceList(DeviceManager.RefreshType.TYPE_SERVER, null, System.currentTimeMillis(), mac);
            showProgress(getString(R.string.common_loading_msg));
            return;
        }
        CameraDevice device = DeviceManager.getInstance().findDeviceBySrcId(parentMac, msgSrcId);
        if (device != null) {
            startResult = -1;
            intent.putExtra(".startresult", startResult);

            // For a call notification, a matching pending call that was already closed opens the
            // live view at the event time; otherwise the ring screen opens.
            if ("cam_call".equals(startupType)) {
                if (isPendingCallMatched(msgSrcId, eventTime)) {
                    openLiveWithEvent(device, eventTime);
                } else {
                    openDoorbellCall(device);
                }
            } else {
                openLiveWithEvent(device, eventTime);
            }

            skipRefresh = true;
        }
    }

    /**
     * Finds the pending call whose DeviceID equals targetId and whose msgDateTime equals
     * targetTime. It cancels that call's timeout task if it is still running and removes the
     * entry, then returns whether the call was closed. For example, a pending entry {DeviceID "A",
     * msgDateTime "12345"} matched with ("A", 12345) is removed and its closed flag returned. No
     * pending entries, or no match, gives false.
     */
    private boolean isPendingCallMatched(String targetId, long targetTime) {
        HashMap<PendingCallMessage, CallTimeoutTask> timeoutEvents = CallAlertManager.getInstance().getPendingMessages();
        if (timeoutEvents == null || timeoutEvents.size() <= 0) {
            return false;
        }
        Iterator<Map.Entry<PendingCallMessage, CallTimeoutTask>> timeoutIter = timeoutEvents.entrySet().iterator();
        while (timeoutIter.hasNext()) {
            Map.Entry<PendingCallMessage, CallTimeoutTask> timeoutEntry = timeoutIter.next();
            PendingCallMessage timeoutMsg = timeoutEntry.getKey();
            CallTimeoutTask timeoutTask = timeoutEntry.getValue();
            Map<String, String> info = timeoutMsg.getExtras();
            String deviceId = info.get("DeviceID");
            String dateTime = info.get("msgDateTime");
            // An empty msgDateTime becomes -1, so it matches only a target time of -1, which is
            // handleLaunchIntent's default when the extra is missing.
            long callTime = TextUtils.isEmpty(dateTime) ? -1L : Long.valueOf(dateTime).longValue();
            if (targetId.equals(deviceId) && targetTime == callTime) {
                boolean isClosed = timeoutMsg.isClosed();
                if (timeoutTask != null &&
                        !timeoutTask.isCancelled() &&
                        timeoutTask.getStatus() == BackgroundTask.Status.RUNNING) {
                    timeoutTask.cancel(true);
                }
                timeoutIter.remove();
                return isClosed;
            }
        }
        return false;
    }

    /**
     * For the three media reply types, cancels the notification whose id is the event start time
     * cut to an int. For example, 4294967297 becomes id 1, and a missing extra gives -1.
     */
    private void handleNotificationIntent(Intent intent) {
        if ("media_notification_one_touch_call".equals(notifyReplyType) || "media_notification_sound_warning"
                .equals(notifyReplyType) || "media_notification_content".equals(notifyReplyType)) {
            NotificationUtils.cancel(Long.valueOf(intent.getLongExtra(".EventStartTime", -1L)).intValue());
        }
    }

    private void refreshGatewayStatus() {
        fetchGatewayList();
    }

    /**
     * 获取网关列表
     */
    private BackgroundTask<Void, Void, IOTGateWayListResult> gatewayLoadTask;

    /**
     * Fetches the gateway list off the UI thread. On code "0", every row whose srcId ends with a
     * gateway mac takes that gateway's defense state. The list is then stored in IOTManager and
     * the list redrawn; other codes only log. onStop cancels the task.
     */
    private void fetchGatewayList() {
        gatewayLoadTask = new BackgroundTask<Void, Void, IOTGateWayListResult>() {

            @Override
            protected IOTGateWayListResult doInBackground(Void... params) {
                return IOTDeviceManager.getInstance().getGateWayList();
            }

            @Override
            protected void onPostExecute(IOTGateWayListResult result) {
                if ("0".equals(result.getCode())) {
                    for (SelectableDeviceItem item : cameraInfos) {
                        if (item instanceof DragDeviceItem) {
                            DragDeviceItem listItem = (DragDeviceItem) item;
                            for (IOTGateWayInfo gwInfo : result.getGateWayList()) {
                                if (listItem.device.getSrcId().endsWith(gwInfo.getGwMac())) {
                                    listItem.defenseState = gwInfo.getDefense();
                                    break;
                                }
                            }
                        }
                    }

                    IOTManager.getInstance().setmGatewayList(result.getGateWayList());
                    notifyAdapter();
                    Logger.debug(logTag, "IOTManager result.getGateWayList() is " + result.getGateWayList());

                } else {
                    Logger.info(logTag, String.format("获取网关列表失败, code = %s, message = %s",
                            result.getCode(), result.getMessage()));
                }
            }

        };
        gatewayLoadTask.execute(new Void[0]);
    }

    /**
     * Shown only on the top-level list. The policy phrase is colored and made clickable. In
     * Chinese locales the user agreement phrase is linked too. Agreeing stores SHOW_PRIVACY_POLICY
     * so the dialog stops appearing; disagreeing calls System.exit(0) and ends the process.
     */
    private void showPrivacyDialog() {
        if (hasParentMac()) {
            return;
        }

        String content = String.format(Locale.getDefault(), getString(R.string.privacy_policy_content),
                getString(R.string.login_privacy_policy));
        SpannableString spannableString = new SpannableString(content);
        // A phrase missing from the formatted text is left plain.
        int startPos = content.indexOf(getString(R.string.login_privacy_policy));
        if (startPos != -1) {
            int endPos = getString(R.string.login_privacy_policy).length() + startPos;
            spannableString.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(WebIntentFactory.createPrivacyPolicyIntent(activity));
                }
            }), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_btn)),
                    startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 中文环境下额外标出用户协议
        if (LocaleUtils.getLocale().contains("zh")) {
            int eulaPos = content.indexOf(getString(R.string.common_eula));
            if (eulaPos != -1) {
                int endPos = getString(R.string.common_eula).length() + eulaPos;
                spannableString.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(WebIntentFactory.createEulaIntent(activity));
                    }
                }), eulaPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_btn)),
                        eulaPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        MessageUtils.builder(activity).setTitle3(R.string.storage_permission_deny_title).setMessage(spannableString)
                .setPositiveButton(R.string.privacy_policy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        prefs2.putBoolean("SHOW_PRIVACY_POLICY", true).commit();
                    }
                }).setNegativeButton(R.string.privacy_policy_disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        }).create().show();
    }

    /**
     * Doorbells are woken first. With the secure channel the account token and unified id are
     * switched to the device's own. currentSrcId and, for channel or relay devices,
     * currentParentMac are set. The player starts with request code 1, which onActivityResult
     * handles.
     */
    private void openLivePreview(CameraDevice device) {
        if (activity == null) {
            return;
        }

        if (device.isDoorbell()) {
            wakeUpDoorbell(device);
        }
        if (AppConfig.useSecureChannel) {
            CloudManager.getInstance()
                    .getAccountInfo().setToken(device.getToken());
            CloudManager.getInstance()
                    .getAccountInfo().setUnifiedId(device.getUnifiedId());
        }

        AppConfig.currentSrcId = device.getSrcId();
        if (device.isChannelDevice() || device.isRelayDevice()) {
            AppConfig.currentParentMac = device.isRelayDevice() ? device.getSrcId() : device.getRelaySrcId();
        }

        TimelineAnalytics.track(TimelineAnalytics.TimelineEventType.LivePreview,
                TimelineAnalytics.TimelineStep.Step1);
        Intent intent = new Intent();
        intent.putExtra(".src", device.getSrcId());
        intent.setClass(activity, DHRefactorPlayerActivity.class);
        activity.startActivityForResult(intent, 1);

        skipRefresh = true;
    }

    /**
     * Builds a system notification for a doorbell ring or, for any other event type, a motion
     * detection. The time is shown as HH:mm:ss in the device locale, and the notification is keyed
     * by srcId and event time. For example, eventTime 0 in UTC reads "00:00:00".
     */
    private void notifyDoorbellEvent(CameraDevice device, long eventTime, CameraEventListener.CameraEventType eventType) {
        Logger.debug(logTag, "APP is suspended:" + ApplicationManager.getInstance().isSuspended());
        if (activity == null) {
            return;
        }
        Logger.debug(logTag, "notifyDoorbell isAM " + isAmTime(eventTime));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String eventTimeString = sdf.format(new Date(eventTime));

        String message;
        String title;
        String channelId;
        String deviceName = device.getName();
        String srcId = device.getSrcId();
        if (eventType == CameraEventListener.CameraEventType.DoorbellActive) {
            title = activity.getString(R.string.doorbell_active_title_visitor);
            message = String.format(activity.getString(R.string.doorbell_active), eventTimeString, deviceName);
            channelId = "doorbell_active";
        } else {
            title = activity.getString(R.string.tk_ring_event_detect);
            message = String.format(activity.getString(R.string.doorbell_pir), eventTimeString, deviceName);
            channelId = "doorbell_pir";
        }

        Logger.debug(logTag, "notifyDoorbell msg " + message);

        NotificationUtils.showNotification(
                activity.getApplicationContext(),
                title,
                message,
                null,
                srcId,
                eventTime,
                channelId);
    }

    /**
     * Opens the incoming-call screen and skips the next resume redraw. Secure-channel token and
     * global device state are set as in openLivePreview.
     */
    private void openDoorbellCall(CameraDevice device) {
        if (activity == null) {
            return;
        }

        if (AppConfig.useSecureChannel) {
            CloudManager.getInstance()
                    .getAccountInfo().setToken(device.getToken());
            CloudManager.getInstance()
                    .getAccountInfo().setUnifiedId(device.getUnifiedId());
        }

        AppConfig.currentSrcId = device.getSrcId();
        if (device.isChannelDevice() || device.isRelayDevice()) {
            AppConfig.currentParentMac = device.isRelayDevice() ? device.getSrcId() : device.getRelaySrcId();
        }

        TimelineAnalytics
                .track(TimelineAnalytics.TimelineEventType.LivePreview, TimelineAnalytics.TimelineStep.Step1);
        Intent msgIntent = new Intent();
        msgIntent.putExtra(".src", device.getSrcId());
        msgIntent.putExtra(".devicename", device.getName());
        msgIntent.putExtra(".RestartActicity", true);
        msgIntent.putExtra(".OpenDoorbellWakeup", true);
        // Doorbells are woken and open in the player. Other devices open OneButtonCallActivity
        // with a JPEG of the current screen under ".imgBlur".
        if (device.isDoorbell()) {
            wakeUpDoorbell(device);
            msgIntent.setClass(activity, DHRefactorPlayerActivity.class);
        } else {
            msgIntent.setClass(activity, OneButtonCallActivity.class);
            msgIntent.putExtra(".imgBlur", BitmapUtils.bitmapToJpegBytes(BitmapUtils.captureScreenshot(activity)));
        }
        activity.startActivity(msgIntent);

        skipRefresh = true;
    }

    /**
     * Opens the player at a notification's event time. It passes startresult 1 and the reply type,
     * and leaves currentParentMac as it was.
     */
    private void openLiveWithEvent(CameraDevice device, long eventTime) {
        if (activity == null) {
            return;
        }
        if (device.isDoorbell()) {
            wakeUpDoorbell(device);
        }
        if (AppConfig.useSecureChannel) {
            CloudManager.getInstance()
                    .getAccountInfo().setToken(device.getToken());
            CloudManager.getInstance()
                    .getAccountInfo().setUnifiedId(device.getUnifiedId());
        }

        AppConfig.currentSrcId = device.getSrcId();

        TimelineAnalytics.track(TimelineAnalytics.TimelineEventType.LivePreview,
                TimelineAnalytics.TimelineStep.Step1);
        Intent intent = new Intent();
        intent.putExtra(".src", device.getSrcId());
        intent.putExtra(".EventStartTime", eventTime);
        intent.putExtra(".startresult", 1);
        intent.putExtra("common_notification_reply_type", notifyReplyType);
        intent.setClass(activity, DHRefactorPlayerActivity.class);
        activity.startActivity(intent);

        skipRefresh = true;
    }

    /**
     * Redraws in two stages. refreshDeviceItems first re-adds the banner, guide, add-new and blank
     * rows. The adapter is then notified, unless it is empty, a layout pass is running or the
     * bottom sheet is moving.
     */
    private void notifyAdapter() {
        Logger.debug("notifyDeviceChange", "cameraInfos size is notify: " + this.cameraInfos.size());
        Logger.info(logTag, "mImageAdapter notifyAdapter");
        List<SelectableDeviceItem> cameraInfos = this.cameraInfos;
        if (cameraInfos != null && multiPlayerView != null) {
            // The multi-screen entry needs at least two real device rows, hardware AVC decoding
            // and no secure channel.
            boolean showMultiPlayer = hasRealDevices() && CodecSupport.isAvcHwDecodeSupported();
            multiPlayerView.setVisibility(showMultiPlayer && !AppConfig.useSecureChannel ? View.VISIBLE : View.GONE);
            refreshDeviceItems();
        }
        if (cameraAdapter != null && cameraAdapter.getItemCount() > 0 && cameraRecycler != null
                && !cameraRecycler.isComputingLayout() && !scrolling) {
            Logger.info(logTag, "notifyDataSetChanged");
            refreshRecentEvents();
            // 顶部广告可见时只刷新其后的项，避免广告被重置
            if (layoutManager.findFirstVisibleItemPosition() == 0 && cameraRecycler.findViewHolderForAdapterPosition(0) instanceof BannerViewHolder) {
                // For example, with the banner at position 0 and row 5 the last visible one, rows
                // 1 to 4 are notified and row 5 is not.
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                for (int i = 1; i < lastVisible; i++) {
                    cameraAdapter.notifyItemChanged(i);
                }
            } else {
                cameraAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True once a second device row is found; banner, add-new, blank and guide rows are skipped.
     * For example, [Banner, A, Blank] counts 1 and gives false, and [A, B] reaches 2 at B and
     * gives true.
     */
    private boolean hasRealDevices() {
        int deviceCount = 0;
        for (SelectableDeviceItem item : cameraInfos) {
            if (item instanceof BannerItem || item instanceof AddNewItem || item instanceof BlankItem
                    || item instanceof GuideItem || ++deviceCount <= 1) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the rows from cameraList. Banner, guide, add-new and blank rows are dropped until
     * notifyAdapter adds them again. Selection, which checkTrialAllow also uses as the trial flag,
     * carries over by srcId ignoring case.
     */
    private void replaceDeviceList(List<CameraDevice> cameraList) {
        List<SelectableDeviceItem> copyInfos = new ArrayList<>(cameraInfos);
        cameraInfos.clear();
        for (CameraDevice info : cameraList) {
            cameraInfos.add(new DragDeviceItem(info));
        }
        for (SelectableDeviceItem oldItem : copyInfos) {
            for (SelectableDeviceItem item : cameraInfos) {
                if (oldItem.getSrcId().equalsIgnoreCase(item.getSrcId())) {
                    item.setSelected(oldItem.isSelected());
                }
            }
        }
        if (cameraAdapter != null) {
            notifyAdapter();
            // Posts event 2 with the adapter's item count minus one.
            EventBus.getDefault().post(new DeviceEvent(2, Integer.valueOf(cameraAdapter.getItemCount() - 1)));
        }
    }

    /**
     * Flag 1 marks the device busy; any other value clears it. The redraw is merged through
     * refreshProgressState.
     */
    private void applyDeviceFlag(String srcId, int flag) {
        CameraDevice device = DeviceManager.getInstance().findDeviceBySrcId(parentMac, srcId);
        if (device != null) {
            device.setBusy(flag == 1);
            refreshProgressState();
        }
    }

    /**
     * Clears the session data and device cache, then finishes the hosting activity.
     */
    private void exitApp() {
        IPCamApplication.onExit();
        AccountUtils.clearUserData();
        UserDataStore.clear();
        DeviceManager.getInstance().clear();
        activity.finish();
    }

    /**
     * The exit dialog can carry the ad for key "48" when that key exists. It is stored in
     * messageDialog so onDestroyView can dismiss it.
     */
    private void confirmExit() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final GetBootStrapAdvertResult.AdsBean ad = AdsManager.getInstance().hasAdsKey("48") ? AdsManager.getInstance().getAdForPosition("48") : null;
        messageDialog = MessageUtils
                .builder(activity)
                .setTitle5(getResources().getString(R.string.common_careful))
                .setMessage(getResources().getString(R.string.homepage_confirm_exit_ed))
                .setPositiveButton(getResources().getString(R.string.homepage_exit_ed),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                if (activity == null || activity.isDestroyed()) {
                                    return;
                                }
                                dialog.dismiss();
                                exitApp();
                            }
                        }).setNegativeButton(getResources().getString(R.string.common_btn_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity == null || activity.isDestroyed()) {
                                    return;
                                }
                                dialog.dismiss();
                            }
                        }).setAd(ad).create();
        messageDialog.show();
    }

    /**
     * Hides any current spinner first, so at most one is shown; does nothing once the fragment is
     * detached or the activity is finishing.
     */
    private void showProgress(String msg) {
        if (isAdded() && activity != null && !activity.isFinishing()) {
            hideProgress();
            Logger.info(logTag, "showProgressCircle:" + msg);
            SystemUtils.showProgressDialog(activity, msg, false);
        }
    }

    private void hideProgress() {
        Logger.info(logTag, "hideProgressCircle:" + (activity == null ? null : Boolean.valueOf(activity.isFinishing())));
        if (isAdded() && activity != null && !activity.isFinishing()) {
            SystemUtils.hideProgress();
        }
    }

    /**
     * Replaces any open message dialog. The dialog cannot be cancelled and closes only through its
     * button.
     */
    private void showNetworkError() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        messageDialog = MessageUtils.builder(activity).setTitle5(getResources().getString(R.string.common_cant_connect))
                .setMessage(getString(R.string.common_wifi_3g_invalid, SystemUtils.getAppChannel(activity)))
                .setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    /**
     * Uses its own local dialog, so it does not replace updateDialog or messageDialog.
     */
    private void showUpdateSuccess() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Dialog updateDialog = MessageUtils.builder(activity)
                .setTitle3(R.string.homepage_dialog_update_success_title)
                .setMessage(R.string.homepage_dialog_update_success_content)
                .setPositiveButton(getString(R.string.homepage_dialog_update_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        updateDialog.setCancelable(true);
        updateDialog.setCanceledOnTouchOutside(true);
        updateDialog.show();
    }

    /**
     * Null or empty input comes back unchanged. A sub-list keeps devices whose relaySrcId equals
     * parentMac, and the top list keeps devices with no relaySrcId. For example, in the top list
     * [A (no relay), B (relay P)] becomes [A].
     */
    private List<CameraDevice> filterDevices(List<CameraDevice> cameras) {
        if (cameras == null || cameras.isEmpty()) {
            return cameras;
        }
        List<CameraDevice> filterWrapper = new ArrayList<>();
        if (hasParentMac()) {
            for (CameraDevice device : cameras) {
                if (!TextUtils.isEmpty(device.getRelaySrcId()) && device.getRelaySrcId().equals(parentMac)) {
                    filterWrapper.add(device);
                }
            }
        } else {
            for (CameraDevice device : cameras) {
                if (TextUtils.isEmpty(device.getRelaySrcId())) {
                    filterWrapper.add(device);
                }
            }
        }

        return filterWrapper;
    }

    /**
     * True when the first row is a BannerItem; drag indexes are shifted by one in that case.
     */
    private boolean hasBannerHeader() {
        return cameraInfos != null && !cameraInfos.isEmpty() && cameraInfos.get(0) instanceof BannerItem;
    }

    /**
     * Adds or updates the extra rows and the empty-state views. Returns false when the activity is
     * gone or home extras are hidden on an empty top list. Otherwise it returns true.
     */
    private boolean refreshDeviceItems() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        // In an owned sub-list the add button is disabled and greyed once the rows reach maxSubNo.
        // For example, 4 rows with maxSubNo 4 disables it.
        if (hasParentMac() && !fromShare) {
            boolean subNoMax = cameraInfos.size() >= maxSubNo;
            addDeviceView.setEnabled(!subNoMax);
            addDeviceView.setColorFilter(getResources().getColor(subNoMax
                    ? R.color.theme_txt_disable_sub : R.color.theme_btn));
        }
        subEmptyView.setVisibility(View.GONE);

        // An empty sub-list only shows the no-children text. An empty top list gets an optional
        // banner, then the guide and add-new rows.
        if (cameraInfos.size() == 0) {
            if (hasParentMac()) {
                subEmptyView.setText(getResources().getString(
                        fromShare ? R.string.no_share_subdevice : R.string.no_subdevice));
                subEmptyView.setVisibility(View.VISIBLE);
                return true;
            }
            if (AppConfig.hideHomeExtras) {
                return false;
            }
            if (shouldShowBannerItem()) {
                cameraInfos.add(new BannerItem());
            }
            cameraInfos.add(new GuideItem());
            cameraInfos.add(new AddNewItem());

            updateEmptyState();
            return true;
        }

        // A banner row is put in front of the device rows when one is allowed and none is first
        // yet.
        if (!(cameraInfos.get(0) instanceof BannerItem) && shouldShowBannerItem()) {
            cameraInfos.add(0, new BannerItem());
        }

        updateEmptyState();
        return true;
    }

    /**
     * A banner row is allowed only on the top list, when ad key "64" exists, home extras are shown
     * and no banner row is present yet. The first sorted ad's show rule then decides.
     */
    private boolean shouldShowBannerItem() {
        if (!hasParentMac() && AdsManager.getInstance().hasAdsKey("64") && !AppConfig.hideHomeExtras && !hasBannerItem()) {
            GetBootStrapAdvertResult.AdsBean firstAd = (GetBootStrapAdvertResult.AdsBean) AdsManager.getInstance()
                    .getSortedAds("64").get(0);
            if (firstAd != null && AdsManager.getInstance().shouldShowAd("64", firstAd.getShowRule())) {
                return true;
            }
        }
        return false;
    }

    /**
     * emptyView shows whenever a GuideItem row exists and hides otherwise. A blank row is added at
     * the end whenever a banner row exists. The last-row lookup assumes a non-empty list, which
     * both callers ensure.
     */
    private void updateEmptyState() {
        if (emptyView != null) {
            if (containsOnlyCameras()) {
                if (View.GONE != emptyView.getVisibility()) {
                    emptyView.setVisibility(View.GONE);
                }
            } else if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // 有广告项时在末尾补一个空白项
        if (!(cameraInfos.get(cameraInfos.size() - 1) instanceof BlankItem) && hasBannerItem()) {
            // The trailing blank row is also protected from dragging in isMovable.
            cameraInfos.add(new BlankItem());
        }
    }

    private boolean hasBannerItem() {
        for (int i = 0; i < cameraInfos.size(); i++) {
            if (cameraInfos.get(i) instanceof BannerItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signs out after an expired token. Unlike the password-changed path, the stored password is
     * not cleared and the login screen gets no extra flag.
     */
    private void quitOnTokenExpired() {
        if (prefs2 != null) {
            AccountUtils.clearToken();
            prefs2.putLong("RateTimestamp", -1L);
            prefs2.commit();
        }
        Logger.info(logTag, "quitToLoginPageWhenPasswordChanged editor token null");
        AccountUtils.clearUserData();
        UserDataStore.clear();
        AccountManager.logout();
        DeviceManager.getInstance().clear();
        if (activity != null) {
            CacheCleaner.cleanCacheAsync(activity.getApplicationContext());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(".close.activities"));
            Intent intent = new Intent();
            intent.setClass(activity, DHLoginActivity.class);
            activity.startActivity(intent);
        }
        skipRefresh = true;
    }

    /**
     * Signs out after a password change. It also clears the stored password and passes
     * ".passwordchanged" to the login screen. Preference and screen steps are skipped when prefs2
     * or activity is missing.
     */
    private void quitOnPasswordChanged() {
        Logger.info(logTag, "process change password message sent by xmpp");
        if (prefs2 != null) {
            CloudManager.getInstance().getAccountInfo().setPassword(null);
            AccountUtils.clearToken();
            prefs2.putLong("RateTimestamp", -1L);
            prefs2.commit();
        }
        Logger.info(logTag, "quitToLoginPageWhenPasswordChanged editor token null");
        AccountUtils.clearUserData();
        UserDataStore.clear();
        AccountManager.logout();
        DeviceManager.getInstance().clear();
        if (activity != null) {
            CacheCleaner.cleanCacheAsync(activity.getApplicationContext());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(".close.activities"));
            Intent intent = new Intent();
            intent.putExtra(".passwordchanged", true);
            intent.setClass(activity, DHLoginActivity.class);
            activity.startActivity(intent);
        }
        skipRefresh = true;
    }

    /**
     * Signs out after the account is deleted and tells the login screen through
     * ".DeleteAccountSuccess".
     */
    private void quitOnAccountRemoved() {
        Logger.info(logTag, "process account removed message sent by xmpp");
        AccountUtils.clearToken();
        prefs2.putLong("RateTimestamp", -1L);
        prefs2.commit();
        Logger.info(logTag, "quitToLoginPageWhenAccountRemoved editor token null");
        AccountUtils.clearUserData();
        UserDataStore.clear();
        AccountManager.logout();
        DeviceManager.getInstance().clear();
        CacheCleaner.cleanCacheAsync(activity.getApplicationContext());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(".close.activities"));

        Intent intent = new Intent();
        intent.putExtra(".DeleteAccountSuccess", true);
        intent.setClass(activity, DHLoginActivity.class);
        activity.startActivity(intent);
        skipRefresh = true;
    }

    /**
     * Cancels the update, records a failed result and offers a retry that restarts the update and
     * redraws. The dialog cannot be cancelled by back or outside taps.
     */
    private void showForceUpdateFailed(final CameraDevice camera) {
        if (camera == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        camera.cancelUpdate();
        Map<String, String> result = new HashMap<>();
        result.put("result", "false");
        Analytics.getInstance().trackEvent(activity, "Screen_result_FW_update_in_setup", result, 0);
        updateDialog = MessageUtils.builder(activity)
                .setMessage(getString(R.string.homepage_force_update_failed_ed))
                .setPositiveButton(R.string.common_try_again,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                camera.startFirmwareUpdate();
                                notifyAdapter();
                                updateDialog.dismiss();
                            }
                        }).setNegativeButton(R.string.common_later, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /**
     * Like the forced case but names the camera. Both buttons redraw so the row leaves its
     * updating state.
     */
    private void showNormalUpdateFailed(final CameraDevice camera) {
        if (camera == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        camera.cancelUpdate();
        Map<String, String> result = new HashMap<String, String>();
        result.put("result", "false");
        Analytics.getInstance().trackEvent(activity, "Screen_result_FW_update_in_setup", result, 0);
        updateDialog = MessageUtils.builder(activity)
                .setTitle5(getString(R.string.common_oh))
                .setMessage(getString(R.string.homepage_normal_update_failed_ed, camera.getName()))
                .setPositiveButton(R.string.common_try_again,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                camera.startFirmwareUpdate();
                                notifyAdapter();
                            }
                        })
                .setNegativeButton(R.string.common_later, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        notifyAdapter();
                    }
                }).create();
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /**
     * Disables the tapped view and shows a spinner. It then writes the opposite power state:
     * status 1 sends "OffByManual", any other status sends "On". Channel devices are written
     * through their relay srcId and parsed channel number; a channel that does not parse stays 0.
     * The callback reports the fail flag, -1 for a null result.
     */
    private void toggleDevicePower(final View view, final CameraDevice info) {
        int channel = 0;
        view.setClickable(false);
        showProgress(activity.getString(R.string.common_connecting_msg));
        final boolean deviceStatus = info.getDeviceStatus() == 1;
        sendPowerEvent(info.getSrcId(), !deviceStatus);
        String srcId = info.isChannelDevice() ? info.getRelaySrcId() : info.getSrcId();
        if (info.isChannelDevice()) {
            try {
                channel = Integer.valueOf(info.getChannelNo());
            } catch (Exception e) {
            }
        }
        SettingSaver.saveSetting(srcId, channel, 1815, deviceStatus ? "OffByManual" : "On",
                new ResultCallback<EsdRequestResult>() {
                    @Override
                    public void onResult(EsdRequestResult result) {
                        sendPowerResult(info.getSrcId(), result == null ? -1 : result.getFailflag());
                        onPowerToggleResult(view, deviceStatus, info, result != null ? result.getFailflag() : -1);
                    }
                });
    }

    /**
     * Fills a "70022" message with type 1 when asking to turn on and 0 otherwise, the click time
     * and the device.
     */
    private void sendPowerEvent(String srcId, boolean action) {
        final CLGPTurnOnOffMessage detail = CLGPManager.getInstance().getEventMsg("70022", CLGPTurnOnOffMessage.class);
        detail.setRequestID(CLGPManager.REQUEST_ID);
        detail.setType(action ? 1 : 0);
        detail.setClackTime(System.currentTimeMillis());
        detail.setRequestID(CLGPManager.REQUEST_ID);

        CLGPDevice device = new CLGPDevice();
        device.setDeviceId(srcId);
        SystemUtils.updateDeviceStatus(device, srcId);
        detail.setDevice(device);
    }

    /**
     * Records the end time and status code on the "70022" message and sends it to CLGPManager.
     */
    private void sendPowerResult(String srcId, int failflag) {
        final CLGPTurnOnOffMessage detail = CLGPManager.getInstance().getEventMsg("70022", CLGPTurnOnOffMessage.class);
        detail.setEndTime(System.currentTimeMillis());
        detail.setStatusCode(failflag);

        CLGPDevice device = new CLGPDevice();
        device.setDeviceId(srcId);
        SystemUtils.updateDeviceStatus(device, srcId);
        detail.setDevice(device);

        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70022", detail);
    }

    /**
     * A fail flag of 0 stores the new state: a device that was on (status 1) becomes 4, and any
     * other becomes 1. Other flags show a failure toast. The view is re-enabled in both cases.
     */
    private void onPowerToggleResult(View view, boolean deviceStatus, final CameraDevice info, int failflag) {
        view.setClickable(true);
        hideProgress();
        if (failflag == 0) {
            info.setDeviceStatus(deviceStatus ? 4 : 1);
            notifyAdapter();
        } else {
            SystemUtils.showShortToast(context, R.string.common_fail_et);
        }
    }

    /**
     * Sets savedStateRestored to true; onResume calls this each time.
     */
    public void markResumeReady() {
        if (activity != null) {
            boolean restored = savedStateRestored;
        }
        savedStateRestored = true;
    }

    /**
     * Replaces the row's device, updates DeviceManager and queues a merged redraw.
     */
    @Override
    public void onDeviceOffline(CameraDevice cameraStatusInfo) {
        Logger.debug(logTag, "callback function isCameraBusy");
        if (cameraStatusInfo != null) {
            Logger.debug(logTag, "callback function isCameraBusy mCameraInfo status is : " + cameraStatusInfo.getStatusDescription());
            SelectableDeviceItem item = findDeviceItem(cameraStatusInfo.getSrcId());
            if (item instanceof DragDeviceItem) {
                ((DragDeviceItem) item).device = cameraStatusInfo;
                DeviceManager.getInstance().updateDevice(cameraStatusInfo);
                refreshProgressState();
            }
        }
    }

    @Override
    public void onJsonReceived(JSONObject error) {
        Logger.debug(logTag, "callback function addDeviceError");
    }

    @Override
    public void onDeviceResult(CameraDevice device, XmppUpdateResponse message) {
    }

    @Override
    public void onMenuClick() {
    }

    /**
     * Always reports the menu as closed.
     */
    @Override
    public boolean isMenuOpen() {
        return false;
    }

    /**
     * On code 0 the device is marked followed (type 1); otherwise a toast is shown. The view is
     * re-enabled and a redraw queued either way.
     */
    private void addFollow(final View view, final CameraDevice device) {
        view.setClickable(false);
        showProgress(activity.getString(R.string.common_connecting_msg));
        CloudApiManager
                .getInstance()
                .addFollow(device.getSrcId(), CloudManager.getInstance().getAccountInfo().getUserId(),
                        new ResultCallback<SMBAddFollowResult>() {

                            @Override
                            public void onResult(SMBAddFollowResult entity) {
                                hideProgress();
                                view.setClickable(true);
                                if (entity != null && entity.getCode() == 0) {
                                    device.setFollowType(1);
                                } else {
                                    SystemUtils.showShortToast(activity, R.string.common_setting_failed);
                                }

                                refreshProgressState();
                            }
                        });
    }

    /**
     * On code 0 the follow type returns to 0; otherwise a toast is shown. The view is re-enabled
     * and a redraw queued in both cases.
     */
    private void removeFollow(final View view, final CameraDevice device) {
        view.setClickable(false);
        showProgress(activity.getString(R.string.common_connecting_msg));
        CloudApiManager.getInstance().removeFollow(device.getSrcId(), new ResultCallback<SMBRequestResult>() {

            @Override
            public void onResult(SMBRequestResult entity) {
                hideProgress();
                view.setClickable(true);
                if (entity != null && entity.getCode() == 0) {
                    device.setFollowType(0);
                } else {
                    SystemUtils.showShortToast(activity, R.string.common_setting_failed);
                }

                refreshProgressState();
            }
        });
    }

    /**
     * Asks the cloud which device rows without 4G support may start a trial. Each returned item's
     * trialAllow "1" sets that row selected and anything else clears it. Every path, including an
     * empty list or a failed reply, ends in a redraw.
     */
    private void checkTrialAllow() {
        Logger.info(logTag, "----------------------------");
        int items = cameraInfos == null ? 0 : cameraInfos.size();
        if (items <= 0) {
            notifyAdapter();
            return;
        }
        List<String> trialList = new ArrayList<>();
        for (SelectableDeviceItem deviceItem : cameraInfos) {
            if (!(deviceItem instanceof DragDeviceItem)) {
                continue;
            }
            CameraDevice device = ((DragDeviceItem) deviceItem).device;
            if (device != null && !TextUtils.isEmpty(deviceItem.getSrcId()) && !device.isSupportG4NetWork()) {
                trialList.add(deviceItem.getSrcId());
            }
        }
        if (trialList.isEmpty()) {
            notifyAdapter();
            return;
        }
        String[] deviceIds = trialList.toArray(new String[0]);
        CloudApiManager.getInstance().checkTrialAllow(deviceIds, new ResultCallback<CheckTrialAllowResult>() {
            @Override
            public void onResult(final CheckTrialAllowResult result) {
                if (result != null && "0".equals(result.getFailflag())) {
                    if (result.getData() != null && !result.getData().getDeviceList().isEmpty()) {
                        for (CheckTrialAllowResult.TrialItem trialItem : result.getData().getDeviceList()) {
                            if (trialItem != null) {
                                SelectableDeviceItem deviceItem = findDeviceItem(trialItem.getDeviceId());
                                if (deviceItem != null) {
                                    deviceItem.setSelected("1".equals(trialItem.getTrialAllow()));
                                }
                            }
                        }
                    }
                    Logger.debug(logTag, "callback checkTrialAllow: " + result);
                }
                notifyAdapter();
            }
        });
    }
}
