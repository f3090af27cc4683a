/*
 * Picks the first screen, starts it, and finishes itself with no transition. onNewIntent takes the
 * same path when a launch reaches an existing instance, calling setIntent first so getIntent stays
 * current.
 */
package com.arcsoft.privarex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.privarex.utils.EncryptedPreference;

/**
 * The launcher. It shows nothing of its own: a first run goes to the tutorial where the build
 * shows one, every other start to DHLoginActivity with the extras it was started with (push
 * and notification data, ".RELOGIN", ".startresult").
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        route(intent);
    }

    private void route(Intent launch) {
        // The tutorial is shown only when the build enables it and the encrypted GeneralInfo flag
        // .ShowTutorialAuto is true. The flag reads as true while it has never been written.
        boolean tutorial = AppConfig.showTutorial && EncryptedPreference.open(getApplicationContext(), "GeneralInfo")
                .getBoolean(".ShowTutorialAuto", true);
        Intent intent;
        if (tutorial) {
            intent = new Intent(this, SplashTutorialActivity.class);
        } else {
            intent = new Intent(this, DHLoginActivity.class);
            // All launch extras are copied so DHLoginActivity receives them. The tutorial path
            // starts with no extras at all.
            if (launch != null && launch.getExtras() != null) {
                intent.putExtras(launch.getExtras());
            }
            intent.putExtra(".IS_FROM_SPLASH", true);
        }
        startActivity(intent);
        // 0, 0 turns off the enter and exit animations, so the handover shows no transition.
        overridePendingTransition(0, 0);
        finish();
    }
}
