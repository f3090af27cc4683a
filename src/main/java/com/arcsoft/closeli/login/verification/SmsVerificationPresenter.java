/*
 * Presenter for the SMS path: constructing it registers it with the view through accept, submit
 * calls the view's getCurrentEvents step, and resendCode asks the view to request a code by SMS.
 */
package com.arcsoft.closeli.login.verification;

/**
 * Description     : 短信验证码
 */
public class SmsVerificationPresenter implements VerificationContract.VerificationPresenter {
    VerificationContract.VerificationView view;

    SmsVerificationPresenter(VerificationContract.VerificationView view) {
        this.view = view;
        this.view.accept(this);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void submit() {
        view.getCurrentEvents();
    }

    @Override
    public void resendCode() {
        view.requestCodeBySms();
    }
}
