/*
 * Hosts React Native device-setup pages and connects them to native features through a hybrid
 * bridge. createHybridContext reads the router page, device type, parent MAC and Wi‑Fi change
 * session id from the launching intent. It builds a RouterParams controller and a bridge subclass
 * over those values, then wraps the bridge in a HybridContext. Bridge calls from JS open web pages
 * and system settings, change the window's brightness and keep-screen-on flag, or close the page
 * and possibly route to the parent device's sub-device list. A local broadcast receiver registered
 * in onCreate updates the parent MAC shared with the bridge and can finish the activity; onDestroy
 * unregisters it and destroys the bridge.
 */
package com.arcsoft.reactnative;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import dalrenor.BridgeCallback;
import dalrenor.HybridContext;
import dalrenor.JsBridgeSender;
import dalrenor.reactnative.activity.VariableBundleActivity;

import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.adddevice.stats.CheckIdManager;
import com.arcsoft.privarex.adddevice.stats.SetupEventReporter;
import com.arcsoft.privarex.dhmain2.DeviceListSubActivity;
import com.arcsoft.privarex.hybirdbridge.protocol.HyBirdBridgeIml;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.closeli.utils.WebIntentFactory;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.cljsbridge.protocol.BridgeMessage;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.facebook.react.ReactPackage;
import com.horcrux.svg.SvgPackage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

public class CLXReactNativeActivity extends VariableBundleActivity {

    /**
     * Set only in createHybridContext. onActivityResult, the broadcast receiver and onDestroy all
     * dereference it.
     */
    HyBirdBridgeIml bridge;

    /**
     * Spinner laid over the content in onCreate and hidden once the controller receives its JS
     * sender.
     */
    ProgressBar loadingBar;

    /**
     * Starts as the INTENT_KEY_PARENT_MAC extra. Each matching broadcast overwrites it with its
     * ".src" extra and copies the new value into the bridge.
     */
    String parentMac;
    /**
     * Wi‑Fi change session id from the intent. The controller reports ready only when this is
     * non-empty.
     */
    String changeWifiSrcId;

    /**
     * Device kinds carried as the string codes "0", "1" and "2". toString yields the code rather
     * than the constant name.
     */
    public enum DeviceType {
        DELAY_DEVICE("1"),OTHER_DEVICE("0"),LOW_POWER_DEVICE("2");
        private final String code;
        DeviceType(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }
        /**
         * Router action names. toString gives the string that is compared against the router page,
         * for example DEVICE_ADD_CHILDREN → "deviceAddChildren".
         */
        public enum ActionType{
            DEVICE_ADD_CHILDREN("deviceAddChildren"),ADD_MODE_LIST("addModeList");

            private final String code;
            ActionType(String code) {
                this.code = code;
            }

            @Override
            public String toString() {
                return code;
            }
        }


    @Override
    protected List<ReactPackage> getReactPackages() {
        // Native packages exposed to the JS side. The first one wraps the context returned by
        // getHybridContext.
        return Arrays.<ReactPackage>asList(
                new dalrenor.reactnative.ReactNativePackage(getHybridContext()),
                new com.BV.LinearGradient.LinearGradientPackage(),
                new org.reactnative.camera.RNCameraPackage(),
                new com.reactnative.ivpusic.imagepicker.PickerPackage(),
                new com.react_native_code_generator.a_2(),
                new com.imagepicker.ImagePickerPackage(),
                new com.airbnb.android.react.lottie.LottiePackage(),
                new com.krazylabs.OpenAppSettingsPackage(),
                new SvgPackage()
        );
    }

    @Override
    protected HybridContext createHybridContext() {
        // getStringExtra returns null for an absent extra, so any of these four values may be
        // null.
        String routerPage = getIntent().getStringExtra("INTENT_KEY_ROUTER_PAGE");
        String devType = getIntent().getStringExtra("INTENT_KEY_DEV_TYPE");
        parentMac = getIntent().getStringExtra("INTENT_KEY_PARENT_MAC");
        changeWifiSrcId  = getIntent().getStringExtra("INTENT_KEY_CHANGE_WIFI_SRCID");
        // Captured so the anonymous controller and bridge below can call activity methods through
        // it.
        final Activity activity = this;
        // Overrides readiness, session id, player and release. Page parameters still go through
        // RouterParams.setCallback.
        RouterParams routerParams = new RouterParams(routerPage, devType) {
            @Override
            public boolean isReady() {
                // A null or "" extra gives false; any non-empty session id gives true.
                return changeWifiSrcId != null && !TextUtils.isEmpty(changeWifiSrcId);
            }

            @Override
            public String getSessionId() {
                return changeWifiSrcId;
            }

            @Override
            public HybridContext getPlayer() {
                // Returns this activity's own hybrid context, which wraps the bridge created
                // below.
                return ((VariableBundleActivity) activity).getHybridContext();
            }

            @Override
            public void setCallback(JsBridgeSender callback) {
                // The parent sends routerPage and devType to JS before the spinner is hidden.
                super.setCallback(callback);

                // The visibility change is posted to the main looper because views must be changed
                // on the UI thread, whatever thread delivers the callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.INVISIBLE);
                    }
                });

            }

            /** The add-device page's openPageToApLink: opens the AP link page. */
            @Override
            public void release() {
                activity.startActivity(WebIntentFactory.createApLinkAddIntent(activity));
            }
        };

        // Bridge subclass built over the controller and the initial parent MAC. Its overrides
        // carry out the native side of JS requests.
        bridge = new HyBirdBridgeIml(this, null,routerParams,parentMac) {
            @Override
            public void openWebPage(BridgeCallback callback) {
                String route = null;
                try {
                    // Reads "route" from the JSON in subData. A missing key gives "", and bad JSON
                    // leaves route null; the feedback intent is still built and started in either
                    // case.
                    route= new JSONObject(callback.subData).optString("route");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = WebIntentFactory.createFeedbackIntent((VariableBundleActivity) activity, route);
                ((VariableBundleActivity) activity).startActivity(intent);
            }

            @Override
            public void goRootWIFI(BridgeCallback callback) {
                ((VariableBundleActivity) activity).startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 10);
            }

            @Override
            public void locationSourceSettings(BridgeCallback callback) {
                // Uses the same request code 10, so returning from location settings also triggers
                // the current Wi‑Fi report.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((VariableBundleActivity) activity).startActivityForResult(intent, 10);
            }

            @Override
            public void closePage(BridgeCallback callback) {
                ((VariableBundleActivity) activity).finish();
            }

            @Override
            public void adjustScreen(BridgeCallback callback) {
                ((VariableBundleActivity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String data = callback.data;
                        // The payload is parsed into a BridgeMessage whose JSON object carries the
                        // options. With no payload or no object, nothing changes.
                        BridgeMessage message = BridgeJson.parse(data);
                        if (data == null) {
                            return;
                        }
                        JSONObject params = message.getJsonObject();
                        if (params == null) return;

                        /**
                         * "luminanceLevel":亮度级别:
                         *                        "high",//高
                         *                         "normal",//低
                         * "alwaysOn":是否保持屏亮：true、false
                         */

                        String luminanceLevel = params.optString("luminanceLevel");
                        boolean alwaysOn = params.optBoolean("alwaysOn");

                        // "high" saves the current system brightness, then forces the window to
                        // the maximum: 255 becomes 1.0f.
                        if("high".equalsIgnoreCase(luminanceLevel)) {
                            savedBrightness = getSystemBrightness();
                            setBrightness(255);
                        }
                        else if("normal".equalsIgnoreCase(luminanceLevel) && savedBrightness >= 0) {
                            // "normal" restores only if a level was saved earlier, since
                            // savedBrightness starts at -1. For example, a system value of 120
                            // saved by "high" is reapplied as 120/255 ≈ 0.47. Any other luminance
                            // value leaves brightness as it is.
                            setBrightness(savedBrightness);
                        }

                        // Applied on every call. A missing alwaysOn reads as false and clears the
                        // flag.
                        setKeepScreenOn(alwaysOn);
                    }
                });
            }

            @Override
            public void closeToPage(BridgeCallback callback) {
                // The parent MAC is also used as the log tag.
                Log.d(mParentMac, "closeToPage: " + mParentMac);
                // Pages opened to add child devices simply close. Otherwise a known parent MAC
                // opens that device's sub-device list, and with no parent MAC the page just
                // closes.
                if(routerPage != null && routerPage.equals(ActionType.DEVICE_ADD_CHILDREN.toString())) {
                    finish();
                } else if (mParentMac != null) {
                    Intent intent = new Intent();
                    // Looks up the parent camera by srcid. Its id, name, share flag and relay
                    // count are passed to the sub-device list.
                    CameraDevice camera = DeviceManager.getInstance().findDeviceBySrcId(null, mParentMac);
                    intent.putExtra(".PARENT_MAC", camera.getSrcId());
                    intent.putExtra(".Title", camera.getName());
                    intent.putExtra(".IS_FROM_SHARE", camera.isPrivateShare());
                    intent.putExtra(".MAX_SUB_NO", camera.getRelayNumber());

                    intent.setClass(CLXReactNativeActivity.this, DeviceListSubActivity.class);
                    startActivity(intent);
                    // Finishing after startActivity replaces this page with the list instead of
                    // leaving it underneath.
                    finish();
                } else {
                    finish();
                }

            }

        };
        // The base class reaches the bridge through this context.
        return new HybridContext(bridge);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 marks a return from Wi‑Fi or location settings. The bridge then reports
        // the current Wi‑Fi, called with a null callback.
        if (requestCode == 10) {
            BridgeCallback callback = new BridgeCallback();
            callback.methodName = "currentWIFI";
            bridge.currentWIFI(null);
        }
    }

    /**
     * 获得系统屏幕亮度值
     * 屏幕亮度最大255,最小0
     */
    public int getSystemBrightness() {
        // Stays 100 when the setting cannot be read; that value is then what a later "normal"
        // request restores.
        int systemBrightness = 100;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * -1 means nothing has been saved yet. The "high" request sets it and the "normal" request
     * reads it back.
     */
    private int savedBrightness = -1;

    /**
     * Converts a 0–255 level to the window's 0–1 brightness override; -1 means follow the system
     * preference.
     */
    public void setBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (brightness == -1) {
            // -1f is the window's "no override" value, so system brightness applies again.
            layoutParams.screenBrightness = -1f;
        } else {
            // Levels of 0 or below become 1, so the override never reaches 0. For example, 0 →
            // 1/255 ≈ 0.004 and 255 → 1.0.
            brightness = brightness <= 0 ? 1 : brightness;
            layoutParams.screenBrightness = brightness / 255f;
        }
        // The attributes object is changed in place but takes effect only through setAttributes,
        // which is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                window.setAttributes(layoutParams);
            }
        });
    }

    public void setKeepScreenOn(boolean keepOn) {
        if(keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Each pause and resume reports background or foreground to the application manager.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ApplicationManager.getInstance().onEnterBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationManager.getInstance().onEnterForeground();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the React host as resumed right after creation, with this activity as both host
        // and back-button handler.
        reactInstanceManager.onHostResume(this, this);
        // Each launch clears pending setup-report events and resets CheckIdManager before the page
        // runs.
        SetupEventReporter.getInstance().clearPending();
        CheckIdManager.getInstance().reset();
        registerReceiver();
        DisplayUtils.setStatusBarColor(this, R.color.clr_transparent_white);

        //    add waiting view
        loadingBar = createProgressBar(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and tears down the bridge; both fields
        // must already be set at this point.
        localBroadcastManager.unregisterReceiver(receiver);
        bridge.onDestroy();
    }


    /**
     * Adds a centered, wrap-content spinner over the activity's content and returns it. A non-null
     * drawable replaces the default indeterminate animation.
     */
    private ProgressBar createProgressBar(Activity activity, Drawable drawable) {
        // android.R.id.content is the FrameLayout that holds the content view, so the bar is drawn
        // on top of the page.
        FrameLayout layout = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        ProgressBar bar = new ProgressBar(activity);
        bar.setVisibility(View.VISIBLE);
        bar.setLayoutParams(params);
        if (drawable != null) {
            bar.setIndeterminateDrawable(drawable);
        }
        layout.addView(bar);

        return bar;
    }

    /**
     * Kept as fields so onDestroy can unregister the same receiver from the same manager.
     */
    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver receiver;
    void registerReceiver() {
        // Takes the manager for the application context, so it is the single in-process instance
        // that other senders post to.
        localBroadcastManager = LocalBroadcastManager.getInstance(IPCamApplication.getAppContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(".GetDelaySRCID");
        filter.addAction(".close.activities");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every matching broadcast, including the close action, replaces parentMac with
                // its ".src" extra (null when absent) and pushes it to the bridge before the close
                // check runs.
                CLXReactNativeActivity.this.parentMac = intent.getStringExtra(".src");
                bridge.mParentMac = parentMac;
                // Only the close action also finishes this activity.
                if(".close.activities".equalsIgnoreCase(intent.getAction())){
                    Logger.info("KillAPPBySelf", "receiver close activity broadcast");
                    finish();
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Hides the soft keyboard as well, so closing through the bridge or through a broadcast also
     * dismisses it.
     */
    public void finish() {
        super.finish();
        SystemUtils.hideKeyboard(this, getWindow().getDecorView());
    }
}
