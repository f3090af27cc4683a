/*
 * Collects the phone number or e-mail of an account whose password is to be reset and requests a
 * reset code or mail. The ".currentType" argument picks a presenter that registers itself through
 * accept(). start() then shapes the input, and Next calls presenter.onNext(), which routes to
 * sendPhoneCode or sendEmailCode. The phone path asks for a check code and opens
 * VerificationCodeFragment on success. The e-mail path posts a request and opens
 * CheckEmailFragment when failflag is 0. Both paths record a "70013" analytics event at the
 * request and again at the result.
 */
package com.arcsoft.privarex.login.forget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.request.CheckCodeTask;
import com.arcsoft.privarex.doorbell.ErrorMessages;
import com.arcsoft.privarex.account.LoginResultFragment;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPForgetPasswordMessage;
import com.arcsoft.closeli.login.FragmentNavigator;
import com.arcsoft.closeli.login.session.CountryListFragment;
import com.arcsoft.closeli.login.session.CountryManager;
import com.arcsoft.privarex.login.email.CheckEmailFragment;
import com.arcsoft.closeli.login.country.CountryEntry;
import com.arcsoft.closeli.login.verification.CountdownTimer;
import com.arcsoft.closeli.login.verification.VerificationCodeFragment;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.stats.TimelineAnalytics;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.util.StringUtils;
import com.v2.clhttpclient.api.account.ServiceProxyHandler;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.ForgetPasswordResult;
import com.v2.clsdk.core.util.LocaleUtils;
import com.v2.clsdk.elk.ProtoLogManager;

import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * The type Forget password fragment.
 */
public class ForgetPasswordFragment extends LoginResultFragment implements ResetContract.ResetView {
	private View countryArea;
	private TextView countryCodeView;
	private EditText accountInput;
	/**
	 * Read once when the view is built; showPhoneMode and the check-code requests use its numeric
	 * code.
	 */
	private CountryEntry countryCodes;
	private Button nextButton;
	private ImageView clearButton, arrowView;
	private ImageView backView;
	/**
	 * Starts as the ".account" argument; sendPhoneCode overwrites it with the typed text.
	 */
	private String account;
	private int currentType;
	/**
	 * Set by accept(), which the presenter constructor calls; it must be set before start() below
	 * and before any Next click.
	 */
	private ResetContract.ResetPresenter presenter;

	/**
	 * New instance forget password fragment.
	 *
	 * @param bundle the bundle
	 * @return the forget password fragment
	 */
	public static ForgetPasswordFragment newInstance(Bundle bundle) {
		ForgetPasswordFragment fragment = new ForgetPasswordFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		View rootView = view.findViewById(R.id.rcl_root);
		rootView.setPadding(0, DisplayUtils.getStatusBarHeight((Context) getActivity()), 0, 0);

		// Bundle.getInt gives 0 when the key is missing, so an absent type means phone mode.
		currentType = getArguments().getInt(".currentType");
		if (currentType == 0) {
			// The instance is not stored here; its constructor hands itself back through accept().
			new PhoneResetPresenter(this);
		} else if (currentType == 1) {
			new EmailResetPresenter(this);
		} else {
			// Any type other than 0 or 1 fails the screen at creation.
			throw new RuntimeException("ForgetPasswordFragment init:the type is undefined");
		}
		countryCodes = CountryManager.getInstance().getSelectedCountry();

		backView = (ImageView) view.findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
			}
		});
		// Set previous account & clear button
		account = getArguments().getString(".account", "");
		countryCodeView = view.findViewById(R.id.tv_country_code);
		accountInput = view.findViewById(R.id.et_input_account);
		// The text is set before the watcher is added, so the watcher does not fire here. It
		// refers to nextButton and clearButton, which are still null at this point.
		accountInput.setText(account);
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Next is enabled and the clear icon shown only while the field is non-empty;
				// whitespace counts as non-empty here.
				nextButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
				clearButton.setVisibility(TextUtils.isEmpty(editable.toString()) ? View.GONE : View.VISIBLE);
			}
		});
		countryArea = view.findViewById(R.id.cl_country_area);
		arrowView = view.findViewById(R.id.iv_down);
		// With useShortInterval the country drop-down arrow is hidden; showPhoneMode also hides
		// the country area in that case.
		if (AppConfig.useShortInterval) {
			arrowView.setVisibility(View.GONE);
		}
		/**
		 * Next
		 */
		nextButton = view.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the request is skipped and loginCallback.onRegisterNeeded() is
				// called.
				if (!NetworkUtil.isNetworkConnected()) {
					loginCallback.onRegisterNeeded();
					return;
				}
				// isBlank also rejects whitespace-only text, which the watcher still lets enable
				// Next.
				if (StringUtils.isBlank(accountInput.getText().toString())) {
					MessageUtils.showAlert(activity, getString(R.string.login_invalid_name_ed));
					return;
				}
				// Routes to sendPhoneCode or sendEmailCode, depending on which presenter
				// registered.
				presenter.onNext();
			}
		});
		// Set by hand because the initial setText ran before the watcher existed.
		nextButton.setEnabled(!TextUtils.isEmpty(account));
		clearButton = view.findViewById(R.id.iv_clear_account);
		clearButton.setVisibility(TextUtils.isEmpty(account) ? View.GONE : View.VISIBLE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires the watcher, which disables Next and hides this icon.
				accountInput.getText().clear();
			}
		});
		// Runs last because the mode methods use countryCodeView, accountInput and countryArea,
		// which are all bound above.
		presenter.start();
	}

	@Override
	public void showPhoneMode() {
		// For example, code number 44 is shown as "+44".
		countryCodeView.setText(String.format(Locale.getDefault(), "+%d", countryCodes.getCodeNumber()));
		accountInput.setHint(R.string.login_input_phone_hint);
		accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
		// In short-interval builds the country area is hidden and the label is overwritten with a
		// fixed +86.
		if (AppConfig.useShortInterval) {
			countryArea.setVisibility(View.GONE);
			countryCodeView.setText(String.format(Locale.getDefault(), "+%d", 86));
		} else {
			// Otherwise tapping the country area replaces the content frame with the country list.
			countryArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity).getSupportFragmentManager(),
							CountryListFragment.getCurrentEvents(), R.id.contentFrame,
							"TAG_COUNTRY_LIST");
				}
			});
		}
	}

	@Override
	public void showEmailMode() {
		// TYPE_TEXT_VARIATION_EMAIL_ADDRESS is combined with TYPE_CLASS_TEXT, so the class bits are
		// set.
		accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		accountInput.setHint(R.string.login_input_email_hint);
		// E-mail accounts need no country code.
		countryArea.setVisibility(View.GONE);
	}

	@Override
	public void sendPhoneCode() {
		// The method returns early when the fragment is detached, because getString needs an
		// attached fragment.
		if (!isAdded()) {
			return;
		}
		account = accountInput.getText().toString();
		// CountdownTimer throttles per account. While canResend is false, only an alert is shown.
		if (!CountdownTimer.getInstance().canResend(account)) {
			MessageUtils.showAlert(activity, getString(R.string.register_send_check_code_frequently_ed));
		} else {
			if (AppConfig.useShortInterval) {
				SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
				SystemUtils.hideKeyboard(activity, accountInput);
				// The secure-channel path uses forgetPassword and never reaches SendCodeCallback
				// or the phone analytics end event.
				if (AppConfig.useSecureChannel) {
					CloudApiManager.getInstance().forgetPassword(account, new ResultCallback<ForgetPasswordResult>() {
						@Override
						public void onResult(ForgetPasswordResult forgetPasswordResult) {
							SystemUtils.hideProgress();
							if (forgetPasswordResult == null || forgetPasswordResult.getCode() != 0) {
								if (loginCallback != null) {
									if (forgetPasswordResult == null) {
										// A null result is reported as -1; a non-zero result is
										// reported with its own code.
										loginCallback.onLoginError(-1);
									} else {
										loginCallback.onLoginError(forgetPasswordResult.getCode());
									}
								}
								return;
							}
							// The activity is gone after detach, so there is nowhere to navigate.
							if (null == activity) {
								return;
							}
							// Request succeeded, move to input code interface
							Bundle bundle = getArguments();
							// The fragment's own arguments bundle is modified and passed on, so
							// VerificationCodeFragment receives the same bundle.
							bundle.putString(".account", account);
							bundle.putInt(".inputVerificationType", 2);
							FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity).getSupportFragmentManager(),
									VerificationCodeFragment.newInstance(bundle), R.id.contentFrame,
									"TAG_RESET_INPUT_VERIFICATION");
						}
					});
				} else {
					// The result arrives in SendCodeCallback with type 2 and the country's numeric
					// code.
					logPhoneRequest(accountInput.getText().toString());
					AccountManager.requestCheckCode(accountInput.getText().toString(), null,
							2, countryCodes.getCodeNumber(), new SendCodeCallback());
				}
			} else {
				// Check country list
				if (CountryManager.getInstance().isSelectedListed()) {
					// The request is sent only when the selected country is listed; otherwise
					// onAccountInput shows the not-supported warning.
					SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
					SystemUtils.hideKeyboard(activity, accountInput);
					logPhoneRequest(accountInput.getText().toString());
					AccountManager.requestCheckCode(accountInput.getText().toString(), null,
							2, countryCodes.getCodeNumber(), new SendCodeCallback());
				} else {
					loginCallback.onAccountInput(getString(R.string.common_careful),
							getString(R.string.country_not_support));
				}
			}
		}
	}

	@Override
	public void sendEmailCode() {
		if (!isAdded()) {
			return;
		}
		SystemUtils.showProgress(activity, getString(R.string.common_connecting_msg));
		SystemUtils.hideKeyboard(activity, accountInput);

		// The request id is placed on loginRegisterApi before the request is posted.
		logEmailRequest(accountInput.getText().toString());
		TimelineAnalytics.report(TimelineAnalytics.TimelineEventType.ForgetPassword, TimelineAnalytics.TimelineStep.Step1);
		CloudApiManager.getInstance().postEsdRequest(accountInput.getText().toString(), LocaleUtils.getLocale(),
				new ResultCallback<EsdRequestResult>() {
					@Override
					public void onResult(EsdRequestResult esdRequestResult) {
						// Step2 is reported for every result, null included.
						TimelineAnalytics.report(TimelineAnalytics.TimelineEventType.ForgetPassword, TimelineAnalytics.TimelineStep.Step2);
						SystemUtils.hideProgress();
						// A null result is recorded with status -1.
						reportEmailEventEnd(esdRequestResult == null ? -1 : esdRequestResult.getFailflag());
						// Analytics and progress are handled before this check, so they complete
						// even after detach.
						if (null == activity) {
							return;
						}
						// On a null result the progress is hidden and no message is shown.
						if (null != esdRequestResult) {
							if (esdRequestResult.getFailflag() == 0) {
								// The fragment's arguments are handed to CheckEmailFragment
								// unchanged.
								FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity).getSupportFragmentManager(),
										CheckEmailFragment
												.newInstance(getArguments()),
										R.id.contentFrame, "TAG_CHECK_EMAIL");
							} else {
								// failflag is mapped to a message, with the generic reset-failed
								// text as the fallback.
								String errorMsg = ErrorMessages.getErrorMessage(activity,
										esdRequestResult.getFailflag(), R.string.forget_toast_reset_pw_failed_et);
								MessageUtils.showAlert(activity, errorMsg);
							}
						}
					}
				});
	}

	/**
	 * Fills the start fields of the "70013" event with type 1. The static requestId is generated
	 * only while it is empty, so later e-mail requests reuse it.
	 */
	private void logEmailRequest(String account) {
		CLGPForgetPasswordMessage event = CLGPManager.getInstance().getEventMsg(
				"70013", CLGPForgetPasswordMessage.class);
		event.setClackTime(System.currentTimeMillis());
		event.setRequestID(CLGPManager.REQUEST_ID);
		event.setType(1);
		event.setAccount(account);
		if (TextUtils.isEmpty(CLGPForgetPasswordMessage.requestId)) {
			CLGPForgetPasswordMessage.requestId = ProtoLogManager.generateRequestId();
		}
		ServiceProxyHandler.loginRegisterApi.setRequestId(CLGPForgetPasswordMessage.requestId);
	}

	/**
	 * Sends the event under the static requestId, then blanks the id on loginRegisterApi; the
	 * static requestId itself is kept.
	 */
	private void reportEmailEventEnd(int resultCode) {
		CLGPForgetPasswordMessage event = CLGPManager.getInstance().getEventMsg(
				"70013", CLGPForgetPasswordMessage.class);
		event.setEndTime(System.currentTimeMillis());
		event.setStatusCode(resultCode);
		CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(),
				"70013", event, CLGPForgetPasswordMessage.requestId);
		ServiceProxyHandler.loginRegisterApi.setRequestId("");
	}

	/**
	 * Same as the e-mail version but with type 2. The second setRequestID call replaces the first,
	 * and the static requestId is left untouched.
	 */
	private void logPhoneRequest(String account) {
		CLGPForgetPasswordMessage event = CLGPManager.getInstance().getEventMsg(
				"70013", CLGPForgetPasswordMessage.class);
		event.setClackTime(System.currentTimeMillis());
		event.setRequestID(CLGPManager.REQUEST_ID);
		event.setType(2);
		event.setAccount(account);
		event.setRequestID(ProtoLogManager.generateRequestId());
	}

	/**
	 * Sends under whatever the static requestId holds and, unlike reportEmailEventEnd, leaves
	 * loginRegisterApi's id as it is.
	 */
	private void reportEventEnd(int resultCode) {
		CLGPForgetPasswordMessage event = CLGPManager.getInstance().getEventMsg(
				"70013", CLGPForgetPasswordMessage.class);
		event.setEndTime(System.currentTimeMillis());
		event.setStatusCode(resultCode);
		CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(),
				"70013", event, CLGPForgetPasswordMessage.requestId);
	}

	@Override
	public void accept(ResetContract.ResetPresenter Presenter) {
		// Called from the presenter constructors during bindViews.
		this.presenter = Presenter;
	}

	private class SendCodeCallback implements CheckCodeTask.CheckCodeCallback {

		@Override
		public void onCodeResult(int resultCode, String country, String countryCode) {
			// The end event is reported before progress is hidden, for every result code.
			reportEventEnd(resultCode);
			SystemUtils.hideProgress();
			if (resultCode == 0 && activity != null) {
				// Send check code success, move to input code interface
				Bundle bundle = getArguments();
				// The current input text is used, not the account field.
				bundle.putString(".account", accountInput.getText().toString());
				bundle.putInt(".inputVerificationType", 2);
				FragmentNavigator.replaceWithSlideAnim(((FragmentActivity) activity).getSupportFragmentManager(),
						VerificationCodeFragment.newInstance(bundle), R.id.contentFrame,
						"TAG_RESET_INPUT_VERIFICATION");
			} else if (loginCallback != null) {
				// Any non-zero code, or success after detach while loginCallback is set, goes to
				// onLoginError.
				loginCallback.onLoginError(resultCode);
			}
		}
	}
}
