package com.arcsoft.privarex.login.forget;

import com.arcsoft.closeli.BasePresenter;
import com.arcsoft.privarex.ValueConsumer;

/**
 * The interface Reset contract.
 */
public interface ResetContract {
	/**
	 * The interface Reset presenter.
	 */
	interface ResetPresenter extends BasePresenter {

		/**
		 * Called when the next button is pressed.
		 */
		void onNext();
	}

	/**
	 * The interface Reset view.
	 */
	interface ResetView extends ValueConsumer<ResetPresenter> {
		/**
		 * Show email mode interface
		 */
		void showEmailMode();

		/**
		 * Send email code.
		 */
		void sendEmailCode();

		/**
		 * Show phone mode interface
		 */
		void showPhoneMode();

		/**
		 * Send phone check code.
		 */
		void sendPhoneCode();
	}
}
