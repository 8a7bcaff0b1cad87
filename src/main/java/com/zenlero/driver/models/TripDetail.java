/*
 * Parses one trip summary object from the server into display strings plus a Route of stops. Every
 * key the constructor reads is required, because getString, getBoolean and getJSONArray throw
 * JSONException when a key is missing. Counts, duration and distance are kept as strings rather
 * than numbers. The constants give the trip types, trip statuses and frequency value that the
 * other code compares against.
 */
package com.zenlero.driver.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TripDetail {

    public static final String PICKUP_TRIP = "Pickup";
    public static final String DROPOFF_TRIP = "Dropoff";

    public static final String TRIP_DRIVER_ASSIGNED = "driver_assigned";
    public static final String TRIP_STARTED = "started";
    public static final String TRIP_PICKUP = "pickup";
    public static final String TRIP_COMPLETED = "completed";

    public static final String ADHOC_TRIP = "Adhoc";

    private String boardedCount;
    private String dropoffAddress;
    private String employeesCount;
    private String pickupAddress;
    private String shareTripId;
    private String stopsCount;
    private String tripDistance;
    private String tripDuration;
    private String tripStatus;
    private String tripTime;
    private String tripType;
    private int time_threshold;
    private boolean canStartTrip;

    private String adhocTrip;
    private String ADHOC = "adhoc";


    /**
     * Set once in the constructor; getRoute returns this same Route object to callers.
     */
    private final Route route ;

    public TripDetail(final JSONObject routeObj) throws JSONException {
        pickupAddress = routeObj.getString("start_stop");
        dropoffAddress = routeObj.getString("last_stop");
        tripTime = routeObj.getString("trip_start_time");
        tripType = routeObj.getString("share_trip_type");
        tripStatus = routeObj.getString("status");
        shareTripId = routeObj.getString("id");
        stopsCount = routeObj.getString("total_stops");
        boardedCount = routeObj.getString("total_employees_boarded");
        employeesCount = routeObj.getString("total_employees");
        tripDuration = routeObj.getString("actual_duration");
        tripDistance = routeObj.getString("actual_distance");
        // This line must come after tripType is read, because isPickupTrip uses it; moved earlier,
        // it throws NullPointerException.
        route = new Route(routeObj.getJSONArray("route"), isPickupTrip());
        canStartTrip = routeObj.getBoolean("can_start_trip");
        adhocTrip = routeObj.getString("frequency_type");
    }

    public String getType() {
        return tripType;
    }

    /**
     * The comparison is case-sensitive, so only a frequency_type exactly equal to the lowercase
     * ADHOC field counts as ad hoc.
     */
    public boolean isAdhocTrip() { return adhocTrip.equals(ADHOC); }

    /**
     * Returns true only when share_trip_type equals TRIP_PICKUP exactly, including case; the Route
     * is built with this flag.
     */
    public boolean isPickupTrip() {
        return getType().equals(TRIP_PICKUP);
    }

    public Route getRoute() {
        return route;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public String getTripTime() {
        return tripTime;
    }

    public String getTripType() {
        return tripType;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public String getShareTripId() {
        return shareTripId;
    }

    public String getStopsCount() {
        return stopsCount;
    }

    public String getEmployeesCount() {
        return employeesCount;
    }

    public String getBoardedCount() {
        return boardedCount;
    }

    public String getTripDuration() {
        return tripDuration;
    }

    public String getTripDistance() {
        return tripDistance;
    }

    public int getTime_threshold() {
        return time_threshold;
    }

    /**
     * Taken directly from can_start_trip as sent by the server; nothing here computes it.
     */
    public boolean isCanStartTrip() {
        return canStartTrip;
    }

    public String getAdhocTrip() {
        return adhocTrip;
    }
}
