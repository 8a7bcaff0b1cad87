/*
 * Adapts the app to the location library's ClientContext. It hands over the update source, context
 * and driver token given at construction, names MG-AUTH-TOKEN as the header for both the driver id
 * and the user id, and points uploads at the locations URL. A response counts as successful only
 * for a 2xx status. Each call to getBaseEvents builds a new TripEvents, and each call to getCookie
 * builds a new empty list.
 */
package com.zenlero.driver.context;

import android.content.Context;

import com.zenlero.driver.async.events.TripEvents;
import com.zenlero.driver.constants.Constants;
import com.zenlero.driver.helpers.AppDeviceDetailsHelper;
import com.zenlero.driver.http.HTTPStatusHelper;
import com.zenlero.driver.mg.MGPreferences;
import com.veldatec.location.BaseEvents;
import com.veldatec.location.ClientContext;
import com.veldatec.location.DriverLocation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;

/**
 * The app's settings and driver credentials for the location code. Fixes handed to
 * getBaseEvents() go to TripEvents, which queues them for the locations URL.
 */
public class DriverContext extends ClientContext {

    private static final String AUTH_HEADER = "MG-AUTH-TOKEN";
    private final String updateSource;
    private final Context context;
    private final String driverToken;

    public DriverContext(String updateSource, Context context, String driverToken) {
        this.updateSource = updateSource;
        this.context = context;
        this.driverToken = driverToken;
    }

    @Override
    public String getUpdateSource() {
        return updateSource;
    }

    @Override
    public boolean isSuccessful(HttpResponse response) {
        return HTTPStatusHelper.isSuccessfull(response);
    }

    @Override
    public BaseEvents getBaseEvents() {
        return new TripEvents();
    }

    @Override
    public List<Cookie> getCookie() {
        return new ArrayList<Cookie>();
    }

    @Override
    public int getAppVersion() {
        return AppDeviceDetailsHelper.getInstalledAppVersion(context);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getDriverIDHeader() {
        // getUIDHeaderName returns the same name, so both headers the library may send share one
        // name.
        return AUTH_HEADER;
    }

    @Override
    public String getUIDHeaderName() {
        return AUTH_HEADER;
    }

    @Override
    public String getDriverToken() {
        return driverToken;
    }

    @Override
    public String getDriverID() {
        // Read from preferences on each call, so it follows whichever driver is saved at that
        // moment.
        return MGPreferences.getDriver().getMobile();
    }

    @Override
    public int getTripId() {
        // Returns 0 on every call; no trip id reaches the library from here.
        return 0;
    }

    @Override
    public ArrayList<DriverLocation> getDriverLocation() {
        return new ArrayList<DriverLocation>();
    }

    @Override
    public String getTrackURL() {
        return Constants.getLocationsUrl();
    }
}
