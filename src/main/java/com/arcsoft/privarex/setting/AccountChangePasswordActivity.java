/*
 * Screen that lets a signed-in user change their password and then forces a fresh login. Three
 * watchers filter each typed character and keep oldPassword, newPassword and confirmPassword
 * current. The update button checks those values and calls the cloud API through either the secure
 * channel or the ESD request. On success, logout() tears down the session and broadcasts
 * ".logoutcompleted", and the receiver registered in onCreate clears the fields and opens the
 * login screen. The finishing flag keeps the several exit paths from calling finish() twice, and
 * destroyed2 stops late network callbacks from touching dialogs.
 */
package com.arcsoft.privarex.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.login.session.CountryManager;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.stats.TimelineAnalytics;
import com.arcsoft.privarex.push2.UpnsManager;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.doorbell.ErrorMessages;
import com.arcsoft.privarex.utils.BaseActivity;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.RegexUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.api.model.ChangePasswordResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.stream.session.channel.SessionConsole;
import com.camera.app.stream.StreamUrls;

import java.util.Properties;

import tosee.tocoding.com.en.R;

public class AccountChangePasswordActivity extends BaseActivity {

	private static final String TAG = "AccountChangePasswordActivity";
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;

	private TextView updateButton;
	/**
	 * Set in onDestroy and checked by the network callbacks, which return without touching dialogs
	 * once it is true.
	 */
	private boolean destroyed2 = false;
	/**
	 * Shared by the back button, the back view, the close broadcast and navigateToLogin so that
	 * finish() runs at most once.
	 */
	private boolean finishing = false;
	private ProgressDialog progressDialog = null;
	private AlertDialog alertDialog;

	/**
	 * Handles both logout broadcasts the same way, but only while all three password fields hold
	 * text. After the first logout broadcast clears them, the second one returns at the empty
	 * check. The ".close.activities" broadcast this activity sends itself then finds finishing
	 * already set and does nothing.
	 */
	BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(".logoutcompleted")) {
				Logger.info(TAG, "receiver P2PLogout broadcast");
				if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword))
					return;
				dismissProgress();
				if (null != alertDialog) {
					alertDialog.dismiss();
					alertDialog = null;
				}
				// Clearing the fields is what makes a later ".logoutcompleted" or
				// ".UpnsLogoutCompleted" a no-op for this activity.
				oldPassword = newPassword = confirmPassword = "";
				navigateToLogin();
			} else if (action.equalsIgnoreCase(".close.activities")) {
				Logger.info(TAG, "receiver close activity broadcast");
				if (!finishing) {
					finishing = true;
					finish();
				}
			} else if (action.equalsIgnoreCase(".UpnsLogoutCompleted")) {
				Logger.info(TAG, "receiver upns Logout broadcast");
				if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword))
					return;
				dismissProgress();
				if (null != alertDialog) {
					alertDialog.dismiss();
					alertDialog = null;
				}
				oldPassword = newPassword = confirmPassword = "";
				navigateToLogin();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation depends on SystemUtils.isAdEnabled: portrait when it is true, sensor
		// landscape otherwise.
		if (SystemUtils.isAdEnabled(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(R.layout.account_change_password);
		initViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction(".logoutcompleted");
		filter.addAction(".UpnsLogoutCompleted");
		filter.addAction(".close.activities");
		// The receiver is registered here and unregistered in onDestroy, so the logout and close
		// actions are heard only while the activity exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the dialog is dismissed and the receiver is removed, so any
		// callback arriving after this point bails out.
		destroyed2=true;
		dismissProgress();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!finishing) {
			finishing = true;
			finish();
		}
	}

	private void initViews() {
		View backButton = findViewById(R.id.chpw_tv_back_logo);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!finishing) {
					finishing = true;
					SystemUtils.hideKeyboard(AccountChangePasswordActivity.this, getWindow().getDecorView());
					finish();
				}
			}
		});
		final EditText oldPasswordView = (EditText) findViewById(R.id.chpwd_dlg_tv_cur_password);
		oldPasswordView.setTypeface(android.graphics.Typeface.DEFAULT);
		oldPasswordView.setTransformationMethod(new PasswordTransformationMethod());
		oldPasswordView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					// Checks the character just before the cursor, which is the one just typed.
					// For example, with "ab" and the cursor at 2, index is 1 and 'b' is tested. A
					// cursor at 0 falls back to index 0.
					int index = oldPasswordView.getSelectionStart() >= 1 ? oldPasswordView.getSelectionStart() - 1 : 0;
					char tempChar = s.charAt(index);
					// A multibyte check on the whole string still deletes only the character at
					// index. Deleting from the Editable re-enters this watcher with the shorter
					// text, which is then checked again and stored if it passes.
					if (RegexUtils.hasMultibyteChars(s.toString())) {
						SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.register_invalid_multi_bytes_et));
						s.delete(index, index + 1);
					} else if (!RegexUtils.isNotSpace(tempChar)) {
						SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.register_invalid_pw_symbol_et));
						s.delete(index, index + 1);
					} else if (RegexUtils.isWideChar(tempChar)) {
						SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.register_invalid_chinese_et));
						s.delete(index, index + 1);
					} else {
						oldPassword = String.format("%s", s);
					}
				} else {
					// An emptied field resets the stored old password, which the update button
					// then reports as missing.
					oldPassword = "";
				}
			}
		});
		final EditText newPasswordView = (EditText) findViewById(R.id.chpwd_dlg_tv_new_password);
		newPasswordView.setTypeface(android.graphics.Typeface.DEFAULT);
		newPasswordView.setTransformationMethod(new PasswordTransformationMethod());
		newPasswordView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					int index = newPasswordView.getSelectionStart() >= 1 ? newPasswordView.getSelectionStart() - 1 : 0;
					char tempChar = s.charAt(index);
					if (RegexUtils.hasMultibyteChars(s.toString())) {
						SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.register_invalid_multi_bytes_et));
						s.delete(index, index + 1);
						return;
					} else if (!RegexUtils.isNotSpace(tempChar)) {
						SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.register_invalid_pw_symbol_et));
						s.delete(index, index + 1);
						return;
					} else if (RegexUtils.isWideChar(tempChar)) {
						SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.register_invalid_chinese_et));
						s.delete(index, index + 1);
						return;
					}
				}
				// Reached for accepted input and for an empty field, so newPassword always mirrors
				// the field's current text.
				newPassword = String.format("%s", s);
			}
		});

		final EditText confirmPasswordView = (EditText) findViewById(R.id.chpwd_dlg_tv_confirm_password);
		confirmPasswordView.setTypeface(android.graphics.Typeface.DEFAULT);
		confirmPasswordView.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Unlike the other two watchers, an emptied confirm field leaves confirmPassword
				// at its last stored value.
				if (s.length() > 0) {
					int index = confirmPasswordView.getSelectionStart() >= 1 ? confirmPasswordView.getSelectionStart() - 1 : 0;
					char tempChar = s.charAt(index);
					if (RegexUtils.hasMultibyteChars(s.toString())) {
						SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.register_invalid_multi_bytes_et));
						s.delete(index, index + 1);
					} else if (!RegexUtils.isNotSpace(tempChar)) {
						SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.register_invalid_pw_symbol_et));
						s.delete(index, index + 1);
					} else if (RegexUtils.isWideChar(tempChar)) {
						SystemUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.register_invalid_chinese_et));
						s.delete(index, index + 1);
					} else {
						confirmPassword = String.format("%s", s);
					}
				}
			}
		});
		updateButton = (TextView) findViewById(R.id.account_update);
		updateButton.setOnClickListener(new ChangeClickListener());
	}

	private class ChangeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The click is reported to statistics before any validation, so it is counted even
			// when the checks reject the input.
			Properties properties = new Properties();
			properties.setProperty("Mine_Account_ChangePassport_Renew", "0");
			MtaStatisticUtils.reportEvent("Mine", properties);
			if (oldPassword == null || oldPassword.length() == 0) {
				SystemUtils.showShortToast(getApplicationContext(), getString(R.string.change_pw_old_pw_empty_et));
				return;
			}

			if (newPassword == null || newPassword.length() == 0) {
				SystemUtils.showShortToast(getApplicationContext(), getString(R.string.change_pw_new_pw_empty_et));
				return;
			}

			// A missing confirmation is reported with the same "not match" message as a mismatch.
			if (confirmPassword == null || confirmPassword.length() == 0) {
				SystemUtils.showShortToast(getApplicationContext(), getString(R.string.change_pw_not_match_et));
				return;
			}

			if (!newPassword.equals(confirmPassword)) {
				SystemUtils.showShortToast(getApplicationContext(), getString(R.string.change_pw_not_match_et));
			} else if (RegexUtils.isValidPassword(newPassword)) {
				changePassword();
				SystemUtils.hideKeyboard(AccountChangePasswordActivity.this, getWindow().getDecorView());
			} else {
				// The failure message is formatted with the minimum and maximum password lengths
				// from RegexUtils.
				final String message = String.format(getString(R.string.register_pw_not_match_reg_ed), RegexUtils.getMinPasswordLength(), RegexUtils.getMaxPasswordLength());
				MessageUtils.showAlert(AccountChangePasswordActivity.this, message);
			}
		}
	}

	/**
	 * The progress dialog shown here is dismissed by whichever result callback runs. On success,
	 * logout() replaces it with a logging-out dialog.
	 */
	private void changePassword() {
		String username = AccountManager.getUsername();
		showProgress(R.string.common_connecting_msg);
		if (AppConfig.useSecureChannel) {
			CloudApiManager.getInstance().changePassword(oldPassword, newPassword, new ResultCallback<ChangePasswordResult>() {

				@Override
				public void onResult(ChangePasswordResult changePasswordResult) {
					if (destroyed2) return;
					dismissProgress();
					// A code of 0 means success. A null result is passed to ErrorMessages as -1,
					// and an empty message falls back to the generic failure text.
					if (changePasswordResult != null && changePasswordResult.getCode() == 0) {
						logout();
					} else {
						String message = ErrorMessages.getErrorMessage(AccountChangePasswordActivity.this, (changePasswordResult != null) ? changePasswordResult.getCode() : -1);
						SystemUtils.showShortToast(AccountChangePasswordActivity.this, TextUtils.isEmpty(message) ? getString(R.string.change_pw_failed_et) : message);
					}
				}
			});
		} else {
			TimelineAnalytics.track(TimelineAnalytics.TimelineEventType.ChangePassword, TimelineAnalytics.TimelineStep.Step1);
			// The ESD request takes the new password before the old one, the reverse of the
			// secure-channel call above.
			CloudApiManager.getInstance().changePasswordWithEsd(username,
					newPassword, oldPassword, StreamUrls.getStoragePath(this),
					CountryManager.getInstance().getSelectedCountryCode(),
					new ResultCallback<EsdRequestResult>() {

						@Override
						public void onResult(final EsdRequestResult esdRequestResult) {
							TimelineAnalytics.track(TimelineAnalytics.TimelineEventType.ChangePassword, TimelineAnalytics.TimelineStep.Step2);
							// The result is posted to the UI thread before the dialog is dismissed
							// and a toast is shown.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (destroyed2) return;
									dismissProgress();
									// Failflag 0 means success. Otherwise the same null-to--1
									// mapping and generic-message fallback apply as in the
									// secure-channel branch.
									if (esdRequestResult != null && esdRequestResult.getFailflag() == 0) {

										logout();

									} else {
										String message = ErrorMessages.getErrorMessage(AccountChangePasswordActivity.this, (esdRequestResult != null) ? esdRequestResult.getFailflag() : -1);
										SystemUtils.showShortToast(AccountChangePasswordActivity.this, TextUtils.isEmpty(message) ? getString(R.string.change_pw_failed_et) : message);
									}
								}
							});
						}
					});
		}
	}

	private void logout() {
		// This dialog stays up until the logout receiver dismisses it, or until onDestroy does.
		showProgress(R.string.account_logging_out);
		// The password is cleared before the account is saved, so the saved account carries no
		// password.
		CloudManager.getInstance().getAccountInfo().setPassword(null);
		AccountManager.saveCurrentAccount();
		if (AccountManager.isLoggedIn()) {
			AccountManager.logout();
		}
		SessionConsole.disconnect();
		Intent broadcast = new Intent(".logoutcompleted");
		// This activity's own receiver handles this broadcast: it dismisses the dialog and
		// navigates to login, because all three fields still hold the submitted passwords.
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

		// Analyze: P2P logout
		TimelineAnalytics.track(TimelineAnalytics.TimelineEventType.P2pLogout, TimelineAnalytics.TimelineStep.Step2);

		UpnsManager.logout();
		DeviceManager.getInstance().clear();
	}

	private void showProgress(int resid) {
		dismissProgress();
		// The dialog is indeterminate and cannot be cancelled by the user. The earlier dismiss
		// ensures only one dialog is ever tracked in progressDialog.
		progressDialog = ProgressDialog.show(this, null, getString(resid), true, false);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void navigateToLogin() {
		Intent intent = new Intent(this, DHLoginActivity.class);
		// The extra tells the login screen it was opened after a password change.
		intent.putExtra(".passwordchanged", true);
		startActivity(intent);
		if (!finishing) {
			finishing = true;
			finish();
		}
		// Sent after this activity has finished itself, so other activities listening for
		// ".close.activities" close as well, leaving the login screen.
		Intent broadcast = new Intent(".close.activities");
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
