/*
 * Holds the list of countries with a getter only; the list is null when countryConf is missing
 * from the reply.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * Reply of the country list (/support/mobile/country): countryConf lists the countries that
 * accept mobile sign-up.
 */
public class SupportMobileCountryResult {

    List<CountryDetail> countryConf;

    public List<CountryDetail> getCountryConf() {
        return countryConf;
    }
}
