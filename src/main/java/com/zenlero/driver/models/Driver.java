package com.zenlero.driver.models;

import com.digits.sdk.android.DigitsSession;

/**
 * The logged-in driver, saved as Gson JSON by MGPreferences. The Digits session itself is not kept,
 * only the credentials the login call sends.
 */
public class Driver {

    public static final String SERVICE_PROVIDER_DIGITS = "digits";

    private String mobile;
    private String token;
    private String serviceProvider;
    private String authCredentials;

    /**
     * Takes the credentials of a verified phone number from its Digits session.
     */
    public void setDigits(DigitsSession digitsSession) {
        this.serviceProvider = SERVICE_PROVIDER_DIGITS;
        this.authCredentials = digitsSession.getAuthToken();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public String getAuthCredentials() {
        return authCredentials;
    }
}
