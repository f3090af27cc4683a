/*
 * Turns a numeric server or connection status into a localized message from the app's string
 * resources. Codes without a mapping fall back to the resource given as defaultId, or to an empty
 * string when defaultId is 0.
 */
package com.arcsoft.privarex.doorbell;

import android.content.Context;

import com.arcsoft.privarex.utils.RegexUtils;

import tosee.tocoding.com.en.R;

public class ErrorMessages {
    public static String getErrorMessage(Context context, int statusCode) {
        // A default id of 0 means unmapped codes give an empty string.
        return getErrorMessage(context, statusCode, 0);
    }
    public static String getErrorMessage(Context context, int statusCode, int defaultId) {
        String errorMsg = "";
        switch (statusCode) {
            case 6:
            case 4:
                errorMsg = context.getString(R.string.login_connect_server_failed_et);
                break;
            case 5:
                errorMsg = context.getString(R.string.login_connect_server_timeout_et);
                break;
            case 10001:
                errorMsg = context.getString(R.string.login_server_busy_et);
                break;
            case 11011:
            case 10011:
                errorMsg = context.getString(R.string.register_invalid_email_ed);
                break;
            case 11228:
                errorMsg = context.getString(R.string.forget_password_reset_pw_et);
                break;
            case 11205:
                errorMsg = context.getString(R.string.login_user_not_exist_ed);
                break;
            case 11222:
                errorMsg = context.getString(R.string.login_password_incorrect_et);
                break;
            case 11223:
            case 11224:
                // The message is formatted with the current minimum and maximum password lengths,
                // so both length codes share one text.
                errorMsg = context.getString(R.string.register_wrong_pw_length_ed,RegexUtils.getMinPasswordLength(),RegexUtils.getMaxPasswordLength());
                break;
            default:
                // Any other code, negatives included, ends up here.
                if (defaultId != 0 ) errorMsg = context.getString(defaultId);
                break;
        }
        return errorMsg;
    }
}
