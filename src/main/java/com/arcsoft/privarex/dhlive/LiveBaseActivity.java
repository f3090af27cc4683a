/*
 * Base activity that keeps account credentials loaded, closes itself on a local broadcast,
 * forwards lifecycle events to Analytics and reports background and foreground changes to
 * ApplicationManager. The navigatingAway flag ties finish and both startActivity overrides to
 * onPause, so closing this screen or opening another is not reported as going to the background.
 * onDestroy marks the instance destroyed, unregisters the receiver and clears a platform static
 * reference to it.
 */
package com.arcsoft.privarex.dhlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.devicebase.DeviceBaseActivity;
import com.arcsoft.privarex.request.AccountManager;
import com.privarex.analytics.Analytics;

import java.lang.reflect.Field;

public abstract class LiveBaseActivity extends DeviceBaseActivity{

    /**
     * Set by finish, startActivity and startActivityForResult just before the pause they cause;
     * onPause reads it once and clears it, and onResume clears it too.
     */
    private boolean navigatingAway = false;

    /**
     * True from onResume until the next onPause.
     */
    private boolean resumed2 = true;

    
    private boolean destroyed = false;
    
    /**
     * Both actions registered in onCreate reach this receiver, but only the close action, compared
     * without case, finishes the activity; broadcasts arriving once the activity is destroyed or
     * finishing are ignored.
     */
    private BroadcastReceiver closeReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isMarkedDestroyed() || isFinishing()) {
                return;
            }
            String action = intent.getAction();
            if (".close.activities".equalsIgnoreCase(action)) {
                Logger.info("KillAPPBySelf", "receiver close activity broadcast");
                finish();
            }
        }
    };
    
    
    @Override
    public void finish() {
        super.finish();
        // Marks the pause that follows as intentional, so onPause skips the background report.
        navigatingAway = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Reloads the stored account when either the username or the token is empty.
    	if (TextUtils.isEmpty(AccountManager.getUsername())
                || TextUtils.isEmpty(AccountManager.getToken())) {
                AccountManager.restoreAccount(getApplicationContext());
            }
    	IntentFilter filter3 = new IntentFilter();
        filter3.addAction(".SaveSettingCompleted");
        filter3.addAction(".close.activities");
        // Registered with the local broadcast manager, so only broadcasts sent through it inside
        // this app arrive; onDestroy unregisters the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                closeReceiver3, filter3);
    	
	}
    
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	destroyed = true;
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver3);
        clearGestureBoostReference();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A pause with no prior finish or launch means the user left the app, e.g. pressed Home,
        // so ApplicationManager is told it entered the background.
        if (!navigatingAway) {
            ApplicationManager.getInstance().onEnterBackground();
        }
        navigatingAway = false;

        resumed2 = false;

        Analytics.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        navigatingAway = false;

        resumed2 = true;

        ApplicationManager.getInstance().onEnterForeground();

        // Repeats the onCreate check, since the account may have been cleared while paused.
        if (TextUtils.isEmpty(AccountManager.getUsername())
            || TextUtils.isEmpty(AccountManager.getToken())) {
            AccountManager.restoreAccount(getApplicationContext());
        }
        Analytics.getInstance().onResume(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        Analytics.getInstance().onStop(this);
    }

    @Override
    public void startActivity(Intent intent) {
        navigatingAway = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        navigatingAway = true;
        super.startActivityForResult(intent, requestCode);
    }

    public boolean isMarkedDestroyed() {
		return destroyed;
	}

    /**
     * Clears the mContext reference held by the static
     * "android.gestureboost.GestureBoostManager.sGestureBoostManager"
     * when it points to this activity, to avoid leaking it.
     */
    public void clearGestureBoostReference() {

        try {
            Class<?> clazz = Class.forName("android.gestureboost.GestureBoostManager");

            Field field = clazz.getDeclaredField("sGestureBoostManager");
            field.setAccessible(true);
            // The static field is read with an ignored target argument; if it holds null, reading
            // mContext from it throws NullPointerException, which the Throwable clause catches.
            Object obj = field.get(clazz);

            field = clazz.getDeclaredField("mContext");
            field.setAccessible(true);
            // Only a reference to this exact instance is cleared; one held for another activity is
            // left alone.
            if (field.get(obj) == this) field.set(obj, null);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
