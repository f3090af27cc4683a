/*
 * Pairs the registration presenter with a view that gets LoginListener callbacks typed to that
 * presenter.
 */
package com.arcsoft.closeli.login.register;

import com.arcsoft.closeli.BasePresenter;
import com.arcsoft.closeli.login.LoginListener;

public interface RegisterContract {

    interface Presenter extends BasePresenter {
    }

    interface View2 extends LoginListener<Presenter> {
    }
}
