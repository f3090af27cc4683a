/*
 * Shows the screen for a registration e-mail awaiting confirmation. The receive button logs in
 * with the stored account and password and forwards the result to loginCallback. The resend button
 * asks for a new activation mail. A countdown throttles resending: messages with what == 1 on
 * timerHandler fire once per second and decrement a static counter until it reaches countdownEnd,
 * then the resend button is re-enabled. A tick is queued each time the view is built, so resending
 * starts out disabled.
 */
package com.arcsoft.privarex.login.email;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.request.LoginCallback;
import com.arcsoft.privarex.request.SendActivateMailTask;
import com.arcsoft.privarex.account.LoginResultFragment;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.WeakHandler;
import com.v2.clhttpclient.api.model.AccountInfo;

import tosee.tocoding.com.en.R;

/**
 * The {@link ConfirmEmailFragment} asks the user to confirm the registration e-mail and allows resending it.
 */
public class ConfirmEmailFragment extends LoginResultFragment {
	/**
	 * Static, so the count is shared by every instance and outlives a single fragment. The timer's
	 * end, a successful login and the back icon reset it to 90; any other exit leaves it where it
	 * stopped.
	 */
	private static int countdown = 90;
	/**
	 * Never assigned in this class, so it keeps the int default 0 and the countdown ends when
	 * countdown reaches 0.
	 */
	private static int countdownEnd;

	private String account;
	private String password;
	private Button receiveButton, resendButton;
	private ImageView backView;

	private Handler.Callback timerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A tick arriving after the fragment is detached is dropped and not rescheduled, which
			// ends the loop without touching the count.
			if (msg.what == 1 && isAdded()) {
				// Pre-decrement, so a fresh start shows 89 first; 90 ticks later the value reaches
				// 0 and the label changes to the send-again text.
				resendButton.setText(String.format(getString(R.string.ios_resend_after), --countdown));
				// Reaching the end clears any queued tick and restores 90 for the next run.
				if (countdown == countdownEnd) {
					countdown = 90;
					timerHandler.removeCallbacksAndMessages(null);
					resendButton.setEnabled(true);
					resendButton.setText(R.string.ios_send_again);
				} else {
					// Each tick queues only the next one, so one chain runs per
					// sendEmptyMessage(1).
					timerHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}
			return false;
		}
	};

	private WeakHandler timerHandler = new WeakHandler(timerCallback);

	/**
	 * New instance confirm email fragment.
	 *
	 * @param bundle the bundle
	 * @return the confirm email fragment
	 */
	public static ConfirmEmailFragment newInstance(Bundle bundle) {
		ConfirmEmailFragment fragment = new ConfirmEmailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_confirm_email, container, false);
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		View rootView = view.findViewById(R.id.rcl_root);
		rootView.setPadding(0, DisplayUtils.getStatusBarHeight((Context) getActivity()), 0, 0);

		// Missing arguments become empty strings, which are then used for login.
		account = getArguments().getString(".account", "");
		password = getArguments().getString(".password", "");

		receiveButton = view.findViewById(R.id.btn_receive_email);
		receiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the request is skipped and loginCallback.onRegisterNeeded() is
				// called instead.
				if (!NetworkUtil.isNetworkConnected()) {
					loginCallback.onRegisterNeeded();
					return;
				}
				if (isAdded()) {
					SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
				}
				AccountManager.login(account, password, null, new LoginCallback() {
					@Override
					public void onLoginResult(int resultCode, AccountInfo info) {
						SystemUtils.hideProgress();
						if (loginCallback != null) {
							// For this result code only, the typed credentials are copied into the
							// returned AccountInfo before it is forwarded.
							if (resultCode == 10011) {
								info.setAccount(account);
								info.setPassword(password);
							}
							// Success stops the timer and restores 90, so a later screen starts a
							// full countdown.
							if (resultCode == 0) {
								timerHandler.removeCallbacksAndMessages(null);
								countdown = 90;
							}
							// Every result, zero or not, is forwarded, but only while
							// loginCallback is set.
							loginCallback.onLoginResult(resultCode, info);
						}
					}
				});
			}
		});

		resendButton = view.findViewById(R.id.btn_resend_email);
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkConnected()) {
					loginCallback.onRegisterNeeded();
					return;
				}
				if (isAdded()) {
					SystemUtils.showProgress(activity, getString(R.string.register_resend_email));
				}
				AccountManager.sendActivateMail(getArguments().getString(".account"),
						new SendActivateMailTask.ActivateMailCallback() {
							@Override
							public void onResult(int resultCode) {
								SystemUtils.hideProgress();
								if (resultCode == 0) {
									if (isAdded()) {
										MessageUtils.showToast(activity, getString(R.string.resend_email_success),
												Toast.LENGTH_SHORT);
									}
									// The button is disabled and an immediate tick restarts the
									// countdown from the current static value.
									resendButton.setEnabled(false);
									timerHandler.sendEmptyMessage(1);
								} else if (loginCallback != null) {
									// Failures go to onRequestFailed with the server code; nothing
									// is reset.
									loginCallback.onRequestFailed(resultCode);
								}
							}
						});
			}
		});

		backView = view.findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is stopped and reset before popping, so no tick outlives the screen.
				countdown = 90;
				timerHandler.removeCallbacksAndMessages(null);
				((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
			}
		});
		// The first tick fires at once, so the label shows 89 immediately.
		timerHandler.sendEmptyMessage(1);
		resendButton.setEnabled(false);
	}
}
