/*
 * Process-wide singleton holding the country list and the currently selected country. The
 * constructor fills a built-in list, with a leading CN entry only when AppConfig.useShortInterval
 * is set. It then picks an initial selection by matching a locale string against country marks.
 * loadSupportedCountries can later swap the list contents for entries from the cloud API.
 * getCountries hands out that same list object, so every holder sees the swap. The selection is a
 * separate reference that the swap never updates; isSelectedListed checks whether the list still
 * contains it.
 */
package com.arcsoft.closeli.login.session;

import android.text.TextUtils;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.login.country.CountryEntry;
import com.v2.clhttpclient.api.model.CountryDetail;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.util.ArrayList;
import java.util.Locale;

public class CountryManager {

    /**
     * Created eagerly when the class loads, so the constructor and its locale lookup run once.
     */
    private final static CountryManager instance = new CountryManager();
    private final ArrayList<CountryEntry> countries;
    private CountryEntry selectedCountry;

    private CountryManager() {
        countries = new ArrayList<CountryEntry>();
        // With useShortInterval set, CN comes first and so also becomes the fallback that
        // findCountryByLocale returns when nothing matches.
        if (AppConfig.useShortInterval) {
            countries.add(new CountryEntry("\u4E2D\u56FD\u5927\u9646", 86, "CN"));
        }
        countries.add(new CountryEntry("Australia", 61, "AU"));
        countries.add(new CountryEntry("Canada", 1, "CA"));
        countries.add(new CountryEntry("France", 33, "FR"));
        countries.add(new CountryEntry("Deutschland", 49, "DE"));
        countries.add(new CountryEntry("\u306B\u3063\u307D\u3093\u3053\u304F", 81, "JP"));
        countries.add(new CountryEntry("Malaysia", 60, "MA"));
        countries.add(new CountryEntry("New Zealand", 64, "ZA"));
        countries.add(new CountryEntry("Rep\u00FAblica Portuguesa", 351, "PT"));
        countries.add(new CountryEntry("Italia", 39, "IT"));
        countries.add(new CountryEntry("\uB300\uD55C\uBBFC\uAD6D", 82, "KO"));
        countries.add(new CountryEntry("Republika ng Pilipinas", 63, "PH"));
        countries.add(new CountryEntry("\u0420\u043E\u0441\u0441\u0438\u044F", 7, "RU"));
        countries.add(new CountryEntry("Espa\u00F1a", 34, "ES"));
        countries.add(new CountryEntry("Singapore", 65, "SG"));
        countries.add(new CountryEntry("T\u00FCrkiye Cumhuriyeti", 90, "TR"));
        countries.add(new CountryEntry("\u4E2D\u570B\u53F0\u7063", 886, "TW"));
        countries.add(new CountryEntry("United Kingdom", 44, "GB"));
        countries.add(new CountryEntry("United States of America", 1, "US"));
        countries.add(new CountryEntry("Vi\u1EC7t Nam", 84, "VN"));
        countries.add(new CountryEntry("Indonesia", 62, "ID"));
        countries.add(new CountryEntry("The United Arab Emirates", 971, "ARE"));
        countries.add(new CountryEntry("India", 91, "IN"));
        // Locale.toString() gives a language_COUNTRY string such as "en_US", which
        // findCountryByLocale matches by substring against each mark.
        if (AppConfig.useShortInterval) {
            setSelectedCountry(findCountryByLocale("zh_CN"));
        } else {
            setSelectedCountry(findCountryByLocale(Locale.getDefault().toString()));
        }
    }

    public static CountryManager getInstance() {
        return instance;
    }

    public ArrayList<CountryEntry> getCountries() {
        return countries;
    }

    /**
     * Returns the first country, in list order, whose mark occurs anywhere in localeCode. An empty
     * or null code returns the current selection, which is still null while the constructor runs.
     */
    public CountryEntry findCountryByLocale(String localeCode) {
        if (TextUtils.isEmpty(localeCode)) {
            return selectedCountry;
        }
        for (CountryEntry country : countries) {
            // Matching is case-sensitive, so in practice only the uppercase country part of a
            // locale hits a mark. For "en_US" the walk passes AU, CA and the others until it
            // reaches US; for "zh_CN" the CN entry matches when present.
            if (localeCode.contains(country.getMark())) {
                return country;
            }
        }
        // no match: fall back to the first listed country
        return countries.get(0);
    }

    public void loadSupportedCountries() {
        // The list changes only inside the callback, and only when the result and its country
        // configuration are both non-null.
        CloudApiManager.getInstance().getSupportMobileCountries(new ResultCallback<SupportMobileCountryResult>() {
            @Override
            public void onResult(SupportMobileCountryResult result) {
                if (result != null && result.getCountryConf() != null) {
                    // Clearing and refilling keeps the same list object, so every holder of
                    // getCountries sees the new entries; all built-in entries are dropped.
                    countries.clear();
                    for (CountryDetail clientCountryDetail : result.getCountryConf()) {
                        countries.add(new CountryEntry(clientCountryDetail.getName(),
                                Integer.valueOf(clientCountryDetail.getCode()),
                                clientCountryDetail.getMark()));
                    }
                    Logger.info("CountryManager", "supportCountrys = " + countries.size());
                }
            }
        });
    }

    /**
     * Uses the list's contains, so the answer depends on how CountryEntry defines equality. A
     * selection made before a refill is compared against the newly created entry objects.
     */
    public boolean isSelectedListed() {
        return countries.contains(selectedCountry);
    }

    public void setSelectedCountry(CountryEntry country) {
        this.selectedCountry = country;
    }

    public CountryEntry getSelectedCountry() {
        return selectedCountry;
    }

    /**
     * Requires a selected country; a null selection makes this throw NullPointerException.
     */
    public int getSelectedCountryCode() {
        return selectedCountry.getCodeNumber();
    }
}
