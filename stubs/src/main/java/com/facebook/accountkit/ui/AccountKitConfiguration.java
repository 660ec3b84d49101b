// Stand-in for Account Kit's AccountKitConfiguration (com.facebook.accountkit, discontinued), with
// the setters of the app's build of the SDK: headers, SMS and verify URLs, verify type and title.
package com.facebook.accountkit.ui;

import com.facebook.accountkit.PhoneNumber;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class AccountKitConfiguration implements Serializable {

    HashMap<String, String> headers = new HashMap<>();
    String smsUrl;
    String verifyUrl;
    String checkUrl;
    String loginUrl;
    String smsProvider;
    String verifyType;
    String title;
    boolean directVerify;
    String[] smsWhitelist;
    String defaultCountryCode;
    int themeId;
    PhoneNumber initialPhoneNumber;

    public static class AccountKitConfigurationBuilder {

        private final AccountKitConfiguration configuration = new AccountKitConfiguration();

        public AccountKitConfigurationBuilder setHeaders(Map<String, String> headers) {
            configuration.headers = new HashMap<>(headers);
            return this;
        }

        public AccountKitConfigurationBuilder setSmsUrl(String url) {
            configuration.smsUrl = url;
            return this;
        }

        public AccountKitConfigurationBuilder setVerifyUrl(String url) {
            configuration.verifyUrl = url;
            return this;
        }

        public AccountKitConfigurationBuilder setCheckUrl(String url) {
            configuration.checkUrl = url;
            return this;
        }

        public AccountKitConfigurationBuilder setLoginUrl(String url) {
            configuration.loginUrl = url;
            return this;
        }

        public AccountKitConfigurationBuilder setSmsProvider(String provider) {
            configuration.smsProvider = provider;
            return this;
        }

        public AccountKitConfigurationBuilder setVerifyType(String type) {
            configuration.verifyType = type;
            return this;
        }

        public AccountKitConfigurationBuilder setTitle(String title) {
            configuration.title = title;
            return this;
        }

        public AccountKitConfigurationBuilder setDirectVerify(boolean directVerify) {
            configuration.directVerify = directVerify;
            return this;
        }

        public AccountKitConfigurationBuilder setSMSWhitelist(String[] countryCodes) {
            configuration.smsWhitelist = countryCodes;
            return this;
        }

        public AccountKitConfigurationBuilder setDefaultCountryCode(String countryCodeIso) {
            configuration.defaultCountryCode = countryCodeIso;
            return this;
        }

        /**
         * Only the theme id is kept; Account Kit's builder keeps the UIManager object itself.
         */
        public AccountKitConfigurationBuilder setUIManager(ThemeUIManager uiManager) {
            configuration.themeId = uiManager.getThemeId();
            return this;
        }

        public AccountKitConfigurationBuilder setInitialPhoneNumber(PhoneNumber phoneNumber) {
            configuration.initialPhoneNumber = phoneNumber;
            return this;
        }

        /**
         * Returns the builder's single instance, so setters called after build still change it;
         * Account Kit's build makes a new configuration.
         */
        public AccountKitConfiguration build() {
            return configuration;
        }
    }
}
