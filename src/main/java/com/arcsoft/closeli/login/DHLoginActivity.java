/*
 * Portrait-only entry screen that may show a splash ad and then places the login fragment in the
 * content frame. onCreate sets up the window and layout and asks AdsManager to show a splash ad
 * with the intent extras. If that call returns true, it shows the splash background and registers
 * a listener that hides it however the ad ends. The login fragment is added whatever the ad result
 * and gets the same extras as arguments. A back press with one back-stack entry sends the task to
 * the background and finishes instead of popping.
 */
package com.arcsoft.closeli.login;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.dhmain2.ads.AdsListener;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.closeli.login.ui.LoginFragment;
import com.arcsoft.privarex.utils.BaseActivity2;
import com.arcsoft.privarex.utils.DisplayUtils;

import java.util.Locale;

import tosee.tocoding.com.en.R;

public class DHLoginActivity extends BaseActivity2 {

    private View splashView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.initWindow(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.splash_login);
        this.splashView = findViewById(R.id.bgSplash);
        // getIntent() is checked first so the extras lookup never runs on a null intent; the
        // boolean from showSplashAd decides whether the splash overlay and listener are set up at
        // all.
        if (getIntent() != null && AdsManager.getInstance().showSplashAd(this, getIntent().getExtras())) {
            splashView.setVisibility(View.VISIBLE);
            // Each of the three callbacks calls its super implementation and then hides the
            // overlay, so it goes away whether the ad fails, finishes or is skipped.
            AdsManager.getInstance().setListener(new AdsListener() {
                @Override
                public void onAdFailed(int statusCode) {
                    super.onAdFailed(statusCode);
                    splashView.setVisibility(View.GONE);
                }

                @Override
                public void onAdFinished() {
                    super.onAdFinished();
                    splashView.setVisibility(View.GONE);
                }

                @Override
                public void onAdSkipped() {
                    super.onAdSkipped();
                    splashView.setVisibility(View.GONE);
                }
            });
        }
        showLoginFragment();
    }

    private void showLoginFragment() {
        LoginFragment loginByAuto = new LoginFragment();
        // Extras are passed on only when present, so the fragment's arguments stay unset when the
        // intent carries none.
        if (getIntent() != null && getIntent().getExtras() != null) {
            loginByAuto.setArguments(getIntent().getExtras());
        }
        // The first fragment appears without an enter animation but is still pushed on the back
        // stack under TAG_LOGIN, which is the single entry onBackPressed counts.
        FragmentNavigator.replaceWithoutEnterAnim(getSupportFragmentManager(),
                loginByAuto,
                R.id.contentFrame,
                "TAG_LOGIN");
        Logger.info("SplashActivity", "locale = " + Locale.getDefault());
    }

    @Override
    public void onBackPressed() {
        // only the login fragment is left: leave the app instead of popping it
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // The task is moved behind others before finish() closes the activity; popping the
            // only entry instead would remove the login fragment and leave the content frame
            // empty.
            moveTaskToBack(true);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
