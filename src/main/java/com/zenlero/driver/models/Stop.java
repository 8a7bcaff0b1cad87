/*
 * Models one stop of a shared trip: its place, schedule, status and the employees picked up or
 * dropped there. The JSON constructor reads a full server stop object and builds an Employee for
 * each entry of its employees array, while the two parse methods fill only a few fields from other
 * payloads. The status checks compare the status string with the constants below, so status must
 * be set before any of them is called. calculateTresholdTime must run before getHour and getMin,
 * which return 0 until then.
 */
package com.zenlero.driver.models;

import com.zenlero.driver.helpers.TimeFromatHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stop implements Serializable {

    /**
     * These are the values the server sends in a stop's status field, and each is-method matches
     * one of them exactly and case-sensitively.
     */
    public static final String STOP_STATUS_CANCELLED = "cancelled";
    public static final String STOP_STATUS_COMPLETED = "completed";
    public static final String STOP_STATUS_NEXT_STOP = "next_stop";
    public static final String STOP_STATUS_PENDING = "pending";
    public static final String STOP_STATUS_REACHED = "reached";

    private String name = "veldaTec";
    private int maleCount;
    private int femaleCount;
    /**
     * Only the JSON constructor fills this list, so a stop built any other way has zero employees
     * and counts as all handled and all dropped.
     */
    private ArrayList<Employee> employeesArray = new ArrayList<Employee>();
    private double latitude;
    private double longitude;
    private String ID;
    private String status;
    private String time;
    private int count;
    private int rowCount;
    private String placeId;
    private String stopCode;
    private String stopTime;
    private String actualReachedTime;
    private int time_threshold;
    private int totalThresoldTime;
    private int hour,min;

    public Stop() {
        // Empty constructor
    }

    public Stop(String name, double lat, double lng) {
        this.name = name;
        this.latitude = lat;
        this.longitude = lng;
    }

    /**
     * Every key read with a get method is required and throws JSONException when absent; only
     * actual_reached_time may be missing or JSON null, which leaves that field null.
     */
    public Stop(JSONObject jStop) throws JSONException {
        this.name = jStop.getString("stop_name");
        this.latitude = jStop.getDouble("lat");
        this.longitude = jStop.getDouble("lng");
        this.placeId = jStop.getString("stop_id");

        this.femaleCount = jStop.getInt("female_count");
        this.maleCount = jStop.getInt("male_count");
        this.status = jStop.getString("status");
        this.stopCode = jStop.getString("code");
        this.stopTime = jStop.getString("schedule_time");

        // This local array shadows the field of the same name; entries go into this.employeesArray
        // in server order, and getEmployeeAt indexes that order.
        JSONArray employeesArray = jStop.getJSONArray("employees");
        for (int i=0; i< employeesArray.length(); i++) {
            final Employee employee = new Employee(employeesArray.getJSONObject(i));
            this.employeesArray.add(employee);
        }
        time_threshold = jStop.getInt("time_threshold");

        if(!jStop.isNull("actual_reached_time")) {
            actualReachedTime = jStop.getString("actual_reached_time");
        }
    }


    /**
     * Overwrites only name and coordinates, leaving status, employees and schedule as they were.
     */
    public void parseSourceLocation(JSONObject place) throws JSONException {
        name = place.getString("name");
        latitude = place.getDouble("lat");
        longitude = place.getDouble("lng");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setID(String id) {
        ID = id;

    }

    public String getID() {
        return ID;

    }

    public void setStatus(String status) {
        this.status = status;

    }

    public String getStatus() {
        return status;

    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return (time);

    }

    /**
     * Sets only the name, taken from pickup_place_name, and the time string; coordinates and
     * status are left unchanged.
     */
    public void parseTripHistoryDetails(JSONObject stop) throws JSONException {
        name = stop.getString("pickup_place_name");
        time = stop.getString("time");
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * Throws NullPointerException if status was never set, as do the other status checks.
     */
    public boolean isPlaceReached() {
        return getStatus().equals(STOP_STATUS_REACHED);
    }

    public int getMaleCount() {
        return maleCount;
    }

    public void setMaleCount(int maleCount) {
        this.maleCount = maleCount;
    }

    public int getFemaleCount() {
        return femaleCount;
    }

    /**
     * Valid positions run from 0 to getNumberOfEmployees() - 1; any other position throws
     * IndexOutOfBoundsException.
     */
    public Employee getEmployeeAt(final int childPosititon) {
        return employeesArray.get(childPosititon);
    }

    public int getNumberOfEmployees() {
        return employeesArray.size();
    }

    public boolean isPending() {
        return getStatus().equals(STOP_STATUS_PENDING);
    }

    public boolean isStopCancelled() {
        return getStatus().equals(STOP_STATUS_CANCELLED);
    }

    public boolean isNextStop() {
        return getStatus().equals(STOP_STATUS_NEXT_STOP);
    }

    /**
     * Returns true when no employee is still pending, including when the list is empty.
     */
    public boolean isAllEmployeesHandled() {
        for (int i=0; i < employeesArray.size(); i++) {
            final Employee employee = employeesArray.get(i);
            if(employee.getStatus().equals("pending")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when no employee is still in the picked state, so a stop with nobody aboard
     * counts as fully dropped.
     */
    public boolean isAllEmployeesDropeed() {
        for (int i=0; i<employeesArray.size(); i++) {
            final Employee employee = employeesArray.get(i);
            if(employee.getStatus().equals("picked")) {
                return false;
            }
        }

        return true;
    }

    public String getStopCode() {
        return stopCode;
    }

    public String getStopTime() {
        return stopTime;
    }

    public int getTime_threshold() {
        return time_threshold;
    }

    public boolean isStopCompleted() {
        return getStatus().equals(STOP_STATUS_COMPLETED);
    }

    public String getActualReachedTime() {
        return actualReachedTime;
    }

    /**
     * Both schedule_time and actual_reached_time must be present. Each is normalised by
     * TimeFromatHelper and read as HH:mm, so both dates fall on the same epoch day and elapsedDays
     * is always 0. For example, scheduled 09:15 and reached 10:40 gives 5,100,000 ms, which yields
     * hour 1 and min 25.
     */
    public void calculateTresholdTime() {

            String scTime = TimeFromatHelper.getParsedTripStartTime(getStopTime());
            String acTime = TimeFromatHelper.getParsedTripStartTime(getActualReachedTime());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "HH:mm");


        try {
            Date acDate = simpleDateFormat.parse(acTime);
            Date scDate = simpleDateFormat.parse(scTime);
            long difference = acDate.getTime() - scDate.getTime();
            int daysInMilli = 1000 * 60 * 60 * 24;
            int hoursInMilli = daysInMilli / 24;
            int minutesInMilli = hoursInMilli / 60;

            int elapsedDays = (int) (difference / daysInMilli);

            int elapsedHours = (int) ((difference - (daysInMilli * elapsedDays)) / hoursInMilli);

            // The int cast applies to the subtraction before the division, and the division
            // truncates toward zero. For reached 07:40 against scheduled 09:15, that is -5,700,000
            // ms, giving hours -1 and minutes -35.
            int elapsedMinutes = (int)(difference - (daysInMilli * elapsedDays) - (hoursInMilli * elapsedHours)) / minutesInMilli;
            // Only the hour's sign is dropped, so the early example stores hour 1 and min -35.
            if(elapsedHours < 0) {
                elapsedHours = -elapsedHours;
            }

            hour = elapsedHours;
            min = elapsedMinutes;

            
        } catch (ParseException e) {
            // If either time fails to parse, hour and min keep their previous values.
            e.printStackTrace();
        }
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }
}
