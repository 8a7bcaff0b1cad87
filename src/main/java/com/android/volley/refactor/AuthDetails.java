/*
 * Holds a digits map and a session cookie string for callers to set and read. The setters store
 * the given references as they are, with no checks or copying.
 */
package com.android.volley.refactor;

import java.util.Map;

public class AuthDetails {

    private Map<String, String> digitsMap;
    public void setDigitsMap(Map<String, String> digitsMap) {
        this.digitsMap = digitsMap;
    }
    public Map<String, String> getDigitsMap() {
        return this.digitsMap;
    }

    private String sessionsCookie;
    public void setSessionsCookie(String sessionsCookie) {
        this.sessionsCookie = sessionsCookie;
    }
    public String getSessionsCookie() {
        return this.sessionsCookie;
    }

}
