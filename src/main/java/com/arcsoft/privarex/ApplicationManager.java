/*
 * Tracks whether the app is in the background and whether it has been suspended, and tells
 * registered listeners when either state changes. onEnterBackground posts a delayed suspend task
 * to the main handler. onEnterForeground cancels that task if it has not run yet, and if it has
 * run, reactivates networking and the session. It also resets the stored kill time and may refresh
 * the bottom-tab locale. Listeners and flags live in one lazily created instance that the suspend
 * runnable reaches through getInstance.
 */
package com.arcsoft.privarex;

import android.content.Context;
import android.os.Handler;

import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.dhmain2.config.AppConfigManager;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.privarex.devicecomponents.DeviceManager;
import com.e.a.tcpsession.SessionRouter;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.ListByLocaleInfo;
import com.v2.clsdk.core.util.LocaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationManager 
{
	public static interface AppStateListener
	{
		public void onSuspended();
		public void onActivated();
	}
	
	private static ApplicationManager instance;
	private boolean isSuspended = false;
	private boolean allowSuspend = true;
	private boolean inBackground = false;
	/**
	 * AppConfig.isTargetPackage is true, so the suspend delay is 10 ms rather than 10 × 1000 =
	 * 10000 ms.
	 */
	private final static long suspendDelay = AppConfig.isTargetPackage ? 10 : 10 * 1000;
	/**
	 * -1 means no kill time is set. Any value above -1 makes onEnterBackground store the current
	 * time under .KILL_APP_TIME.
	 */
	private long killAppTime = -1;
	
    public void markSuspended(){
		this.isSuspended=true;
	}
	
	/**
	 * Runs on the main handler after suspendDelay. It drops the session connection only when no
	 * device is active, then notifies listeners.
	 */
	private Runnable suspendRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			isSuspended = true;
			Logger.info("ApplicationManager","on app suspended");
            if (!DeviceManager.getInstance().hasActiveDevices()){
                SessionRouter.getInstance().disconnect2();
            }

			ApplicationManager.getInstance().notifySuspended();
		}
	};
	
	private final List<AppStateListener> listeners = new ArrayList<AppStateListener>();
	
	private ApplicationManager()
	{
		
	}
	
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static ApplicationManager getInstance(){

		if (instance == null){
			instance = new ApplicationManager();
		}
		return instance;
	}
	
	public void onEnterBackground()
	{
		Logger.info("ApplicationManager","on app go to background");
		// A device still in progress blocks suspending, just as a suspend that already happened or
		// allowSuspend set to false does.
		boolean isUpdating = DeviceManager.getInstance().hasDevicesInProgress();
		if (!isSuspended && allowSuspend && !isUpdating)
		{
			Handler handler = IPCamApplication.getMainHandler();
			// Removing the runnable before posting it again keeps at most one suspend task
			// pending.
			handler.removeCallbacks(suspendRunnable);
			handler.postDelayed(suspendRunnable, suspendDelay);

			if(killAppTime > -1){
				EncryptedPreference.open(IPCamApplication.getAppContext(),"GeneralInfo").
						putLong(".KILL_APP_TIME",System.currentTimeMillis()).commitChanges();
			}
		}else
		{
			Logger.info("ApplicationManager",String.format("suspend runnable not post, suspended=[%s], ver=[%s], allow=[%s], updating=[%s]", isSuspended, AppConfig.buildVariant.name(), allowSuspend, isUpdating));
		}
		inBackground = true;
	}
	
	public void onEnterForeground()
	{
		Handler handler = IPCamApplication.getMainHandler();
		// Clearing every pending main-handler callback cancels a suspend that has not fired yet,
		// so returning within suspendDelay never suspends. It also drops anything else posted to
		// the main handler and the worker handler.
		handler.removeCallbacksAndMessages(null);
		IPCamApplication.getWorkerHandler().removeCallbacksAndMessages(null);
		if (isSuspended)
		{
			Context ctx = IPCamApplication.getAppContext();
			Logger.info("ApplicationManager","on app go to front");
			isSuspended = false;
			NetworkUtil.refreshNetworkState(ctx);

            ApplicationManager.getInstance().notifyActivated();
            if (!DeviceManager.getInstance().hasActiveDevices()) {
                // Reconnects only when no device is active, mirroring the disconnect condition in
                // suspendRunnable.
                SessionRouter.getInstance().connect2(CloudManager.getInstance().getAccount(), CloudManager.getInstance().getPassword(), CloudManager.getInstance().getUnifiedId(), CloudManager.getInstance().getToken(), "ce07294b-db9");
            }
            DeviceManager.getInstance().refreshRelayServers();
		}
		// Runs on every foreground entry, suspended or not, resetting the stored kill time to -1.
		EncryptedPreference.open(IPCamApplication.getAppContext(),"GeneralInfo").putLong(".KILL_APP_TIME",-1).commitChanges();
		GetBootStrapAdvertResult.AdsBean adsBean = AdsManager.getInstance().getAdForPosition("53");
		ListByLocaleInfo tabInfo = AppConfigManager.getInstance().getBottomTabInfo();
		if ((adsBean != null) && (tabInfo != null) && (adsBean.getDocuments() != null)){
			// Refreshes the tab locale only when the ad's document version matches the tab's
			// current version but the tab's locale differs from the device locale.
			if(adsBean.getDocuments().equalsIgnoreCase(tabInfo.getCurrentVersion()) && !tabInfo.getLocale().equalsIgnoreCase(LocaleUtils.getLocale())){
				AppConfigManager.getInstance().refreshBottomTabLocale(adsBean.getDocuments(),Collections.singletonList("BottomTab"));
			}
		}
		inBackground = false;
	}
	
	public void addListener(AppStateListener listener)
	{
		// Duplicates are detected with equals, so the same listener is never notified twice.
		if ( !listeners.contains(listener))
		{
			this.listeners.add(listener);
		}
	}
	
	public void removeListener(AppStateListener listener)
	{
		this.listeners.remove(listener);
	}

	public long getKillAppTime() {
		return killAppTime;
	}

	public void setKillAppTime(long time) {
		this.killAppTime = time;
	}

	public void setAllowSuspend(boolean isAllow){
		this.allowSuspend=isAllow;
	}
	public boolean isSuspended()
	{
		return isSuspended;
	}

	public boolean isInBackground()
	{
		return inBackground;
	}
	
	private void notifySuspended()
	{
		Logger.info("ApplicationManager","notify suspended");
		// Listeners run on the calling thread, in the order they were added, and null entries are
		// skipped.
		for (AppStateListener listener : this.listeners)
		{
			if (listener != null)
			{
				listener.onSuspended();
			}
		}
	}
	private void notifyActivated()
	{
		Logger.info("ApplicationManager","notify activated");
		for (AppStateListener listener : this.listeners)
		{
			if (listener != null)
			{
				listener.onActivated();
			}
		}
	}
}
