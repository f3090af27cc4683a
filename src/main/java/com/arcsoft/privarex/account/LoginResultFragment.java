/*
 * Turns the integer result codes of account requests (login, sign-up, password change, captcha
 * checks and activation mail) into what the user sees. A successful login saves the account and
 * opens NewMainActivity; every other code is mapped to a title and message resource and shown in a
 * modal dialog, usually through showError, which adds the code to the text. All dialogs go through
 * the single dialog4 slot, so opening one first dismisses whatever is already shown. Strings are
 * read through getStringIfAdded so a callback that arrives after the fragment is detached gets
 * empty text instead of failing.
 */
package com.arcsoft.privarex.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.login.AccountLoginCallback;
import com.arcsoft.closeli.login.FragmentNavigator;
import com.arcsoft.privarex.login.email.ConfirmEmailFragment;
import com.arcsoft.privarex.request.AccountManager;
import com.arcsoft.privarex.request.SendActivateMailTask;
import com.arcsoft.privarex.splash.SplashAdsPresenter;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.RegexUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.v2.clhttpclient.api.model.AccountInfo;

import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * 处理登录、注册、修改密码等账号请求结果
 */
public class LoginResultFragment extends BaseFragment implements AccountLoginCallback {
    /**
     * Set to this fragment in onCreate and null before then; it exposes the fragment as its own
     * AccountLoginCallback.
     */
    public AccountLoginCallback loginCallback;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginCallback = this;
    }

    @Override
    public void onLoginResult(int result, final AccountInfo info) {
        // Returns before hiding the progress indicator when there is no live activity, since every
        // branch below either starts an activity or shows a dialog on it.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Progress is hidden once for every result that gets past the guard, success or failure.
        SystemUtils.hideProgress();

        // On success the account is saved before the main screen starts and the splash ads are
        // dismissed. The fragment's own arguments are forwarded with .IS_FROM_SPLASH forced to
        // false, and the hosting activity is then finished, so back does not return to it.
        if (result == 0) {
            saveAccount(info);
            SplashAdsPresenter.getInstance().dismiss();
            Intent intent = new Intent();
            Bundle bundle = getArguments();
            if (bundle != null) {
                // When getArguments returns null, NewMainActivity is started with no extras.
                bundle.putBoolean(".IS_FROM_SPLASH", false);
                intent.putExtras(bundle);
            }
            intent.setClass(activity, NewMainActivity.class);
            startActivity(intent);
            activity.finish();
        } else if (result == 10005) {
            showError(getStringIfAdded(R.string.login_failed_ed),
                    getStringIfAdded(R.string.change_pw_pw_incorrect_ed), result);
        } else if (result == 11008
                || result == 11009
                || result == 11010
                || result == 11003
                || result == 11011
                || result == 210 || result == 205) {
            showError(getStringIfAdded(R.string.login_failed_ed),
                    getStringIfAdded(R.string.change_pw_pw_incorrect_ed), result);
        } else if (result == 11205 || (result == 11604 && AppConfig.enableBackground)) {
            // Branch order matters for 11604. With AppConfig.enableBackground true it matches here
            // and gets the login_failed_ed title. With it false it falls through to the later
            // 11604 branch, which shows the same message under common_info_title.
            showError(getStringIfAdded(R.string.login_failed_ed),
                    getStringIfAdded(R.string.login_user_not_exist_ed), result);
        } else if (result == 10007) {
            showError(getStringIfAdded(R.string.common_uh_oh),
                    getStringIfAdded(R.string.login_user_unavailable_ed), result);
        } else if (result == 10011) {//需要验证邮箱 弹框提示
            // Instead of an error, offers to resend the activation mail for the account in info.
            showActivationDialog(info);
        } else if (result == 10002) {
            showError(getStringIfAdded(R.string.common_uh_oh),
                    getStringIfAdded(R.string.login_username_blank_ed), result);
        } else if (result == 10004) {
            showError(getStringIfAdded(R.string.common_uh_oh),
                    getStringIfAdded(R.string.login_invalid_name_ed), result);
        }  else if (result == 10010) {
            showError(getStringIfAdded(R.string.common_uh_oh),
                    getStringIfAdded(R.string.login_invalid_name_ed), result);
        } else if (result == 11004) {
            showError(getStringIfAdded(R.string.common_uh_oh),
                    getStringIfAdded(R.string.login_blank_email_ed), result);
        } else if (result == 11014) {
            showError(getStringIfAdded(R.string.common_uh_oh),
                    getStringIfAdded(R.string.login_invalid_name_ed), result);
        } else if (result == 6) {
            showError(getStringIfAdded(R.string.login_domain_error_ed),
                    getStringIfAdded(R.string.login_domain_error_content_ed), result);
        } else if (result == 11604) {//当前账号不存在，弹框提示
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.login_user_not_exist_ed), result);
        } else if (result == 10012) {
            showError(getStringIfAdded(R.string.common_uh_oh),
                    getStringIfAdded(R.string.login_too_many_times_ed), result);
        } else {
            // Any code not listed above falls back to login_default_ed; the number itself still
            // appears in the dialog through showError.
            showError(getStringIfAdded(R.string.login_failed_ed),
                    getStringIfAdded(R.string.login_default_ed), result);
        }
    }

    @Override
    public void onLoginError(final int reason) {
        // Handles captcha sending and checking failures. Unlike onLoginResult, this method neither
        // hides progress nor checks the activity itself, and relies on showDialog's liveness
        // check.
        if (reason == 11600) {//随机码匹配验证失败
            showError(getStringIfAdded(R.string.common_hmm),
                    getStringIfAdded(R.string.login_captcha_incorrect_ed), reason);
        } else if (reason == 11602) {
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.login_captcha_overdue_ed), reason);
        } else if (reason == 11603
                || reason == 11307) {
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.register_mobile_already_exist_ed), reason);
        } else if (reason == 11604) {//当前账号不存在
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.login_user_not_exist_ed), reason);
        } else if (reason == 11605) {//随机码获取失败
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.register_send_check_code_failed_ed), reason);
        } else if (reason == 11606) {//发送验证码过于频繁
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.register_send_check_code_frequently_ed), reason);
        } else if (reason == 11609 ||
                reason == 11608) {
            showError(getStringIfAdded(R.string.common_careful),
                    getStringIfAdded(R.string.setting_share_wrong_number_content_ed), reason);
        } else if(reason == 100001){
            // 100001 reuses the wrong-number message of 11608 and 11609, but under the
            // sign-up-failed title.
            showError(getStringIfAdded(R.string.login_sign_up_failed_title_ed),
                    getStringIfAdded(R.string.setting_share_wrong_number_content_ed), reason);
        } else {
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.login_send_captcha_failed_ed), reason);
        }
    }

    @Override
    public void onAccountResult(int result, AccountInfo info) {
        // Every sign-up result, 0 included, ends in a dialog; codes not listed get
        // register_create_account_failed_ed.
        if (result == 11013) {
            showError(getStringIfAdded(R.string.login_sign_up_failed_title_ed),
                    getStringIfAdded(R.string.register_email_existed_ed), result);
        } else if (result == 11011 || result == 205 || result == 206) {
            showError(getStringIfAdded(R.string.login_sign_up_failed_title_ed),
                    getStringIfAdded(R.string.register_invalid_email_ed), result);
        } else if (result == 10005 ||
                result == 10009 ||
                result == 1201 ||
                result == 11010 ||
                result == 11003 ||
                result == 211) {
            showError(getStringIfAdded(R.string.login_sign_up_failed_title_ed),
                    getStringIfAdded(R.string.register_invalid_pw_ed), result);
        } else if (result == 11009 ||
                result == 11008 ||
                result == 210) {
            // The length message takes two format arguments, the current minimum and maximum from
            // RegexUtils in that order. For example, if they return 6 and 20, those two numbers
            // are filled in as the first and second arguments.
            showError(getStringIfAdded(R.string.login_sign_up_failed_title_ed),
                    getFormattedString(R.string.register_wrong_pw_length_ed,
                            RegexUtils.getMinPasswordLength(), RegexUtils.getMaxPasswordLength()), result);
        } else if (result == 11600) {
            showError(getStringIfAdded(R.string.common_hmm),
                    getStringIfAdded(R.string.login_captcha_incorrect_ed), result);
        } else if (result == 11602) {
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.login_captcha_overdue_ed), result);
        } else if (result == 11603) {
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.register_mobile_already_exist_ed), result);
        } else {
            showError(getStringIfAdded(R.string.login_sign_up_failed_title_ed),
                    getStringIfAdded(R.string.register_create_account_failed_ed), result);
        }
    }

    @Override
    public void onStatusChanged(int result) {
        // After a successful password change, the toast is shown and the back stack is popped down
        // to the entry named TAG_LOGIN. Flag 0 keeps that entry itself on the stack, so only the
        // entries above it are removed.
        if (result == 0) {
            SystemUtils.showShortToast(activity, R.string.change_pw_success);
            if (activity != null && activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager().popBackStack("TAG_LOGIN", 0);
            }
        } else if (result == 11600) {
            showError(getStringIfAdded(R.string.common_hmm),
                    getStringIfAdded(R.string.login_captcha_incorrect_ed), result);
        } else if (result == 11602) {
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.login_captcha_overdue_ed), result);
        } else if (result == 11604) {//当前账号不存在
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.login_user_not_exist_ed), result);
        } else if (result == 11605) {//随机码获取失败
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.register_send_check_code_failed_ed), result);
        } else if (result == 11606) {//发送验证码过于频繁
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.register_send_check_code_frequently_ed), result);
        } else {
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.change_pw_failed_et), result);
        }
    }

    @Override
    public void onRequestFailed(int result) {
        // Result of a resend-activation-mail request: 11226 gets the already-activated message,
        // and anything else gets the resend-failed message.
        if (result == 11226) {
            showError(getStringIfAdded(R.string.common_info_title),
                    getStringIfAdded(R.string.login_user_activated_ed), result);
        } else {
            showError(getStringIfAdded(R.string.login_sign_up_failed_title_ed),
                    getStringIfAdded(R.string.register_resend_email_failed_ed), result);
        }
    }

    @Override
    public void onAccountInput(String title, String message) {
        // Shows caller-built text as it is, without an error code.
        showDialog(title, message);
    }

    @Override
    public void onRegisterNeeded() {
        // The no-connection message is a format string whose single argument is the app channel,
        // formatted with the device's default locale.
        showDialog(getStringIfAdded(R.string.common_cant_connect), String.format(Locale.getDefault(),
                getStringIfAdded(R.string.common_wifi_3g_invalid), SystemUtils.getAppChannel(activity)));
    }

    public void showError(String title, String message, int code) {
        // The code is not simply appended. The message, a carriage return and the
        // login_error_code_ed text are joined first, and the whole string is used as the format.
        // The code therefore lands wherever that combined text holds a format specifier. When the
        // fragment is detached, both parts are empty and only the carriage return remains.
        showDialog(title, String.format(message + "\r" + getStringIfAdded(R.string.login_error_code_ed), code));
    }

    public void showDialog(String title, String message) {
        // Does nothing when there is no live activity, so callbacks that arrive after the screen
        // has closed show nothing.
        if (activity != null && !activity.isFinishing()) {
            // Only one dialog is kept: the previous one is dismissed and replaced, so a burst of
            // errors leaves just the latest on screen.
            if (dialog4 != null) {
                dialog4.dismiss();
                dialog4 = null;
            }

            dialog4 = MessageUtils.builder(activity).setTitle5(title).setMessage(message).setPositiveButton(getStringIfAdded(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cleared so the next showDialog does not try to dismiss a dialog that is
                    // already closed.
                    dialog4 = null;
                }
            }).create();
            // Not cancelable, so the OK button is the only way to close it, and that button always
            // clears dialog4.
            dialog4.setCancelable(false);
            dialog4.show();
        }
    }

    /**
     * The dialog currently on screen, or null; shared by showDialog and showActivationDialog, and
     * each of their button handlers resets it to null.
     */
    protected Dialog dialog4;

    /**
     * Asks whether to resend the activation mail for info's account. Continuing sends the mail
     * and, on success, opens ConfirmEmailFragment with the account and password in its arguments.
     * Like showDialog, it replaces any dialog already held in dialog4.
     */
    private void showActivationDialog(final AccountInfo info) {

        if (activity != null && !activity.isFinishing()) {
            if (dialog4 != null) {
                dialog4.dismiss();
                dialog4 = null;
            }

            dialog4 = MessageUtils.builder(activity)
                    .setTitle3(R.string.login_failed_ed)
                    .setMessage(R.string.confirm_email_user_not_activate_ed)
                    .setPositiveButton(R.string.common_btn_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SystemUtils.showShortToast(activity, getStringIfAdded(R.string.register_sending_email));
                            // The mail is sent asynchronously. The callback runs later and casts
                            // the fragment's activity as it is at that moment, not as it was when
                            // the button was tapped.
                            AccountManager.sendActivateMail(info.getAccount(), new SendActivateMailTask.ActivateMailCallback() {
                                @Override
                                public void onResult(int resultCode) {
                                    SystemUtils.hideProgress();
                                    if (resultCode == 0
                                            && activity instanceof FragmentActivity) {
                                        Fragment fragment = null;
                                        FragmentActivity activity = (FragmentActivity) LoginResultFragment.this.activity;
                                        FragmentManager fm = activity.getSupportFragmentManager();
                                        int count = fm.getBackStackEntryCount();
                                        // The top back stack entry's name is used as a fragment
                                        // tag to find what is showing. With an empty stack,
                                        // fragment stays null, so the confirm screen is opened.
                                        if (count > 0) {
                                            fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
                                        }

                                        // Navigation is skipped when ConfirmEmailFragment is
                                        // already on top, so a resend from that screen does not
                                        // open it a second time.
                                        if (!(fragment instanceof ConfirmEmailFragment)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(".account", info.getAccount());
                                            bundle.putString(".password", info.getPassword());
                                            FragmentNavigator.replaceWithSlideAnim(activity.getSupportFragmentManager(),
                                                    ConfirmEmailFragment.newInstance(bundle), R.id.contentFrame, "TAG_REGISTER_CONFIRM_EMAIL");
                                        }
                                    } else if (resultCode == 11226) {
                                        showDialog(getStringIfAdded(R.string.common_info_title),
                                                getStringIfAdded(R.string.login_user_activated_ed));
                                    } else {
                                        showDialog(getStringIfAdded(R.string.login_sign_up_failed_title_ed),
                                                getStringIfAdded(R.string.register_send_email_failed_ed));
                                    }
                                }
                            });

                            // Cleared right after the request starts, so dialog4 is already free
                            // when the callback later calls showDialog.
                            dialog4 = null;
                        }
                    })
                    .setNegativeButton(R.string.common_btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog4 = null;
                        }
                    })
                    .create();
            dialog4.show();
        }
    }

    private void saveAccount(AccountInfo info) {
        // Skipped when the activity is gone or finishing, in which case nothing is stored.
        if (activity != null && !activity.isFinishing()) {
            AccountManager.saveAccount(activity, info);
        }
    }

    // 未附加到 Activity 时返回空串
    private String getStringIfAdded(int resId) {
        // The isAdded check matters because getString on a detached fragment throws
        // IllegalStateException; empty text lets late callbacks still run.
        return isAdded() ? getString(resId) : "";
    }

    private String getFormattedString(int id, int min, int max) {
        // Uses the same guard as getStringIfAdded, with min and max passed as the two format
        // arguments of the resource.
        return isAdded() ? getString(id, min, max) : "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides any progress indicator when the view is destroyed, so a spinner started for a
        // request does not stay up after this screen's view is gone.
        SystemUtils.hideProgress();
    }
}
