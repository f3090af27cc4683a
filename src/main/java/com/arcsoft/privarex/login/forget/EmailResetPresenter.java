package com.arcsoft.privarex.login.forget;

/**
 * The type Email reset presenter.
 */
public class EmailResetPresenter implements ResetContract.ResetPresenter {
	private ResetContract.ResetView view;

	/**
	 * Instantiates a new Email reset presenter.
	 *
	 * @param view the view
	 */
	EmailResetPresenter(ResetContract.ResetView view) {
		// The presenter registers itself with the view through accept, so the view must be able to
		// take a presenter before its own setup finishes.
		this.view = view;
		this.view.accept(this);
	}

	@Override
	public void onNext() {
		view.sendEmailCode();
	}

	@Override
	public void start() {
		view.showEmailMode();
	}
}
