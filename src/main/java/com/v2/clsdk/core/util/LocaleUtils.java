/*
 * Maps the default Locale onto one of a fixed set of supported locale codes, falling back to
 * "en_US". When a prefix is asked for, the same code is returned from one of two parallel tables,
 * chosen by useZeroPrefix.
 */
package com.v2.clsdk.core.util;

import java.util.Locale;

import com.v2.clsdk.core.ClSdkLog;

/**
 * 当前地区 工具类
 */
public class LocaleUtils {
    private static boolean useZeroPrefix = true;
    /**
     * The three arrays must stay in the same order, because a match index found in localeNames is
     * used to read the prefixed tables.
     */
    private static final String[] localeNames = new String[]{"en_US", "zh_CN", "zh_TW", "de_DE", "it_IT", "ja_JP", "fr_FR", "es_ES", "tr_TR", "ko_KR", "zh_HK", "iw_IL", "pt_PT", "ru_RU", "vi_VN", "he_IL", "th_TH"};
    private static final String[] zeroPrefixedLocaleNames = new String[]{"0en_US", "0zh_CN", "0zh_TW", "0de_DE", "0it_IT", "0ja_JP", "0fr_FR", "0es_ES", "0tr_TR", "0ko_KR", "0zh_HK", "0iw_IL", "0pt_PT", "0ru_RU", "0vi_VN", "0he_IL", "0th_TH"};
    private static final String[] onePrefixedLocaleNames = new String[]{"1en_US", "1zh_CN", "1zh_TW", "1de_DE", "1it_IT", "1ja_JP", "1fr_FR", "1es_ES", "1tr_TR", "1ko_KR", "1zh_HK", "1iw_IL", "1pt_PT", "1ru_RU", "1vi_VN", "1he_IL", "1th_TH"};

    public LocaleUtils() {
    }

    public static String getLocale() {
        return getLocaleWithPrefix(false);
    }

    public static String getLocaleWithPrefix(boolean withPrefix) {
        try {
            String country = Locale.getDefault().getCountry().toLowerCase();
            String language = Locale.getDefault().getLanguage().toLowerCase();

            for(int i = 0; i < localeNames.length; ++i) {
                // Matching is by substring of the lower-cased entry: the language must appear in
                // it, and entries containing "zh" also need the country. Example: language "zh"
                // with country "tw" matches "zh_TW", and "en" with "gb" still matches "en_US".
                // "zh" with "sg" matches nothing and falls back to the default.
                if (localeNames[i].toLowerCase().contains(language) && (!localeNames[i].toLowerCase().contains("zh") || localeNames[i].toLowerCase().contains(country))) {
                    if (withPrefix) {
                        if (useZeroPrefix) {
                            return zeroPrefixedLocaleNames[i];
                        }

                        return onePrefixedLocaleNames[i];
                    }

                    return localeNames[i];
                }
            }
        } catch (Exception e) {
            // Any exception is logged at warn level, and the default entry is returned.
            ClSdkLog.logException("LocaleUtils", e, "LocaleUtils getLocale");
        }

        if (withPrefix) {
            if (useZeroPrefix) {
                return zeroPrefixedLocaleNames[0];
            } else {
                return onePrefixedLocaleNames[0];
            }
        } else {
            return localeNames[0];
        }
    }

    public static void setUseZeroPrefix(boolean useZeroPrefix) {
        LocaleUtils.useZeroPrefix = useZeroPrefix;
    }
}
