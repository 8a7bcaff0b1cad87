/*
 * Models one shared trip. The JSON constructor fills it from a live trip payload with fleet,
 * route, counts and times. parseTrip fills it from a history payload with pickup, drop-off and the
 * assigned driver. Each path leaves the other path's fields at their defaults. Status checks
 * compare with string constants, and the employee helpers walk the route's stops. Driver here is
 * the trip Driver model.
 */
package com.zenlero.driver.models;

import com.zenlero.driver.models.trip.Driver;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedTrip implements Serializable {
    public static String TRIP_STATUS_STARTED = "started";
    public static String TRIP_STATUS_DRIVER_ASSIGNED = "driver_assigned";
    private static String ADHOC = "adhoc";
    /**
     * Instance constants. type starts as the pickup value, and isPickupTrip matches it exactly, so
     * every other type, including the drop value, counts as non-pickup.
     */
    private String TRIP_STATUS_PENDING = "pending";
    private String TRIP_TYPE_PICKUP = "pickup";
    private String TRIP_TYPE_DROPOFF = "Drop";
    private String type = TRIP_TYPE_PICKUP;
    private String shareTripID;
    private String status;
    private String pickupPlaceName = "Sample Depot, Central District";
    private Fleet fleet;
    private Stop pickupPlace, dropoffPlace;
    /**
     * Starts as an empty Driver, so getDriverAssigned is non-null before parseTrip runs.
     */
    private Driver driverAssigned = new Driver();
    private ArrayList<Employee> allEmployeesList;
    private String tripStartTime, tripDuration, tripDistance;
    /**
     * Starts empty, and only setRouteLocationsList changes it, so getRoutesCount is 0 until then.
     */
    private ArrayList<RouteLocation> routeLocationsList = new ArrayList<RouteLocation>();
    private Route route;
    private int totalEmployeeboarded, totalEmployees;
    private String adhocTrip;

    public SharedTrip() {

    }

    public SharedTrip(JSONObject tripPayload) throws JSONException {

        this.shareTripID = tripPayload.getString("id");
        this.type = tripPayload.getString("share_trip_type");
        this.status = tripPayload.getString("status");
        this.fleet = new Fleet(tripPayload.getJSONObject("fleet"));
        // type is assigned first because Route calls isPickupTrip to decide which end stop to
        // drop.
        this.route = new Route(tripPayload.getJSONArray("route"), this.isPickupTrip());
        this.totalEmployeeboarded = tripPayload.getInt("total_employees_boarded");
        this.totalEmployees = tripPayload.getInt("total_employees");
        this.tripStartTime = tripPayload.getString("trip_start_time");
        this.tripDuration = tripPayload.getString("actual_duration");
        this.tripDistance = tripPayload.getString("actual_distance");
        // Only this constructor sets adhocTrip, so isAdhoc throws NullPointerException on objects
        // made any other way.
        this.adhocTrip = tripPayload.getString("frequency_type");


    }

    public ArrayList<RouteLocation> getRouteLocationsList() {
        return this.routeLocationsList;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRouteLocationsList(ArrayList<RouteLocation> routeLocationsList) {
        this.routeLocationsList = routeLocationsList;
    }

    /**
     * Leaves status, route, fleet and the counts untouched, so the status and route helpers need
     * the JSON constructor or setStatus first.
     */
    public void parseTrip(JSONObject tripPayload) throws JSONException {

        this.shareTripID = tripPayload.getString("id");
        this.type = tripPayload.getString("share_trip_type");

        this.pickupPlace = new Stop();
        this.pickupPlace.parseTripHistoryDetails(tripPayload.getJSONObject("pickup_details"));

        this.dropoffPlace = new Stop();
        this.dropoffPlace.parseTripHistoryDetails(tripPayload.getJSONObject("drop_off_details"));

        this.driverAssigned = new Driver(tripPayload.getJSONObject("assigned_driver"));
    }

    public boolean isAdhoc() {
        return this.adhocTrip.equals(ADHOC);
    }

    public String getShareTripID() {
        return this.shareTripID;
    }

    public int getRoutesCount() {
        return this.routeLocationsList.size();
    }

    public Fleet getFleet() {
        return this.fleet;
    }

    public void setFleet(Fleet fleet) {
        this.fleet = fleet;
    }

    public String getPickupPlaceName() {
        return this.pickupPlaceName;
    }

    public Driver getDriverAssigned() {
        return this.driverAssigned;
    }

    public String getTripStartTime() {
        return this.tripStartTime;
    }

    public Stop getPickupPlace() {
        return pickupPlace;
    }

    public void setPickupPlace(Stop place) {
        this.pickupPlace = place;
    }

    public void setDropoffPlace(Stop dropoffPlace) {
        this.dropoffPlace = dropoffPlace;
    }

    public Stop getDropoffPlace() {
        return this.dropoffPlace;
    }

    public String getType() {
        return type;
    }

    public boolean isPickupTrip() {
        return this.getType().equals(TRIP_TYPE_PICKUP);
    }

    public String getTripTime() {
        return this.tripStartTime;
    }

    public Stop getStopAt(int groupPosition) {
        return this.route.getStopAt(groupPosition);
    }

    public Route getRoute() {
        return this.route;
    }

    /**
     * These three checks call equals on status, so they throw NullPointerException while it is
     * null.
     */
    public boolean isTripStarted() {

        return this.getStatus().equals(TRIP_STATUS_STARTED);
    }

    public boolean isDriverAssigned() {

        return this.getStatus().equals(TRIP_STATUS_DRIVER_ASSIGNED);
    }

    public boolean isTripPending() {

        return this.getStatus().equals(TRIP_STATUS_PENDING);
    }

    /**
     * Rebuilds the cached list on each call by concatenating each stop's employees in route order.
     * For stops holding 2 and 3 employees, it returns 5.
     */
    public ArrayList<Employee> getListOfEmployees() {
        allEmployeesList = new ArrayList<Employee>();

        for (int i = 0; i < this.getRoute().getNumberOfStops(); i += 1) {
            Stop stop = this.getRoute().getStopAt(i);
            for (int j = 0; j < stop.getNumberOfEmployees(); j += 1) {
                allEmployeesList.add(stop.getEmployeeAt(j));
            }

        }
        return allEmployeesList;
    }

    /**
     * Reads the list cached by the last getListOfEmployees or listOfEmployeesPicked call, and
     * throws NullPointerException if neither has run. Only pending counts as unhandled, so
     * cancelled and no_show pass.
     */
    public boolean checkIfAllEmployeesHandled() {

        for (int i = 0; i < allEmployeesList.size(); i += 1) {
            if (allEmployeesList.get(i).getStatus().equals(Employee.EMPLOYEE_STATUS_PENDING))
                return false;
        }
        return true;
    }

    /**
     * Refreshes the cache first. For statuses picked, dropped, no_show and pending, it returns 2.
     */
    public int listOfEmployeesPicked() {
        getListOfEmployees();
        int pickedCount = 0;

        for (int i = 0; i < allEmployeesList.size(); i += 1) {
            Employee employee = allEmployeesList.get(i);
            if (employee.getStatus().equals(Employee.EMPLOYEE_STATUS_PICKED) | employee.getStatus().equals(Employee.EMPLOYEE_STATUS_DROPPED))
                pickedCount += 1;
        }
        return pickedCount;
    }

    public int getTotalEmployees() {
        return this.totalEmployees;
    }

    /**
     * Server-reported count, separate from the count that listOfEmployeesPicked computes.
     */
    public int getTotalEmployeeboarded() {
        return this.totalEmployeeboarded;
    }

    public String getTripDuration() {
        return tripDuration;
    }

    public String getTripDistance() {
        return tripDistance;
    }

    public String getAdhocTrip() {
        return adhocTrip;
    }
}
