/*
 * Hosts the app's main screen: a bottom TabLayout drives a ViewPager that the user cannot swipe,
 * and a drawer on the left holds a web view that stays locked closed. The tab list comes from
 * server tab configuration held in bottomTabInfo; loadTabItems turns it into tabItems, setupPager
 * builds one fragment per item, and setupTabs and loadTabConfig build the tab views and then their
 * downloaded icons. These steps run in that order in onCreate because each one reads tabItems by
 * position. Device, session and network callbacks from DeviceBaseActivity are passed on to
 * whichever tab fragments exist. Startup also runs a splash ad, then an app upgrade check, a rate
 * prompt, push registration once storage permission is granted, and a privacy dialog.
 */
package com.arcsoft.privarex.dhmain2.main;

import com.arcsoft.closeli.dhmain2.main.WebViewController;
import com.arcsoft.closeli.dhmain2.main.WebViewListener;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.SplashActivity;
import com.arcsoft.closeli.dhmain2.DHXCameraListFragment;
import com.arcsoft.privarex.dhmain2.ContentHost;
import com.arcsoft.privarex.dhmain2.ads.AdsListener;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.dhmain2.home.HomeAdFragment;
import com.arcsoft.privarex.dhmain2.config.AppConfigManager;
import com.arcsoft.closeli.dhmain2.config.PersonSettingFragment;
import com.arcsoft.privarex.dhmain2.main.cluster.ClusterItem;
import com.arcsoft.privarex.dhmain2.main.image.ImageLoadTask;
import com.arcsoft.closeli.dhmain2.message.event.EventListFragment;
import com.arcsoft.privarex.dhmain2.multi.ScrollViewPager;
import com.arcsoft.privarex.dhmain2.webview.MainWebFragment;
import com.arcsoft.privarex.devicebase.DeviceBaseActivity;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPAPPUpgradeMessage;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.privarex.request.TimelineDataManager;
import com.arcsoft.privarex.push.FirebasePushProvider;
import com.arcsoft.privarex.push2.UpnsManager;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.thumbnail.ThumbnailManager;
import com.arcsoft.privarex.update.UpdateManager;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.PrivacyUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.e.a.camera.CameraEventListener.CameraEventType;
import com.camera.app.model.XmppUpdateResponse;
import com.privarex.analytics.Analytics;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DataSource;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.account.ServiceProxyHandler;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.utils.JsonUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.model.GetActiveInfo;
import com.v2.clhttpclient.api.model.ListByLocaleInfo;
import com.v2.clsdk.elk.ProtoLogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import tosee.tocoding.com.en.R;

/**
 * Also serves as the WebViewListener for the drawer's web content; onResult, onMenuClick and
 * isMenuOpen below are its side of that contract.
 */
public class NewMainActivity extends DeviceBaseActivity implements WebViewListener {

    private static final String LOG_TAG = "NewMainActivity";
    private TabLayout tabLayout;
    private ScrollViewPager viewPager;
    /**
     * Each fragment field below is set in setupPager only when tabItems holds a matching key, so
     * any of them may stay null; every forwarding method checks for null first.
     */
    private DHXCameraListFragment deviceFragment;
    private PersonSettingFragment mineFragment;
    private HomeAdFragment serviceFragment;
    /**
     * Held as a ContentHost rather than a Fragment; the pager receives
     * eventFragment.getFragment(), while callbacks go to the ContentHost itself.
     */
    private ContentHost eventFragment;
    private MainWebFragment lifeFragment;
    /**
     * Server tab configuration. In onCreate it is restored from saved state when there is any,
     * otherwise read from AppConfigManager; it may be null, and loadTabItems then falls back to
     * four built-in tabs.
     */
    private ListByLocaleInfo bottomTabInfo;
    /**
     * Positions in this list are used directly as pager and tab positions by isDeviceTab,
     * isEventTab, onPageSelected, onTabSelected and refreshTabIcons.
     */
    private List<ClusterItem> tabItems;
    private MainPagerAdapter pagerAdapter;
    private WebViewController leftWebPresenter;
    private DrawerLayout drawerLayout;
    /**
     * Set to true by both startActivity overrides; onPause reads it to decide whether to set
     * IPCamApplication.debugMode.
     */
    public boolean launchingActivity = false;
    /**
     * setupTabs reads this array by tab position for items without a server cluster and uses index
     * 6 for items that have one; loadTabItems uses indices 0 to 3 for the built-in tabs.
     */
    private int[] tabIcons = {R.drawable.homepage_tab_device, R.drawable.homepage_tab_message, R.drawable.homepage_tab_cloud,
            R.drawable.homepage_tab_mine, R.drawable.homepage_tab_nvr_favourite, R.drawable.homepage_tab_nvr_device,
            R.drawable.homepage_tab_default};


    /**
     * Does nothing when there is no Device tab; otherwise it marks the device list for a pending
     * wakeup.
     */
    public void refreshDeviceFragment() {
        if (deviceFragment != null) {
            deviceFragment.markPendingWakeup();
        }
    }

    @Override
    public String getCurrentDeviceId() {
        if (AppConfig.useSecureChannel) {
            return CloudManager.getInstance().getAccountInfo().getUserId();
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        SystemUtils.reportAppInfo(this);
        // The splash step runs first because it either starts the upgrade check at once or defers
        // it until the ad has ended.
        initSplash();
        NavigationView navigation_view = findViewById(R.id.navigation_view);
        // Pads the drawer title by the status bar height and sets its height to wrap content, so
        // the padding makes the title taller instead of squeezing its contents under the light
        // status bar.
        navigation_view.findViewById(R.id.rl_title).setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        ViewGroup.LayoutParams layoutParams = navigation_view.findViewById(R.id.rl_title).getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        navigation_view.findViewById(R.id.rl_title).setLayoutParams(layoutParams);
        navigation_view.findViewById(R.id.left_action_iv).setOnClickListener((view) -> {
            drawerLayout.closeDrawer(Gravity.START);
        });
        drawerLayout = findViewById(R.id.drawer_layout);
        LinearLayout webview_container = findViewById(R.id.left_webview_container);
        ProgressBar progressBar = findViewById(R.id.pb_loading);
        leftWebPresenter = new WebViewController(this, webview_container, progressBar);
        SystemUtils.getScreenHeight(this);
        SystemUtils.getScreenWidth(this);
        checkRateApp();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // After recreation the tabs must be rebuilt from the same configuration that was saved.
        // setupPager finds restored fragments by position tags, so a newer configuration could put
        // a different key at a position whose restored fragment has another type.
        if (savedInstanceState != null) {
            bottomTabInfo = JsonUtils.fromJson(savedInstanceState.getString("BottomTabInfo"), ListByLocaleInfo.class);
        } else {
            bottomTabInfo = AppConfigManager.getInstance().getBottomTabInfo();
        }

        // Must run before setupPager and setupTabListener, because both iterate and index
        // tabItems.
        loadTabItems();
        viewPager = findViewById(R.id.viewpager);
        viewPager.setOnScrollListener(new ScrollViewPager.ScrollListener() {
            @Override
            public boolean isScrollable() {
                return false;
            }
        });
        DeviceManager.getInstance().loadFromDatabase(this);
        // Both actions come from local broadcasts; the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".UPDATE_BOTTOM_TAB_LOCALE");
        intentFilter.addAction(".UPDATE_BOTTOM_TAB_BY_VERSION");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
        // Push registration waits for storage permission. If the user denies it, only the
        // explanation dialog is shown and initPush is not called.
        if (hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            initPush();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    initPush();
                }

                @Override
                public void onPermissionsDenied(List<String> permissions) {
                    showStoragePermissionDenied();
                }
            });
        }

        // setupPager needs drawerLayout and viewPager, which are found above, and setupTabListener
        // needs tabLayout, so these three lines cannot be moved earlier.
        setupPager();
        tabLayout = findViewById(R.id.tabs);
        setupTabListener();

        // The privacy dialog is shown only for the target-package build, and only until
        // PrivacyUtils records agreement.
        if (AppConfig.isTargetPackage && !PrivacyUtils.isPrivacyAgreed(this)) {
            PrivacyUtils.showPrivacyDialog(this);
        }

    }

    private void initSplash() {
        // When a splash ad is shown, the splash background stays visible and the upgrade check
        // waits for the ad to fail, finish or be skipped; each of those callbacks hides the
        // background again. With no intent, or with no ad shown, the check runs at once.
        if (getIntent() != null && AdsManager.getInstance().showSplashAd(this, getIntent().getExtras())) {
            findViewById(R.id.bgSplash).setVisibility(View.VISIBLE);
            AdsManager.getInstance().setListener(new AdsListener() {
                @Override
                public void onAdFailed(int code) {
                    super.onAdFailed(code);
                    checkAppUpgrade();
                    findViewById(R.id.bgSplash).setVisibility(View.GONE);
                }

                @Override
                public void onAdFinished() {
                    super.onAdFinished();
                    checkAppUpgrade();
                    findViewById(R.id.bgSplash).setVisibility(View.GONE);
                }

                @Override
                public void onAdSkipped() {
                    super.onAdSkipped();
                    checkAppUpgrade();
                    findViewById(R.id.bgSplash).setVisibility(View.GONE);
                }
            });
        } else {
            checkAppUpgrade();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as JSON under the key that onCreate reads back with JsonUtils.fromJson.
        outState.putString("BottomTabInfo", new Gson().toJson(bottomTabInfo));
        super.onSaveInstanceState(outState);
        Logger.warn(LOG_TAG, "onSaveInstanceState");
    }

    /**
     * Makes checkAppUpgrade run at most once for each activity instance, even if several ad
     * callbacks fire.
     */
    private boolean upgradeChecked = false;

    private void checkAppUpgrade() {
        if (upgradeChecked) {
            return;
        }
        upgradeChecked = true;
        // No new check starts while an update dialog is open or a download is in progress;
        // upgradeChecked is already true at this point, so this instance will not try again.
        if (UpdateManager.isUpdateDialogShowing() || UpdateManager.downloading) {
            return;
        }
        // Clears the previous result, so UpdateManager holds a result only if this check stores
        // one below.
        UpdateManager.setCompatibilityResult(null);
        String version = getVersionName();
        CLGPAPPUpgradeMessage appUpgradeMessage = CLGPManager.getInstance().getEventMsg("70026", CLGPAPPUpgradeMessage.class);
        appUpgradeMessage.setRequestID(CLGPManager.REQUEST_ID);
        appUpgradeMessage.setClackTime(System.currentTimeMillis());
        appUpgradeMessage.setType(1);
        // The same generated request id is put on the login and register API, so the compatibility
        // request carries it; it is cleared back to an empty string in the callback.
        CLGPAPPUpgradeMessage.requestId = ProtoLogManager.generateRequestId();
        ServiceProxyHandler.loginRegisterApi.setRequestId(CLGPAPPUpgradeMessage.requestId);
        UpdateManager.checkCompatibility(version, null, new ResultCallback<EsdCheckCompatibilityRet>() {
            @Override
            public void onResult(EsdCheckCompatibilityRet result) {
                // The reported status is -1 when no result arrived, and otherwise the server's
                // fail flag. The event is sent before the finishing check, so it is reported even
                // if the activity is closing.
                appUpgradeMessage.setStatusCode(result == null ? -1 : result.getFailflag());
                appUpgradeMessage.setEndTime(System.currentTimeMillis());
                appUpgradeMessage.send(CLGPAPPUpgradeMessage.requestId);
                ServiceProxyHandler.loginRegisterApi.setRequestId("");
                // Stops here so that no dialog is shown on an activity that is finishing.
                if (isFinishing()) {
                    return;
                }
                // Only a fail flag of 0 is handled. Example: failflag 0, updatetype 2, urltype 1
                // stores the result and shows the dialog with a last argument of true. failflag 0,
                // updatetype 2, urltype 2 stores the result and returns without a dialog.
                if (null != result && (result.getFailflag() == 0)) {
                    Logger.info(LOG_TAG, "result.url =" + result.getUrl() + " version =" + result.getVersion() + " updateType =" + result.getUpdatetype() + " urlType =" + result.getUrltype());
                    if (result.getUpdatetype() != 0) {
                        UpdateManager.setCompatibilityResult(result);
                        if (result.getUrltype() == 2 && result.getUpdatetype() == 2) {
                            return;
                        }
                        // Update type 1 also broadcasts .ClientAvailable before the dialog opens,
                        // which differs from type 2. Any other nonzero type is stored but shows
                        // nothing.
                        if (result.getUpdatetype() == 1) {
                            Intent intent = new Intent(".ClientAvailable");
                            LocalBroadcastManager.getInstance(NewMainActivity.this).sendBroadcast(intent);
                            //更新弹框 update
                            UpdateManager.showUpdateDialog(NewMainActivity.this, result.getVersion(), result.getUrl(),
                                    result.getUrltype(), result.getChecksum(),result.getClientDesc(), false);
                        } else if (result.getUpdatetype() == 2) {
                            UpdateManager.showUpdateDialog(NewMainActivity.this, result.getVersion(), result.getUrl(),
                                    result.getUrltype(), result.getChecksum(),result.getClientDesc(), true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when the package manager cannot find this app's own package; that null is then
     * passed to checkCompatibility as the version.
     */
    private synchronized String getVersionName() {
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The only place that creates the Event tab's content; setupPager calls it when no restored
     * ContentHost is found.
     */
    private ContentHost createEventFragment() {
        return new EventListFragment();
    }

    /**
     * Returns to SplashActivity with the .RELOGIN extra, with no transition animation, and
     * finishes this activity. Because it goes through the startActivity override, it also sets
     * launchingActivity.
     */
    private void restartForRelogin() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra(".RELOGIN", true);
        startActivity(intent);
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        finish();
    }

    private void initPush() {
        // Registers in the background only when the push provider already holds a non-empty token.
        if (!TextUtils.isEmpty(FirebasePushProvider.getInstance().getToken2())) {
            UpnsManager.registerInBackground();
        }
    }

    private void showStoragePermissionDenied() {
        // The first tip is formatted with the app name as both of its arguments, followed by a
        // blank line and the second tip.
        String format_content = String.format(Locale.getDefault(), getString(R.string.storage_permission_deny_tip1),
                getString(R.string.app_name), getString(R.string.app_name));
        String content = format_content + "\n\n" + getString(R.string.storage_permission_deny_tip2);
        SpannableString spannableString = new SpannableString(content);
        // The span covers the first occurrence of the second tip's text in content. That is the
        // appended part unless the same text already appears in the formatted first tip; it is
        // shown at 12dp in gray.
        int start = content.indexOf(getString(R.string.storage_permission_deny_tip2));
        int end = start + getString(R.string.storage_permission_deny_tip2).length();
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_90p)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        MessageUtils.builder(this).setPositiveButton(R.string.live_dialog_introduce_timeline_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setMessage(spannableString).setTitle3(R.string.storage_permission_deny_title).create().show();
    }

    public boolean isDeviceTab() {
        // Looks up the visible pager page's entry in tabItems and compares its key without regard
        // to case.
        if (tabItems.get(viewPager.getCurrentItem()).getServiceKey2().equalsIgnoreCase("Device")) {
            return true;
        }
        return false;
    }

    public boolean isEventTab() {
        if (tabItems.get(viewPager.getCurrentItem()).getServiceKey2().equalsIgnoreCase("Event")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * TabLayout is not linked to the pager, so tabs are created here, one for each position that
     * does not have a tab yet. Each tab gets an icon and a custom view from createTabView.
     */
    private void setupTabs() {
        for (int i = 0; i < tabItems.size(); i++) {
            // Items from the server config start with the generic icon at index 6 until
            // refreshTabIcons swaps in downloaded bitmaps; built-in items use the icon at their
            // own position.
            if (tabItems.get(i).getCluster() != null) {
                if (tabLayout.getTabAt(i) == null) {
                    tabLayout.addTab(tabLayout.newTab());
                }
                tabLayout.getTabAt(i).setIcon(tabIcons[6]);
                tabLayout.getTabAt(i).setCustomView(createTabView(tabItems.get(i).getMessage(), tabIcons[6]));
            } else {
                if (tabLayout.getTabAt(i) == null) {
                    tabLayout.addTab(tabLayout.newTab());
                }
                tabLayout.getTabAt(i).setIcon(tabIcons[i]);
                tabLayout.getTabAt(i).setCustomView(createTabView(tabItems.get(i).getMessage(), tabIcons[i]));
            }

        }
    }

    /**
     * Inflates the shared tab layout with no parent, using the application context, and fills its
     * text and its image resource.
     */
    public View createTabView(String tabName, int drawableId) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_layout_view, null);
        TextView textView = view.findViewById(R.id.tv_tab);
        textView.setText(tabName);
        ImageView imageView = view.findViewById(R.id.iv_tab);
        imageView.setImageResource(drawableId);
        return view;
    }

    /**
     * Same layout as createTabView, but it takes a StateListDrawable, so the icon changes when the
     * tab's selected state changes.
     */
    public View createTabViewWithDrawable(String tabName, StateListDrawable stateListDrawable) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_layout_view, null);
        TextView textView = view.findViewById(R.id.tv_tab);
        textView.setText(tabName);
        ImageView imageView = view.findViewById(R.id.iv_tab);
        imageView.setImageDrawable(stateListDrawable);
        return view;
    }

    @Override
    public void startActivity(Intent intent) {
        launchingActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        launchingActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStart() {
        Logger.info(LOG_TAG, "TimeTest MainActivity onStart end: " + System.currentTimeMillis());
        super.onStart();
        Analytics.getInstance().activityStarted(this);
    }

    /**
     * Clears the debug flag, releases timeline data and resumes the drawer web view on each return
     * to this screen. It then brings the selected tab back in line with the visible page if the
     * two differ.
     */
    @Override
    public void onResume() {
        super.onResume();
        DisplayUtils.applyStatusBar(this);

        Analytics.getInstance().activityResumed(this);
        Logger.info(LOG_TAG, "TimeTest MainActivity onResume end: " + System.currentTimeMillis());
        IPCamApplication.debugMode = false;
        TimelineDataManager.getInstance().release();
        if (leftWebPresenter != null) {
            leftWebPresenter.resume();
        }
        if (tabLayout.getSelectedTabPosition() != viewPager.getCurrentItem()) {//使用selected，选中itemView
            tabLayout.getTabAt(viewPager.getCurrentItem()).select();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info(LOG_TAG, "onDetachedFromWindow: " + System.currentTimeMillis());
    }


    @Override
    public void onPause() {
        Logger.info(LOG_TAG, "TimeTest MainActivity onPause end: " + System.currentTimeMillis());
        super.onPause();
        Analytics.getInstance().activityPaused(this);
        // The debug flag is set only when the pause did not come from this activity starting
        // another one.
        if (!launchingActivity) {
            IPCamApplication.debugMode = true;
        }
    }

    @Override
    public void onStop() {
        // The status bar is reset before super.onStop, mirroring applyStatusBar in onResume.
        DisplayUtils.resetStatusBar(this);
        Logger.info(LOG_TAG, "TimeTest MainActivity onStop end: " + System.currentTimeMillis());
        super.onStop();
        Analytics.getInstance().activityStopped(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        Logger.info(LOG_TAG, "TimeTest MainActivity onDestroy end: " + System.currentTimeMillis() + " is finished by user : " + isFinishing());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(LOG_TAG, "TimeTest MainActivity onNewIntent end: " + System.currentTimeMillis());
        super.onNewIntent(intent);
        if (deviceFragment != null) {
            deviceFragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is passed to the device fragment; every request still reaches super.
        if (requestCode == 1) {
            if (deviceFragment != null) {
                deviceFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 启动应用检测
     */
    private void checkRateApp() {
        // The rate prompt is used only in international builds and only when Google Play services
        // are available.
        if (!AppConfig.isInternationalBuild) {
            return;
        }
        int playServiceResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (playServiceResult != ConnectionResult.SUCCESS) {
            Logger.info(LOG_TAG, String.format("Connect Google play service failed: %s, skip to check rate app", playServiceResult));
            return;
        }

        // Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000.
        final long RATE_INTERVAL = 30L * 24 * 60 * 60 * 1000;
        final EncryptedPreference prefs = EncryptedPreference.open(getApplicationContext(), "GeneralInfo");
        // The stored value has three meanings: -1 means no value yet, 0 means the user chose to
        // rate now, and any other value is the time the period started.
        long rateTimestamp = prefs.getLong("RateTimestamp", -1L);
        long timestamp = System.currentTimeMillis();
        // On the first launch the current time is stored and no prompt is shown, so the first
        // prompt can come 30 days later.
        if (rateTimestamp == -1) {
            prefs.putLong("RateTimestamp", timestamp).commitChanges();
            return;
        }

        // A stored 0 stops all further prompts. Example: stored on day 0, opening on day 29 shows
        // nothing, and opening on day 31 shows the dialog.
        if (rateTimestamp == 0 || timestamp - rateTimestamp < RATE_INTERVAL) {
            return;
        }

        MessageUtils.builder(this).setTitle5(getString(R.string.rate_title, SystemUtils.getAppChannel(getApplicationContext())))
                .setMessage(R.string.rate_content).setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        // Opens this app's own store listing through the market: scheme; it goes
                        // through the startActivity override.
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        // Runs when the button is clicked, after the write below has already
                        // happened, so this 0 is the value that stays.
                        prefs.putLong("RateTimestamp", 0L).commitChanges();
                    }
                }).setNegativeButton2(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.rate_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
        // show() returns without waiting for a click, so this write happens as soon as the dialog
        // appears. Later and Cancel therefore both restart the 30-day wait, for example from day
        // 31 to day 61.
        prefs.putLong("RateTimestamp", timestamp).commitChanges();
    }

    @Override
    public void onBackPressed() {
        // In the target-package build Back sends the task to the background instead of finishing
        // the main screen.
        if (AppConfig.isTargetPackage) {
            Logger.debug(LOG_TAG, "onBackPressed, do nothing");
            moveTaskToBack(false);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes first to the visible page if it is a MainWebFragment, then to the
                // device fragment; the first one that returns true consumes the key.
                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MainWebFragment) {
                    if (((MainWebFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).onBackKey(keyCode, event)) {
                        return true;
                    }
                }
                if (deviceFragment != null) {
                    if (deviceFragment.handleKeyEvent(keyCode, event)) {
                        return true;
                    }
                }
                return super.onKeyDown(keyCode, event);
        }
        // Every key other than Back goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows and hides the full-screen loading overlay.
     */
    public void showLoadingMask() {
        findViewById(R.id.apl).setVisibility(View.VISIBLE);
    }

    public void hideLoadingMask() {
        findViewById(R.id.apl).setVisibility(View.GONE);
    }

    @Override
    public void onTimeUpdate(long time) {
        if (deviceFragment != null) {
            deviceFragment.onTimeUpdate(time);
        }
    }

    @Override
    public void onDeviceListLoaded(List<CameraDevice> devices, DataSource dataSource) {
        // Lets the base class handle the list first, then does nothing more when there is no
        // Device tab.
        super.onDeviceListLoaded(devices, dataSource);
        if (deviceFragment == null) {
            return;
        }
        if (AppConfig.useSecureChannel) {
            deviceFragment.onDeviceListLoaded(devices, dataSource);
        } else {
            deviceFragment.onDeviceListLoaded(devices, dataSource);
        }
    }

    @Override
    public void onStatusCode(String type, int value) {
        super.onStatusCode(type, value);
        if (deviceFragment == null) {
            return;
        }
        deviceFragment.onStatusCode(type, value);
    }

    @Override
    public void onSessionResult(String accessKey, String sessionId, boolean check) {
        // Both branches tell the device fragment; without the secure channel the Event tab's
        // content is also told.
        super.onSessionResult(accessKey, sessionId, check);
        if (deviceFragment == null) {
            return;
        }
        if (AppConfig.useSecureChannel) {
            deviceFragment.onSessionResult(accessKey, sessionId, check);
        } else {
            deviceFragment.onSessionResult(accessKey, sessionId, check);
            // In the else branch, eventFragment is used only when an Event tab has been set up.
            if (eventFragment != null) {
                eventFragment.onDeviceChanged(accessKey, sessionId, check);
            }
        }
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        if (deviceFragment == null) {
            return;
        }
        // Same routing as onSessionResult: the device fragment always gets the message, and the
        // event content gets it too when the secure channel is off.
        if (AppConfig.useSecureChannel) {
            deviceFragment.showMessage(message);
        } else {
            deviceFragment.showMessage(message);
            if (eventFragment != null) {
                eventFragment.showMessage(message);
            }
        }

    }

    @Override
    public void onDeviceValueChanged(CameraDevice mDevice, Object value) {
        Logger.debug(LOG_TAG, "callback function onLineDevice");
        super.onDeviceValueChanged(mDevice, value);
        if (deviceFragment == null) {
            return;
        }
        deviceFragment.onDeviceValueChanged(mDevice, value);
    }

    @Override
    public void onDeviceFlagChanged(CameraDevice mDevice, boolean state) {
        Logger.debug(LOG_TAG, "callback function offLineDevice");
        super.onDeviceFlagChanged(mDevice, state);
        if (deviceFragment == null) {
            return;
        }
        deviceFragment.onDeviceFlagChanged(mDevice, state);
    }

    @Override
    public void onDeviceChanged(CameraDevice mDevice) {
        Logger.debug(LOG_TAG, "callback function turnOnDevice");
        super.onDeviceChanged(mDevice);
        if (deviceFragment == null) {
            return;
        }
        deviceFragment.onDeviceChanged(mDevice);
    }

    /**
     * Unlike the callbacks above, this one and the others below do not call super; they only
     * forward to the device fragment when it exists.
     */
    @Override
    public void onDeviceAdded(CameraDevice mDevice) {
        Logger.debug(LOG_TAG, "callback function turnOffDevice");
        if (deviceFragment == null) {
            return;
        }
        deviceFragment.onDeviceAdded(mDevice);
    }

    @Override
    public void onDeviceRemoved(CameraDevice mDevice) {
        Logger.debug(LOG_TAG, "callback function serviceChange");
        if (deviceFragment == null) {
            return;
        }
        deviceFragment.onDeviceRemoved(mDevice);
    }

    @Override
    public void onDeviceCodeChanged(CameraDevice mDevice, int code) {
        Logger.debug(LOG_TAG, "callback function updatingStatus, value is " + code);
        if (deviceFragment == null) {
            return;
        }
        deviceFragment.onDeviceCodeChanged(mDevice, code);
    }

    @Override
    public void onDeviceOnline(CameraDevice mDevice) {
        Logger.debug(LOG_TAG, "callback function downloadProgress");
        if (deviceFragment == null) {
            return;
        }
        deviceFragment.onDeviceOnline(mDevice);
    }

    /**
     * XMPP update responses end here; no fragment receives them.
     */
    @Override
    public void onDeviceResult(CameraDevice cameraDevice, XmppUpdateResponse response) {

    }

    @Override
    public void onRequestCompleted(CameraEventType type, Object value, Map<String, String> params) {
        if (deviceFragment == null) {
            return;
        }
        deviceFragment.onRequestCompleted(type, value, params);
    }

    @Override
    public void onDeviceOffline(CameraDevice mDevice) {
        Logger.debug(LOG_TAG, "callback function isCameraBusy");
        if (deviceFragment == null) {
            return;
        }
        deviceFragment.onDeviceOffline(mDevice);
    }

    @Override
    public void onJsonReceived(JSONObject jsonObject) {
        Logger.debug(LOG_TAG, "callback function addDeviceError");
    }

    @Override
    public void onNetworkChanged(boolean networkStatus) {
        // Each tab that exists reacts to the network change in its own way: the device list is
        // notified, the service tab schedules a refresh, and the life tab schedules a reload.
        super.onNetworkChanged(networkStatus);

        if (deviceFragment != null) {
            deviceFragment.onNetworkChanged(networkStatus);
        }

        if (serviceFragment != null) {
            serviceFragment.scheduleRefresh(networkStatus);
        }

        if (lifeFragment != null) {
            lifeFragment.scheduleReload(networkStatus);
        }
    }

    @Override
    public void onServerConnected() {
        super.onServerConnected();
        if (deviceFragment != null) {
            // Tells the device list that the server connection is ready.
            deviceFragment.markResumeReady();
        }
    }

    private boolean tabsInitialized = false;

    /**
     * Builds tabItems again from bottomTabInfo. It is called from onCreate and from
     * updateReceiver; in the second case only this list changes, and the pager keeps the fragments
     * that setupPager added.
     */
    private void loadTabItems() {
        tabItems = new ArrayList<>();
        // A copy of the default keys works as an allow-list and also removes duplicates: a cluster
        // is taken only when its key is still in the copy, and that key is then removed.
        List<String> defaultTabs = new ArrayList<>(ClusterItem.getDefaultTabs());
        if (bottomTabInfo != null && bottomTabInfo.getData() != null && bottomTabInfo.getData().get("BottomTab") != null) {
            List<ListByLocaleInfo.Cluster> clusters = bottomTabInfo.getData().get("BottomTab");
            if (clusters != null) {
                for (ListByLocaleInfo.Cluster item : clusters) {
                    // Example: if the default keys include Device and Life, server clusters
                    // Device, Life, Device, Foo give two items, Device and Life; the second Device
                    // and Foo are dropped.
                    if (defaultTabs.contains(item.getServiceKey())) {
                        tabItems.add(new ClusterItem(item));
                        defaultTabs.remove(item.getServiceKey());
                    }
                }
            }
        }
        // Ordering comes from ClusterItem's natural ordering, which decides the final tab
        // positions.
        Collections.sort(tabItems);
        // When there is no config or nothing matched, four built-in tabs are used: Device, Event,
        // Service and Mine.
        if (tabItems.size() == 0) {
            tabItems.add(new ClusterItem(getString(R.string.homepage_device), tabIcons[0], "Device"));
            tabItems.add(new ClusterItem(getString(R.string.ai_event_title), tabIcons[1], "Event"));
            tabItems.add(new ClusterItem(getString(R.string.homepage_service), tabIcons[2], "Service"));
            tabItems.add(new ClusterItem(getString(R.string.homepage_person), tabIcons[3], "Mine"));
        }
    }

    /**
     * Passes the current Life item to the existing life fragment, so it can pick up a changed
     * configuration.
     */
    private void notifyLifeTab() {
        for (ClusterItem item : tabItems) {
            if (item.getServiceKey2().equalsIgnoreCase("Life")) {
                // lifeFragment is set only when a Life tab existed in setupPager. A Life item
                // added later has no fragment and is skipped here.
                if (lifeFragment != null) {
                    lifeFragment.setMainPage(item);
                }
            }
        }
    }

    /**
     * Builds one pager page for each item whose key matches a case below; an item that matches no
     * case adds no page.
     */
    private void setupPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        for (int i = 0, size = tabItems.size(); i < size; i++) {
            ClusterItem item = tabItems.get(i);
            // The tag has the form FragmentPagerAdapter uses for its pages. A fragment that the
            // FragmentManager restored under it is reused, so a recreated activity does not get a
            // second copy alongside the restored one.
            String tag = "android:switcher:" + R.id.viewpager + ":" + i;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            switch (item.getServiceKey2()) {
                case "Device":
                    if (fragment instanceof DHXCameraListFragment) {
                        deviceFragment = (DHXCameraListFragment) fragment;
                    } else {
                        deviceFragment = new DHXCameraListFragment();
                    }
                    // The callback is set on both new and reused fragments, because a restored
                    // fragment does not hold a reference to this new activity instance.
                    deviceFragment.setMainCallback(this);
                    pagerAdapter.addFragment(deviceFragment, item.getMessage());
                    break;
                case "Event":
                    if (fragment instanceof ContentHost) {
                        eventFragment = (ContentHost) fragment;
                    } else {
                        eventFragment = createEventFragment();
                    }
                    pagerAdapter.addFragment(eventFragment.getFragment(), item.getMessage());
                    break;
                case "Service":
                    if (fragment instanceof HomeAdFragment) {
                        serviceFragment = (HomeAdFragment) fragment;
                    } else {
                        serviceFragment = new HomeAdFragment();
                    }
                    pagerAdapter.addFragment(serviceFragment, item.getMessage());
                    break;
                case "Life":
                    if (fragment instanceof MainWebFragment) {
                        lifeFragment = (MainWebFragment) fragment;
                    } else {
                        lifeFragment = new MainWebFragment();
                    }
                    // Must be called before the page is added, so the fragment has its item
                    // whether it was reused or newly created.
                    lifeFragment.setMainPage(item);
                    pagerAdapter.addFragment(lifeFragment, item.getMessage());
                    break;
                case "Mine":
                    if (fragment instanceof PersonSettingFragment) {
                        mineFragment = (PersonSettingFragment) fragment;
                    } else {
                        mineFragment = new PersonSettingFragment();
                    }
                    pagerAdapter.addFragment(mineFragment, item.getMessage());
                    break;
            }
        }

        viewPager.setAdapter(pagerAdapter);
        // The lock blocks opening by gesture only; onMenuClick still opens the drawer from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Keeps up to five pages on each side alive, so the listed tabs keep their state while the
        // user switches between them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Reapplies the light status bar together with full-screen layout on each page
                // change, on API 23 and above.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }

                // Sends one analytics event for each known tab key; other keys send nothing.
                if (tabItems.get(i).getServiceKey2().equalsIgnoreCase("Device")) {
                    MtaStatisticUtils.reportEvent("36_device_list_click");
                } else if (tabItems.get(i).getServiceKey2().equalsIgnoreCase("Event")) {
                    MtaStatisticUtils.reportEvent("36_ai_tab_click");
                } else if (tabItems.get(i).getServiceKey2().equalsIgnoreCase("Service")) {
                    MtaStatisticUtils.reportEvent("0_Cloud_Service_Click_Count");
                } else if (tabItems.get(i).getServiceKey2().equalsIgnoreCase("Life")) {
                    MtaStatisticUtils.reportEvent("0_Home_Life_Click_Count");
                } else if (tabItems.get(i).getServiceKey2().equalsIgnoreCase("Mine")) {
                    MtaStatisticUtils.reportEvent("0_Mine_Click_Count");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabLayout) {
                if (tabItems.get(tabLayout.getPosition()).getServiceKey2().equalsIgnoreCase("Life")) {
                    ClusterItem clusterItem = tabItems.get(tabLayout.getPosition());
                    // When the link flag is set, the real page URL is fetched first, and the web
                    // activity opens only if a result comes back.
                    if (clusterItem.getLinkTypeFlag()) {
                        SystemUtils.showConnectingProgress(NewMainActivity.this);
                        AdvertJumpUtil.fetchActiveInfo(clusterItem.getLinkUrl(), "", new ResultCallback<GetActiveInfo>() {
                            @Override
                            public void onResult(GetActiveInfo result) {
                                // The progress indicator is hidden whenever the callback arrives,
                                // with or without a result.
                                SystemUtils.hideProgress();
                                if (null != result) {
                                    Intent intent = new Intent(NewMainActivity.this, DHWebActivity.class);
                                    intent.putExtra("..url", result.getActivityUrl());
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.ani_bottom_in, R.anim.no_anim);
                                }
                            }
                        });
                    } else {
                        // Otherwise the link URL opens directly with an empty bridge payload, and
                        // the tab at the visible page is selected again, so the highlight matches
                        // the page on screen.
                        Intent intent = new Intent(NewMainActivity.this, DHWebActivity.class);
                        intent.putExtra("..url", tabItems.get(tabLayout.getPosition()).getLinkUrl());
                        String postData = BridgeJson.encode(new Pair[0]);
                        intent.putExtra("..WebViewPostData", postData);
                        intent.putExtra("..WebViewActivityFinishStyle", R.anim.activity_bottom_out);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_stay);
                        NewMainActivity.this.tabLayout.getTabAt(viewPager.getCurrentItem()).select();
                    }

                } else {
                    // Moves to the page without smooth scrolling.
                    viewPager.setCurrentItem(tabLayout.getPosition(), false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The tabs are first built with bundled icons. loadTabConfig then loads the images in the
        // background and refreshTabIcons replaces the icons of the config items.
        setupTabs();
        loadTabConfig();
    }

    private void loadTabConfig() {
        ResultCallback<String> callback = (ResultCallback<String>) result -> {
            // Only the result "success", in any letter case, triggers the icon refresh.
            if (result.equalsIgnoreCase("success")) {
                refreshTabIcons();
            }
        };
        ImageLoadTask imageLoadTask = new ImageLoadTask(callback);
        // The single argument is an array that holds the live tabItems list.
        imageLoadTask.execute(new List[]{tabItems});
    }

    private void refreshTabIcons() {
        int index = -1;
        for (ClusterItem clusterItem : tabItems) {
            // Incremented before use, so index equals clusterItem's position in tabItems, starting
            // at 0.
            index++;
            if (clusterItem.getCluster() != null) {
                StateListDrawable stateListDrawable = new StateListDrawable();
                Bitmap selectBitmap = ThumbnailManager.getInstance().getBitmap(clusterItem.getSelectedKey());
                Bitmap unSelectBitmap = ThumbnailManager.getInstance().getBitmap(clusterItem.getUnselectedKey());
                // The icon is replaced only when both the selected and unselected bitmaps are in
                // ThumbnailManager; otherwise the tab keeps its current icon.
                if (selectBitmap != null && unSelectBitmap != null) {
                    BitmapDrawable selectDrawable = new BitmapDrawable(getResources(), selectBitmap);
                    BitmapDrawable unSelectDrawable = new BitmapDrawable(getResources(), unSelectBitmap);
                    // Order matters: StateListDrawable picks the first state set that matches, and
                    // the empty set matches every state, so it must be added last as the default.
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectDrawable);
                    stateListDrawable.addState(new int[]{}, unSelectDrawable);
                    if (index >= 0) {
                        if (tabLayout.getTabAt(index) != null && tabLayout.getTabAt(index).getCustomView() != null) {
                            // The old custom view is taken out of its parent before the new one is
                            // set.
                            ViewParent parent = tabLayout.getTabAt(index).getCustomView().getParent();
                            if (parent != null) {
                                ((ViewGroup) parent).removeView(tabLayout.getTabAt(index).getCustomView());
                            }
                            tabLayout.getTabAt(index).setCustomView(createTabViewWithDrawable(clusterItem.getMessage(), stateListDrawable));
                        }
                    }

                }
            }

        }
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // A locale change reloads the config, rebuilds tabItems, updates the Life fragment and
            // refreshes the icons from bitmaps that are already loaded; setupTabs is not run
            // again.
            if (action.equalsIgnoreCase(".UPDATE_BOTTOM_TAB_LOCALE")) {
                bottomTabInfo = AppConfigManager.getInstance().getBottomTabInfo();
                loadTabItems();
                notifyLifeTab();
                refreshTabIcons();
            }
            // Checked separately from the locale action. A version change with a loaded config
            // restarts through the splash screen for a new login; with no config it is ignored.
            if (action.equalsIgnoreCase(".UPDATE_BOTTOM_TAB_BY_VERSION")) {
                if (bottomTabInfo == null) {
                    return;
                }
                restartForRelogin();
            }

        }
    };
    private boolean drawerEnabled = true;


    @Override
    public void onResult(boolean enable) {
        // Stores the flag that the drawer web view reports through onResult.
        drawerEnabled = enable;
    }

    @Override
    public void onMenuClick() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
            // The drawer content is reloaded every time the menu opens it.
            leftWebPresenter.refresh();
        }
    }

    @Override
    public boolean isMenuOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Holds pages and titles in two parallel lists at the same index, in the order addFragment is
     * called. FragmentPagerAdapter asks getItem only for positions that do not already have a
     * fragment under its tag.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        MainPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
