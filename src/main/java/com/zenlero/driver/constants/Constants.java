package com.zenlero.driver.constants;

import com.zenlero.driver.models.Stop;

import java.text.SimpleDateFormat;

/**
 * Date patterns and server addresses. The addresses are read from system properties on every call,
 * so a run can point them at another server; the defaults are the production addresses.
 */
public class Constants {

    /**
     * The pattern of every time the server sends, e.g. "2026-12-17 09:15:00".
     */
    public static final SimpleDateFormat STANDARD_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat MYRIDES_DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Meter and Stop parse this text back with "HH:mm".
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    public static final int ALARM_MANAGER_CODE = 1001;

    public static String getApiUrl() {
        return System.getProperty("cartr.api.url", "https://api.service.example");
    }

    public static String getLocationsUrl() {
        return System.getProperty("cartr.locations.url", "https://drivers.api.fleet.example/locations");
    }

    public static String getGeocodeUrl() {
        return System.getProperty("cartr.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json");
    }

    public static String getWebSocketUrl() {
        return System.getProperty("cartr.websocket.url", "ws://203.0.113.7:8089/wsapp/");
    }

    public static String getRidesURL(int pageNumber, int perPage) {
        return getApiUrl() + "/driver/share_trips?page=" + pageNumber + "&per_page=" + perPage;
    }

    public static String getTripStatusUpdateURL(String shareTripId) {
        return getApiUrl() + "/share_trips/" + shareTripId + "/status";
    }

    public static String getUpdatePlaceStatusURL(Stop place, String shareTripId) {
        return getApiUrl() + "/share_trips/" + shareTripId + "/stops/" + place.getPlaceId() + "/reached";
    }

    public static String getUpdateEmployeeStatusURL(String shareTripId, String tripId) {
        return getApiUrl() + "/share_trips/" + shareTripId + "/trips/" + tripId + "/status";
    }
}
