/*
 * Stands in for com.lamudi.phonefield.Country (android-phone-field, which no registry serves):
 * one entry of PhoneEditText's country spinner, built from libphonenumber's regions.
 */
package com.lamudi.phonefield;

import java.util.Locale;

public class Country {
    private final String code;
    private final int dialCode;

    public Country(String code, int dialCode) {
        this.code = code;
        this.dialCode = dialCode;
    }

    public String getCode() {
        return code;
    }

    public int getDialCode() {
        return dialCode;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%s +%d", new Locale("", code).getDisplayCountry(), dialCode);
    }
}
