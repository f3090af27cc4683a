/*
 * Gives the user's selected country code, as a suffix string or as a number. Both methods apply
 * the same test: AppConfig.enableBackground must be on and the account must be non-empty without
 * "@". A selected code of 86 counts as no code, so the suffix is "" and the number is 0.
 */
package com.arcsoft.privarex.adddevice.stats;

import android.text.TextUtils;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.closeli.login.session.CountryManager;
import com.v2.clhttpclient.CloudManager;

/**
 * 获取国家码
 */

public class CountryCodeHelper
{
    public static String getCountryCodeSuffix()
    {
        if (AppConfig.enableBackground
                && !TextUtils.isEmpty(CloudManager.getInstance().getAccount())
                && !CloudManager.getInstance()
                .getAccount()
                .contains("@"))
        {
            int code = CountryManager.getInstance().getSelectedCountryCode();
            if (86 != code)
            {
                // Zero-padded to six digits; for example code 1 gives "_CD_000001" and code 852
                // gives "_CD_000852".
                return String.format("_CD_%06d", code);
            }
        }
        return "";
    }

    public static int getCountryCode()
    {
        if (AppConfig.enableBackground
                && !TextUtils.isEmpty(CloudManager.getInstance().getAccount())
                && !CloudManager.getInstance()
                .getAccount()
                .contains("@"))
        {
            int code = CountryManager.getInstance().getSelectedCountryCode();

            if (86 != code)
            {
                return code;
            }
        }
        return 0;
    }
}
