/*
 * Full-screen multi-camera screen: a pager of pages, each holding player cells for the devices
 * whose relay source id matches the launching intent. Tapping a page toggles a title bar that
 * hides itself 5 seconds after being shown. Arrows step between pages. While a cell is expanded,
 * swiping is blocked and the arrows are hidden until back collapses it. On a page change the old
 * page's cells get hidePage and the new page's get showPage. currentPage tracks which page to
 * release when the activity is destroyed. The activity finishes as soon as it is paused. Device,
 * session and network callbacks from the base activity reach the matching cell or add and remove
 * cells.
 */
package com.arcsoft.privarex.dhmain2.multi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.privarex.adapter.RecyclerItemHolder;
import com.arcsoft.privarex.adapter.ViewHolderCreator;
import com.arcsoft.privarex.devicebase.DeviceBaseActivity;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.utils.DeviceModelUtils;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.WakeLockHolder;
import com.privarex.analytics.Analytics;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.e.a.camera.CameraEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tosee.tocoding.com.en.R;

public class DHXMultiPlayerActivity extends DeviceBaseActivity implements NetworkUtil.NetworkListener {

    private MultiPagerAdapter<CameraDevice> pageAdapter;
    private View titleBar;
    private ScrollViewPager viewPager;
    private ImageView leftButton;
    private ImageView rightButton;
    private WakeLockHolder wakeLockHolder;
    private Dialog errorDialog;
    /**
     * Reacts only to date-change intents by refreshing the date label; registered through
     * LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_DATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
                updateDate();
            }
        }
    };
    /**
     * Message code 2 hides the title bar. It is posted with a 5000 ms delay in onCreate and posted
     * again on each showTitleBar, so the bar hides 5 seconds after its last show.
     */
    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    hideTitleBar();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and flags are set before super.onCreate and setContentView, because a
        // window feature such as no-title must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayUtils.setTransparentStatusBar(getWindow());

        super.onCreate(savedInstanceState);

        hideSystemUi();
        setContentView(R.layout.dh_multi_player_activity);
        initViews();
        // Starts the 5 second countdown that hides the title bar.
        hideHandler.sendEmptyMessageDelayed(2, 5000);

        wakeLockHolder = new WakeLockHolder(getApplicationContext());
        // Held for the whole life of the activity; released in onDestroy.
        wakeLockHolder.acquire();
        updateDate();
        NetworkUtil.addListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(dateChangedReceiver, filter);
    }

    @Override
    public String getTargetDeviceId() {
        if (getIntent() != null) {
            // Reads the relay source id from the launching intent; if the intent lacks that extra
            // the result is null, not the base class value.
            return getIntent().getStringExtra(".src");
        } else {
            return super.getTargetDeviceId();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags each time focus changes, since the system bars can come
        // back while focus is elsewhere.
        hideSystemUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().startEvent(this, "1_MultiScreen_PlayDuration", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().endEvent("1_MultiScreen_PlayDuration");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the activity, so it does not come back from the background; the
        // isFinishing check keeps finish from being called again while already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the players of the page last shown; cells on pages that were left already got
        // hidePage in onPageChanged.
        pauseCurrentPlayer();
        wakeLockHolder.release();
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(dateChangedReceiver);
        NetworkUtil.removeListener(this);
    }

    private void initViews() {
        titleBar = findViewById(R.id.multi_player_rl_title);
        ImageView backBtn = (ImageView) findViewById(R.id.multi_player_iv_back);
        backBtn.setColorFilter(Color.WHITE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        viewPager = (ScrollViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("DHXMultiPlayerActivity", "onPageSelected:" + position);
                onPageChanged(position);
                updateNavButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        String relaySrcId = null;
        Intent intent = getIntent();
        if (intent != null) {
            relaySrcId = intent.getStringExtra(".src");
        }

        // Devices are chosen by the intent's relay source id, and the ValueFormatter below maps
        // each device to its relay source id; the two values 2 are passed to the adapter as given.
        pageAdapter = new MultiPagerAdapter<>(DHXMultiPlayerActivity.this, 2, 2,
                filterDevices(relaySrcId),
                new ViewHolderCreator() {
                    @Override
                    public RecyclerItemHolder createViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dh_fragment_player, parent, false);
                        MultiPlayerSubView itemView = new MultiPlayerSubView(view);

                        // A cell counts as live only while its device's page is the pager's
                        // current item; both are read at call time, so the answer follows page
                        // changes.
                        itemView.setLiveDeviceChecker(new LiveDeviceChecker() {
                            @Override
                            public boolean isLive(String srcId) {
                                return pageAdapter.getPositionOf(srcId) == viewPager.getCurrentItem();
                            }
                        });
                        itemView.setInteractive(false);
                        return itemView;
                    }
                },
                new ValueFormatter<CameraDevice>() {
                    @Override
                    public String format(final CameraDevice value) {
                        // A null device formats to null instead of throwing.
                        if (value == null) {
                            return null;
                        }
                        return value.getRelaySrcId();
                    }
                }
        );
        viewPager.setAdapter(pageAdapter);
        // Setting the offscreen limit to the page count keeps the pages held by the pager, so page
        // switches rely on showPage and hidePage.
        viewPager.setOffscreenPageLimit(pageAdapter.getPageCount());
        viewPager.setOnScrollListener(new ScrollViewPager.ScrollListener() {
            @Override
            public boolean isScrollable() {
                // Swiping is blocked while the adapter reports an expanded cell.
                return !pageAdapter.isExpanded();
            }
        });
        pageAdapter.setOnPageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a page flips the title bar: hidden if visible, shown otherwise.
                if (titleBar.getVisibility() == View.VISIBLE) {
                    hideTitleBar();
                } else {
                    showTitleBar();
                }
            }
        });
        pageAdapter.setItemHolderListener(new ItemHolderListener() {
            @Override
            public void onHolderSelected(RecyclerView.ViewHolder holder) {
                // The holder's player stays shown; when the adapter reports expanded the nav
                // buttons go away, otherwise they are recomputed.
                if (pageAdapter.isExpanded()) {
                    ((MultiPlayerSubView) holder).setPlayerVisible(true);
                    // Arrows are hidden while expanded; onBackPressed or onSessionResult collapses
                    // the cell.
                    hideNavButtons();
                } else {
                    ((MultiPlayerSubView) holder).setPlayerVisible(true);
                    updateNavButtons();
                }
            }
        });

        leftButton = (ImageView) findViewById(R.id.navi_bar_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // left
                Analytics.getInstance().logEvent(DHXMultiPlayerActivity.this, "1_MultiScreen_ClickLeft");
                // Each arrow moves one page; updateNavButtons hides the left arrow on the first
                // page and the right arrow on the last, so the arrows never ask for an index
                // outside the pages.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        rightButton = (ImageView) findViewById(R.id.navi_bar_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // right
                Analytics.getInstance().logEvent(DHXMultiPlayerActivity.this, "1_MultiScreen_ClickRight");
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        // Sets the starting arrow visibility for the pager's current item.
        updateNavButtons();
    }

    /**
     * Returns the devices whose relay source id equals the given id, or, when the id is null or
     * empty, the devices that have no relay source id. When the manager's list is null or empty
     * the result is null, not an empty list; a non-empty list with no match gives an empty list.
     */
    public List<CameraDevice> filterDevices(String relaySrcId) {
        DeviceManager deviceManager = DeviceManager.getInstance();
        List<CameraDevice> filteredDevices = null;
        List<CameraDevice> devices = deviceManager.getDeviceList();
        if (devices != null && !devices.isEmpty()) {
            filteredDevices = new ArrayList<>();
            for (CameraDevice device : devices) {
                if (!TextUtils.isEmpty(relaySrcId)) {
                    if (relaySrcId.equals(device.getRelaySrcId())) {
                        filteredDevices.add(device);
                    }
                } else {
                    if (TextUtils.isEmpty(device.getRelaySrcId())) {
                        filteredDevices.add(device);
                    }
                }
            }
        }
        return filteredDevices;
    }

    private void updateDate() {
        TextView date = (TextView) findViewById(R.id.multi_player_tv_date);
        // Uses the app's date format for the current day; updateDate runs at creation and on each
        // date-change intent.
        date.setText(SystemUtils.getDateFormat(getApplicationContext()).format(new Date()));
    }

    @Override
    public void onBackPressed() {
        hideSystemUi();
        // Back first collapses an expanded cell and stays on the screen; only when nothing is
        // expanded does it leave and request portrait orientation.
        if (pageAdapter.isExpanded()) {
            pageAdapter.toggleExpand(viewPager.getCurrentItem());
        } else {
            super.onBackPressed();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void updateNavButtons() {
        // Example with 3 pages: item 0 shows only the right arrow, item 1 both, item 2 only the
        // left; with a single page both are hidden.
        if (viewPager.getCurrentItem() > 0) {
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
        }
        if (viewPager.getCurrentItem() < pageAdapter.getPageCount() - 1) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    private void hideNavButtons() {
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    private void showTitleBar() {
        // The hide timer is restarted before the visibility check, so the countdown starts from
        // this call even if the bar is already shown.
        hideHandler.removeMessages(2);
        hideHandler.sendEmptyMessageDelayed(2, 5000);
        if (titleBar.getVisibility() == View.VISIBLE) {
            return;
        }
        // Slides the bar in from one bar height above its place over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -titleBar.getHeight(), 0);
        animation.setDuration(300);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.startAnimation(animation);
    }

    private void hideTitleBar() {
        if (titleBar.getVisibility() == View.GONE) {
            return;
        }
        // Slides up by one bar height over 300 ms; GONE is set only when the animation ends, so
        // the bar stays visible while it moves.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -titleBar.getHeight());
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        titleBar.setVisibility(View.VISIBLE);
        titleBar.startAnimation(animation);
    }

    private void pauseCurrentPlayer() {
        // Nothing to release when the adapter has no holders for the current page.
        if (pageAdapter.getHolders(currentPage) == null) {
            return;
        }
        for (final RecyclerView.ViewHolder itemHolder : pageAdapter.getHolders(currentPage)) {
            ((MultiPlayerSubView) itemHolder).release();
        }
    }

    /**
     * Index of the page whose cells were last shown; onPageChanged compares against it and
     * pauseCurrentPlayer releases that page's cells.
     */
    private int currentPage = 0;

    private void onPageChanged(int newPage) {
        // Same page selected again: the old page is not hidden, only shown again below.
        if (newPage != currentPage) {
            long start = System.currentTimeMillis();
            if (pageAdapter.getHolders(currentPage) != null) {
                for (final RecyclerView.ViewHolder itemHolder : pageAdapter.getHolders(currentPage)) {
                    // On devices that isMi6Device reports, each cell's surface is hidden before
                    // the page is hidden.
                    if (DeviceModelUtils.isMi6Device()) {
                        ((MultiPlayerSubView) itemHolder).setSurfaceVisible(false);
                    }
                    ((MultiPlayerSubView) itemHolder).hidePage();
                }
            }
        }
        for (final RecyclerView.ViewHolder itemHolder : pageAdapter.getHolders(newPage)) {
            ((MultiPlayerSubView) itemHolder).showPage();
        }
        currentPage = newPage;
    }

    private void hideSystemUi() {
        int uiOption = 0;
        // Flags build up by API level: the fullscreen and layout flags need Jelly Bean, sticky
        // immersive needs KitKat, so older systems get fewer flags or none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOption);
    }

    private void showConnectError() {
        if (isFinishing()) {
            return;
        }
        // A previous dialog is dismissed and dropped first, so repeated network losses leave one
        // dialog on screen.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        errorDialog = MessageUtils
                .builder(this)
                .setTitle5(getResources().getString(R.string.common_cant_connect))
                .setMessage(getString(R.string.common_wifi_3g_invalid, SystemUtils.getAppChannel(this)))
                .setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Not cancelable, so back and outside taps do not close it; the OK button does.
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    @Override
    public void onNetworkChanged(boolean available) {
        super.onNetworkChanged(available);
        // Only losing the network shows the dialog; getting it back does not dismiss it.
        if (!available) {
            showConnectError();
        }
    }

    @Override
    public void showMessage(String relaySrcId) {
        super.showMessage(relaySrcId);
        // Looks up the device by relay source id and adds the lookup result to the adapter as a
        // new cell.
        CameraDevice device = DeviceManager.getInstance().findDeviceBySrcId(null, relaySrcId);
        pageAdapter.addItem(device);
    }

    @Override
    public void onSessionResult(String srcId, String viewerId, boolean success) {
        // For a device on screen, any expansion is collapsed before the cell is removed, whatever
        // the success flag says.
        if (pageAdapter.hasDevice(srcId)) {
            if (pageAdapter.isExpanded()) {
                pageAdapter.toggleExpand(viewPager.getCurrentItem());
            }
            pageAdapter.removeItem(srcId);
        }
    }

    @Override
    public String getCurrentDeviceId() {
        // Always null on this screen.
        return null;
    }

    @Override
    public void onDeviceFlagChanged(final CameraDevice device, final boolean isActive) {
        super.onDeviceFlagChanged(device, isActive);
        // Each device callback finds the cell by the device's srcId and does nothing when no cell
        // matches; the flag change restarts the cell's page.
        MultiPlayerSubView subView = pageAdapter.getHolderByDeviceId(device.getSrcId());
        if (subView != null) {
            subView.restartPage();
        }
    }

    @Override
    public void onDeviceValueChanged(final CameraDevice device, final Object value) {
        super.onDeviceValueChanged(device, value);
        // A value change is passed to the cell as an online notice.
        MultiPlayerSubView subView = pageAdapter.getHolderByDeviceId(device.getSrcId());
        if (subView != null) {
            subView.onReceiveOnline();
        }
    }

    @Override
    public void onDeviceChanged(final CameraDevice device) {
        super.onDeviceChanged(device);
        // A device change asks the cell to refresh its status.
        MultiPlayerSubView subView = pageAdapter.getHolderByDeviceId(device.getSrcId());
        if (subView != null) {
            subView.onStatusChanged();
        }
    }

    @Override
    public void onDeviceAdded(final CameraDevice device) {
        super.onDeviceAdded(device);
        // A re-added device lets its cell refresh as recovered.
        MultiPlayerSubView subView = pageAdapter.getHolderByDeviceId(device.getSrcId());
        if (subView != null) {
            subView.refreshOnRecover();
        }
    }

    @Override
    public void onRequestCompleted(CameraEventListener.CameraEventType detailType, Object result, Map<String, String> params) {
    }
}
