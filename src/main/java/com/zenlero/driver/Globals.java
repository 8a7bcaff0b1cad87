/*
 * Lazily created singleton holding driver-app state: the signed-in Driver, the current activity, a
 * share trip id, and flags for service outage, trip progress, map view, location polling and
 * websocket handling. Every member is a plain getter or setter with no validation. The booleans
 * start false and the references start null until something sets them.
 */
package com.zenlero.driver;

import com.zenlero.driver.mg.MGBaseActivity;
import com.zenlero.driver.models.Driver;

public class Globals {

    private static Globals instance;
    /**
     * The Driver model is kept in this field, named user, and getDriver and setDriver read and
     * write it.
     */
    private Driver user;
    private MGBaseActivity currentActivity;
    private boolean serviceDown;
    private String shareTripId;
    private boolean tripInProgressFlag;
    private boolean mapView;
    private boolean locationPlollingStarted;

    public boolean isWebsocketHandled() {
        return isWebsocketHandled;
    }

    public void setWebsocketHandled(boolean websocketHandled) {
        isWebsocketHandled = websocketHandled;
    }
    /**
     * This field is declared after its accessors but is still initialized to false when the object
     * is created.
     */
    private boolean isWebsocketHandled = false;

    /**
     * Creates the instance on the first call. Later calls return that same object, so all callers
     * share these values.
     */
    public static Globals getInstance() {
        if (instance == null)
            instance = new Globals();
        return instance;
    }

    public Driver getDriver() {
        return user;
    }

    public void setDriver(Driver user) {
        this.user = user;
    }

    public MGBaseActivity getCurrentActivity() {
        return this.currentActivity;
    }
  public boolean isServiceDown() {
        return serviceDown;
    }

    public void setServiceDown(boolean serviceDown) {
        this.serviceDown = serviceDown;
    }
  public void setCurrentActivity(MGBaseActivity activity) {
        this.currentActivity = activity;
    }

    public String getshareTripId() {
        return this.shareTripId;
    }
    public void setshareTripId(String shareTripId) {
        this.shareTripId = shareTripId;
    }
    public void setTripInProgressFlag(boolean tripInProgressFlag) {
        this.tripInProgressFlag = tripInProgressFlag;
    }
    public boolean isTripInProgressFlag() {
        return tripInProgressFlag;
    }
    public void setMapView(boolean mapView) {
        this.mapView = mapView;
    }
    public boolean ismapView() {
        return mapView;
    }

    public boolean isLocationPlollingStarted() {
        return locationPlollingStarted;
    }

    public void setLocationPlollingStarted(boolean locationPlollingStarted) {
        this.locationPlollingStarted = locationPlollingStarted;
    }
}
