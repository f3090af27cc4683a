/*
 * Base activity that reports app background and foreground changes to ApplicationManager and
 * forwards the lifecycle to Analytics. It also restores account credentials when they are missing
 * and listens for a local settings broadcast. The transitioning flag is set by startActivity,
 * startActivityForResult and finish, so the next onPause counts as a move inside the app. Any
 * other pause reports onEnterBackground, and every resume reports onEnterForeground. On destroy it
 * unregisters the receiver and, by reflection, clears a framework reference to this activity.
 */
package com.arcsoft.privarex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.request.AccountManager;
import com.privarex.analytics.Analytics;

import java.lang.reflect.Field;

public class BaseActivity extends AppCompatActivity {
	/**
	 * True between starting or finishing a screen and the onPause that follows. Every pause and
	 * resume sets it back to false.
	 */
	private boolean transitioning = false;
	private boolean resumed = true;
	private boolean destroyed = false;
	
	@Override
	public void finish() {
		super.finish();
		// Marks the pause that follows finish as a move within the app, not a trip to the
		// background, unless the task's last screen finishes without starting another.
		if (!isTaskRoot()) {
			transitioning = true;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restores the account if either the username or the token is empty. onResume repeats this
		// check.
		if( TextUtils.isEmpty(AccountManager.getUsername())|| TextUtils.isEmpty(AccountManager.getToken()) ) {
		    AccountManager.restoreAccount(getApplicationContext());
		}
		IntentFilter filter = new IntentFilter();
        filter.addAction(".SaveSettingCompleted");
        // This registration is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(saveSettingReceiver, filter);        
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(saveSettingReceiver);
        clearGestureBoostContext();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	
		// A pause that no navigation call preceded, such as the user pressing Home, is reported as
		// entering the background.
		if (!transitioning) {
			ApplicationManager.getInstance().onEnterBackground();
		}
		// Cleared so a later pause is judged on its own.
		transitioning = false;
		resumed = false;
		Analytics.getInstance().onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		transitioning = false;
		resumed = true;
		ApplicationManager.getInstance().onEnterForeground();
		if( TextUtils.isEmpty(AccountManager.getUsername())|| TextUtils.isEmpty(AccountManager.getToken()) ) {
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
		// The flag is set before the call so it is already true when this activity's onPause runs.
		transitioning = true;
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		transitioning = true;
		super.startActivityForResult(intent, requestCode);
	}
	
	public boolean isActivityResumed() {
		return resumed;
	}
	
	public boolean isActivityDestroyed() {
		return destroyed;
	}
	
	protected Context asContext() {
		return this;
	}
    /**
     * Reads the class's sGestureBoostManager field as a static field. It then nulls that object's
     * mContext field, but only when the field refers to this activity, so another activity's
     * context is left alone. Any failure, such as the class being absent on the device, is printed
     * and ignored.
     */
    public void clearGestureBoostContext() {
        try {
            Class gestureBoostManagerClass = Class.forName("android.gestureboost.GestureBoostManager");

            Field sGestureBoostManagerField = gestureBoostManagerClass
                .getDeclaredField("sGestureBoostManager");
            sGestureBoostManagerField.setAccessible(true);
            Object sGestureBoostManager = sGestureBoostManagerField
                .get(gestureBoostManagerClass);
            
            Field mContextField = gestureBoostManagerClass.getDeclaredField("mContext");
            mContextField.setAccessible(true);
            Object mContext = mContextField.get(sGestureBoostManager);
            if (mContext == this){
                mContextField.set(sGestureBoostManager, null);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Ignores the broadcast when the activity is destroyed, not resumed, or finishing.
     */
    private BroadcastReceiver saveSettingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseActivity.this.isActivityDestroyed()) {
                return;
            }
            if (!BaseActivity.this.isActivityResumed()) {
                return;
            }
            if (isFinishing()) {
                return;
            }
        }
    };
}
