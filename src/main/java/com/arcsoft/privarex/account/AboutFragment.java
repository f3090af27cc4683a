/*
 * Builds the About screen. onCreateView inflates the layout, sends every tappable row to one
 * shared click listener, shows the installed version name, and reveals a latest-version row when
 * UpdateManager's cached compatibility result names a different version. A local broadcast
 * receiver is registered in onCreateView and unregistered in onDestroyView; it can reveal that row
 * later, when a ".ClientAvailable" action arrives. Ten taps on the version row within the reset
 * window open a debug dialog. That dialog's clickable spans toggle a stored push preference or
 * cycle the doorbell wake-up mode. The back key is handed to the hosting activity's callback.
 */
package com.arcsoft.privarex.account;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.doorbell.DoorbellWakeupTask;
import com.arcsoft.privarex.push.FirebasePushProvider;
import com.arcsoft.privarex.push2.PushChannel;
import com.arcsoft.privarex.push2.UpnsManager;
import com.arcsoft.privarex.update.UpdateManager;
import com.arcsoft.closeli.utils.WebIntentFactory;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.arcsoft.privarex.utils.PushSettings;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.closeli.widget.ClickableLinkSpan;
import com.camera.app.stream.StreamUrls;
import com.privarex.analytics.Analytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.model.UpnsRequestResult;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.Timer;
import java.util.TimerTask;

import tosee.tocoding.com.en.R;

public class AboutFragment extends BaseFragment
{
	private final static String logTag = "AboutFragment";
	/**
	 * The version label, the latest-version row and its two dividers are found in onCreateView and
	 * shown together by showUpdateEntry.
	 */
	private TextView latestVersionText;
	private View latestVersionRow;
	private View topDivider;
	private View bottomDivider;
	private TextView eulaText;
	/**
	 * Acts only on the ".ClientAvailable" action. Unlike onCreateView, it shows the update row for
	 * any cached result without comparing it with the installed version.
	 */
	private BroadcastReceiver clientAvailableReceiver = new  BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (!".ClientAvailable".equals(intent.getAction()))
				return;
			
			EsdCheckCompatibilityRet ret = UpdateManager.getCompatibilityResult();
			// With no cached compatibility result there is nothing to offer, so the row is left as
			// it is.
			if (ret == null)
				return;

			showUpdateEntry(ret.getVersion(), ret.getUrl(), ret.getUrltype(), ret.getChecksum(), ret.getClientDesc(), false);
		}
	}; 
	
	@Override
	public void onDestroyView() {
		// onCreateView registers this receiver each time the view is built, so it must be
		// unregistered here; otherwise it would keep calling showUpdateEntry after these views are
		// gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(clientAvailableReceiver);		
		super.onDestroyView();
	}

	/**
	 * Shows the latest-version row and both dividers, and binds a click handler that captures
	 * these values, so the dialog later uses exactly the version announced here. A second call
	 * replaces the listener with one holding the newer values.
	 */
	private void showUpdateEntry(final String version, final String url, final int urlType,
			final String checksum, final String clientDesc, final boolean forceUpdate) {
		this.latestVersionText.setText(version);
		this.latestVersionRow.setVisibility(View.VISIBLE);
		this.topDivider.setVisibility(View.VISIBLE);
		this.bottomDivider.setVisibility(View.VISIBLE);
		this.latestVersionRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a download is in progress, a toast is shown instead of opening another
				// update dialog.
				if (UpdateManager.downloading) {
					SystemUtils.showShortToast(getActivity(), R.string.app_client_updating);
					return;
				}

				Analytics.getInstance().logEvent(activity, "1_Main_Menu_AppUpdate");
				UpdateManager.showUpdateDialog(getActivity(), version, url, urlType, checksum,  clientDesc, forceUpdate);				
			}		
		});
	}

	/**
	 * One listener for all rows of the screen, chosen by view id.
	 */
	private View.OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rapid repeat taps are ignored, except on the version row, where every tap must count
			// toward the debug-dialog total.
			if (SystemUtils.isDoubleClick() && v.getId() != R.id.about_ll_version) {
				return;
			}

			if (v.getId() == R.id.setting_ll_tutorial) {
				Analytics.getInstance().logEvent(activity, "1_Main_Menu_License");
				startActivity(WebIntentFactory.createLegalNoticesIntent(getActivity()));
			} 
			else if (v.getId() == R.id.setting_ll_about) {
				Analytics.getInstance().logEvent(activity, "1_Main_Menu_EULA");
				startActivity(WebIntentFactory.createEulaIntent(getActivity()));

			} 
			else if (v.getId() == R.id.setting_ll_policy) {
				startActivity(WebIntentFactory.createPrivacyPolicyIntent(getActivity()));

			} 			
			else if (v.getId() == R.id.about_feedback_policy) {
				startActivity(WebIntentFactory.createFeedbackIntent(getActivity(), null));
			}
			else if (v.getId() == R.id.about_ll_version) {
				// Example: the first tap sets clickCount to 1 and starts a 10-second timer that
				// resets it to 0. The dialog opens only if ten taps land before that reset.
				clickCount++;
				Logger.info(logTag, "click count: " + clickCount);
				// ten taps on the version row open the debug info dialog
				if (clickCount >= 10)
					showDebugDialog();
				
				// The reset window starts from the first tap only, so later taps do not extend it.
				// Any leftover timer is cancelled first, so two resets never overlap.
				if (clickCount == 1) {
					if (clickResetTimer != null) {
						clickResetTimer.cancel();
						clickResetTimer = null;
					}
					clickResetTimer = new Timer();
					clickResetTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// This runs on the Timer's own thread, not on the UI thread.
							clickCount = 0;
							
						}
					}, 10000L);
				}
			}			
			else if (v.getId() == R.id.about_rate) {
				{
					// When Play services report SUCCESS, the market: scheme opens the store app
					// directly; otherwise the same package id is opened as a web address.
					if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
						Uri uri = Uri.parse("market://details?id="+getActivity().getApplicationContext().getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} else {
						Log.i("AboutFragment", "the device did not support google service");
						Uri uri = Uri.parse("https://market.android.com/details?id="+getActivity().getApplicationContext().getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
				getCurrentEvents();

			}
		}
	};	
	/**
	 * Counts version-row taps since the last reset. The timer clears it, and showDebugDialog sets
	 * it back to 0.
	 */
	private int clickCount;
	private void getCurrentEvents() {
		
	}

	/**
	 * Clears clickCount 10 seconds after the first tap of a run. showDebugDialog cancels it and
	 * sets it to null.
	 */
	private Timer clickResetTimer;
	/**
	 * Counts taps on the push span in the current debug dialog and is reset each time the dialog
	 * is built.
	 */
	private int pushClickCount;
	/**
	 * Holds the debug dialog currently shown, so the span handlers can dismiss it.
	 */
	private AlertDialog dialog2;
	/**
	 * Cancels the tap-reset timer first so it cannot clear the count while the dialog is open.
	 * clickCount is zeroed further down, so another ten taps are needed to reopen the dialog.
	 */
	private void showDebugDialog() {
		if (clickResetTimer != null) {
			clickResetTimer.cancel();
			clickResetTimer = null;
		}
		
		pushClickCount = 0;
		
		String text = "\n";
		text += "Key: YOUR_APP_KEY\n";
		text += "MAC: " + StreamUrls.getStoragePath(context) + CloudApiManager.getInstance().getDebugInfo();
		text += "Ads: " + AdsManager.getInstance().getCurrentAdsType() + "\n";
		
		int pushIndex = FirebasePushProvider.getInstance().getOsType();
		// The push provider's OS type is used as the index into CHANNEL_NAMES and is also shown in
		// brackets after the name.
		String pushChannelText = "Push:" + (String) PushChannel.CHANNEL_NAMES.get(pushIndex) + "(" + pushIndex + ")";
		
		// wakeupMode indexes wakeupModes directly; the second span handler keeps it in the range 0
		// to 2.
		String doorbellswichText = "\nWakeUp:" + DoorbellWakeupTask.wakeupModes[DoorbellWakeupTask.wakeupMode];
		
		text += pushChannelText;
		text += doorbellswichText;
		
		// Each span is placed with indexOf on the assembled text, so each label must occur in it,
		// and the first occurrence is the one made clickable.
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new ClickableLinkSpan(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushClickCount++;
				// On the tenth tap it starts a UPNS query whose result is ignored, stores
				// GETUI_PUSH as the opposite of PushSettings.isGetuiPush, shows a toast and closes
				// the dialog.
				if (pushClickCount >= 10)
				{
					UpnsManager.queryUpns(getActivity(), new ResultCallback<UpnsRequestResult>() {

						@Override
						public void onResult(UpnsRequestResult result) { }
					});
					EncryptedPreference pref = EncryptedPreference.open(activity, "GeneralInfo");
					pref.putBoolean("GETUI_PUSH", !PushSettings.isGetuiPush);
					pref.commitChanges();
					
					SystemUtils.showShortToast((Context) activity, "已切换, 请重启app"); //debug
					if (dialog2 != null)
						dialog2.dismiss();
				}
				
			}
		}), text.indexOf(pushChannelText), text.indexOf(pushChannelText) + pushChannelText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ClickableLinkSpan(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cycles the mode 0, 1, 2, 0: from 2 it becomes 3, and 3 % 3 gives 0.
				++DoorbellWakeupTask.wakeupMode;
				DoorbellWakeupTask.wakeupMode %= 3;
				SystemUtils.showShortToast((Context) activity, "已切换");
				if (dialog2 != null)
					dialog2.dismiss();
			}
		}), text.indexOf(doorbellswichText), text.indexOf(doorbellswichText) + doorbellswichText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		TextView textView = new TextView(getContext());
		textView.setTextColor(Color.BLACK);
		textView.setText(spannable);
		int textPadding = (int) getResources().getDimension(R.dimen.grid_item_margin);
		textView.setPadding(textPadding, textPadding, textPadding, textPadding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.testSize16));
        // Without LinkMovementMethod, the clickable spans would not receive taps inside the
        // TextView.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

		clickCount = 0;
		AlertDialog.Builder dialog;			
		// Below API 11 the builder is created without a theme argument; both branches set the same
		// title, view and OK button.
		if (SystemUtils.getSdkInt() < 11) {
			dialog = new AlertDialog.Builder(getActivity());			      
            dialog.setTitle(getResources().getString(R.string.common_info_title)).setView(textView).setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    		}});        
		}
		else {
			dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            dialog.setTitle(getResources().getString(R.string.common_info_title)).setView(textView).setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    		}});        		
		}
		
		dialog2 = dialog.create();
		// The dialog cannot be cancelled, so it closes only through OK or a span handler calling
		// dismiss.
		dialog2.setCancelable(false);
		dialog2.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public boolean onBackKey(int keyCode, KeyEvent event) {
		// Passes the back key to the hosting activity, cast to FragmentCallback, and consumes it
		// by returning true.
		notifyCallback((FragmentCallback)getActivity(), true);
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.about, null);

		view.findViewById(R.id.setting_ll_tutorial).setOnClickListener(itemClickListener);
		view.findViewById(R.id.setting_ll_about).setOnClickListener(itemClickListener);		
		view.findViewById(R.id.about_ll_version).setOnClickListener(itemClickListener);
		view.findViewById(R.id.about_feedback_policy).setOnClickListener(itemClickListener);
		view.findViewById(R.id.setting_ll_policy).setOnClickListener(itemClickListener);
		// Builds with isSecusBuild hide the privacy-policy row, although its listener is still
		// set, and show a different agreement text below.
		if (AppConfig.isSecusBuild)
			view.findViewById(R.id.setting_ll_policy).setVisibility(View.GONE);
		
		
		latestVersionText = (TextView)view.findViewById(R.id.setting_tv_latest_version);
		latestVersionRow = view.findViewById(R.id.about_latest_version);
		topDivider = view.findViewById(R.id.version_top_line);
		bottomDivider = view.findViewById(R.id.version_bottom_line);
		eulaText = (TextView)view.findViewById(R.id.common_eula_tv);
		eulaText.setText(getString(AppConfig.isSecusBuild ? R.string.register_xr_tip2 : R.string.common_eula)); 
		
		String currentVersion = null;
		try {
			// If this fails, currentVersion stays null and the version label stays unset; the
			// exception is only printed.
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 16384);
			TextView versionText = (TextView)view.findViewById(R.id.setting_tv_version);
			currentVersion = info.versionName;
			versionText.setText(info.versionName);
			// Starts as the installed version; showUpdateEntry overwrites it when a different
			// version is announced.
			latestVersionText.setText(currentVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		EsdCheckCompatibilityRet ret = UpdateManager.getCompatibilityResult();
		// The row is shown only for a non-empty version that differs from the installed one,
		// ignoring case. For example, "2.1.0" against "2.0.5" shows it, and "2.0.5" against
		// "2.0.5" does not. A null currentVersion makes equalsIgnoreCase return false, so any
		// non-empty version shows the row.
		if (ret != null && !TextUtils.isEmpty(ret.getVersion()) && !ret.getVersion().equalsIgnoreCase(currentVersion))
			showUpdateEntry(ret.getVersion(), ret.getUrl(), ret.getUrltype(), ret.getChecksum(), ret.getClientDesc(), false);
		
        IntentFilter filter = new IntentFilter();
        filter.addAction(".ClientAvailable");
        // Registered after the first check, so a later broadcast can still reveal the row;
        // onDestroyView removes it again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clientAvailableReceiver, filter);
		
		view.findViewById(R.id.about_iv_logo).setVisibility(View.GONE);

		// When ads are enabled, the bottom view gets an empty click listener and is disabled.
		if (SystemUtils.isAdEnabled(getActivity())) 
		{
			View bottomView = view.findViewById(R.id.about_ll_bottom_view);
			bottomView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});
			bottomView.setEnabled(false);
		}
		
		// Only international builds show the rate row and its divider, and send its taps to
		// itemClickListener.
		if (AppConfig.isInternationalBuild) {
			view.findViewById(R.id.version_middle_line).setVisibility(View.VISIBLE);
			view.findViewById(R.id.about_rate).setVisibility(View.VISIBLE);
			view.findViewById(R.id.about_rate).setOnClickListener(itemClickListener);
		}
		return view;
	}
}
