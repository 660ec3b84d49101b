// Stand-in for Account Kit's PhoneNumber (com.facebook.accountkit, discontinued).
package com.facebook.accountkit;

import java.io.Serializable;

public final class PhoneNumber implements Serializable {

    private final String countryCode;
    private final String phoneNumber;
    private final String countryCodeIso;

    public PhoneNumber(String countryCode, String phoneNumber, String countryCodeIso) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.countryCodeIso = countryCodeIso;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCodeIso() {
        return countryCodeIso;
    }
}
