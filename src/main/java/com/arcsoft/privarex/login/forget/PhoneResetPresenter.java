package com.arcsoft.privarex.login.forget;

/**
 * The type Phone reset presenter.
 */
public class PhoneResetPresenter implements ResetContract.ResetPresenter {
	private ResetContract.ResetView view;

	/**
	 * Instantiates a new Phone reset presenter.
	 *
	 * @param view the view
	 */
	PhoneResetPresenter(ResetContract.ResetView view) {
		// The presenter registers itself with the view, which keeps it as the single presenter it
		// delegates to.
		this.view = view;
		this.view.accept(this);
	}

	@Override
	public void onNext() {
		view.sendPhoneCode();
	}

	@Override
	public void start() {
		view.showPhoneMode();
	}
}
