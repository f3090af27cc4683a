/*
 * Contract between the verification-code screen and its presenters: the view accepts a presenter
 * through ValueConsumer and exposes two navigation steps and two ways of requesting a code, and
 * each presenter maps submit and resendCode onto one of each.
 */
package com.arcsoft.closeli.login.verification;

import com.arcsoft.closeli.BasePresenter;
import com.arcsoft.privarex.ValueConsumer;

/**
 * Description     :验证码输入页面的Contract
 */
public interface VerificationContract {
    interface VerificationView extends ValueConsumer<VerificationPresenter> {
        /**
         * 终端用户选择下一步（设置密码）
         */
        void getCurrentEvents();

        /**
         * 终端用户选择下一步（设置密码）
         */
        void showLoginPassword();

        /**
         * 终端用户点击“重新获取”，以短信方式请求验证码
         */
        void requestCodeBySms();

        /**
         * 终端用户点击“重新获取”，以电话方式请求验证码
         */
        void requestCodeByCall();
    }

    interface VerificationPresenter extends BasePresenter {
        void submit();

        /**
         * 重新发送验证码
         */
        void resendCode();
    }
}
