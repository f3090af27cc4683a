/*
 * Base screen class that reports foreground and background changes to ApplicationManager and tells
 * a real exit apart from moving between the app's own screens. Every onResume reports foreground.
 * onPause reports background only when launchingActivity is not set, so starting or finishing a
 * screen raises the flag first. On restart it may show a splash ad, based on values in the
 * encrypted "GeneralInfo" preferences. It also restores the account when the credentials are
 * empty, keeps a local broadcast receiver registered from create to destroy, and holds the font
 * scale at 1.
 */
package com.arcsoft.privarex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.request.AccountManager;

public class BaseActivity2 extends FragmentActivity {
    /**
     * Set before this screen starts another one or finishes above another, so the next onPause
     * is read as a switch between screens and not as the app leaving.
     */
    private boolean launchingActivity = false;
    private boolean resumed = true;

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so the pause that follows finishing is not counted as going to
        // background, unless the task's last screen finishes without starting another.
        if (!isTaskRoot()) {
            launchingActivity = true;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // light status bar
        getWindow().getDecorView().setSystemUiVisibility(8192);
        // Restores the account when either the username or the token is empty, not only when both
        // are.
        if (TextUtils.isEmpty(AccountManager.getUsername()) || TextUtils.isEmpty(AccountManager.getToken()))
            AccountManager.restoreAccount(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(".SaveSettingCompleted");
        filter.addAction(".close.activities");
        // The receiver stays registered only while this screen exists, because onDestroy
        // unregisters it; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);

    }

    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    protected void onPause() {
        super.onPause();
        // A flagged pause comes from switching screens, so it is not reported as the app leaving.
        if (!launchingActivity) {
            ApplicationManager.getInstance().onEnterBackground();
        }
        // The flag is cleared on every pause, so each start or finish covers only the one pause
        // that follows it.
        launchingActivity = false;
        resumed = false;
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EncryptedPreference pref = EncryptedPreference.open(IPCamApplication.getAppContext(), "GeneralInfo");
        boolean fromLive = pref.getBoolean(".HOME_FROM_LIVE", false);
        if (!fromLive) {
            long time = pref.getLong(".KILL_APP_TIME", -1);
            // A stored time of 0 or the default -1 never shows the ad. For example, a stored 1000
            // ms with a current 5000 ms and a kill time of 3000 gives 4000 > 3000, so the ad
            // shows.
            if (time > 0 && System.currentTimeMillis() - time > ApplicationManager.getInstance().getKillAppTime()) {
                AdsManager.getInstance().showSplashAd(this, null, true);
            }
        }
        // Every screen except DHRefactorPlayerActivity clears the flag, so it survives restarts of
        // the player screen. commitChanges writes it so the next restart reads false.
        if (!(this instanceof DHRefactorPlayerActivity) && fromLive) {
            pref.putBoolean(".HOME_FROM_LIVE", false).commitChanges();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a flag left over from a start or finish that did not lead to a pause, so that it
        // cannot hide the next real background pause.
        launchingActivity = false;
        resumed = true;
        ApplicationManager.getInstance().onEnterForeground();
    }

    @Override
    public void startActivity(Intent intent) {
        // Set before the super call because the pause caused by the launch comes after this.
        launchingActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        launchingActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        launchingActivity = true;
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // The update runs only when the scale differs from 1, which keeps repeated calls cheap. It
        // changes the configuration of the returned Resources, so the system font size setting
        // does not affect text sizes.
        if (resources != null && resources.getConfiguration() != null && resources.getConfiguration().fontScale != 1) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = (float) 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}
