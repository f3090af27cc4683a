/*
 * Presenter for the voice-call path: constructing it registers it with the view through accept,
 * submit moves on to the login password step, and resendCode asks the view to request a code by
 * phone call.
 */
package com.arcsoft.closeli.login.verification;

/**
 * Description     : 语音验证码
 */
public class CallVerificationPresenter implements VerificationContract.VerificationPresenter {
    VerificationContract.VerificationView view;

    CallVerificationPresenter(VerificationContract.VerificationView view) {
        this.view = view;
        this.view.accept(this);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void submit() {
        view.showLoginPassword();
    }

    @Override
    public void resendCode() {
        view.requestCodeByCall();
    }
}
