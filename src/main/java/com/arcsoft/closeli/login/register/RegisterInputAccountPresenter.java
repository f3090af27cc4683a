/*
 * Picks the view's mode on start: onLoginSuccess when AppConfig.useShortInterval is set, otherwise
 * onLoginCancelled. The constructor hands itself to the view through accept.
 */
package com.arcsoft.closeli.login.register;

import com.arcsoft.privarex.AppConfig;

public class RegisterInputAccountPresenter implements RegisterContract.Presenter {

    private RegisterContract.View2 view;

    RegisterInputAccountPresenter(RegisterContract.View2 view) {
        this.view = view;
        view.accept(this);
    }

    @Override
    public void start() {
        if (AppConfig.useShortInterval) {
            view.onLoginSuccess();
        } else {
            view.onLoginCancelled();
        }
    }
}
