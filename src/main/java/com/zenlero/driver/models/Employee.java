/*
 * Models one employee on a trip. It is built either from a trip JSON object or from a name and two
 * ids. The status helpers compare the stored trip status with the status constants.
 */
package com.zenlero.driver.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Employee implements Serializable {

    public static final String MALE = "male";
    public static final String EMPLOYEE_STATUS_PENDING = "pending";
    public static final String EMPLOYEE_STATUS_CANCELLED = "cancelled";
    public static final String EMPLOYEE_STATUS_PICKED = "picked";
    public static final String EMPLOYEE_STATUS_DROPPED = "dropped";
    public static final String EMPLOYEE_STATUS_NO_SHOW = "no_show";
    /**
     * Read from "trip_delay"; it stays 0 when the object is not built from JSON.
     */
    private int tripDelaay;
    /**
     * Holds "trip_status". setStatus and setEmployeeStatus both write it, and getStatus and
     * getEmployeeStatus both read it. The is* checks call equals on it, so they throw
     * NullPointerException until a status is set on objects made by the other constructors.
     */
    private String employeeStatus;
    /**
     * Comes from the "id" key, kept separate from employeeID, which comes from
     * "company_employee_id".
     */
    private String id;
    /**
     * eid of the employee
     */
    private String employeeID;

    private String name;


    private String tripID;

    private String gender;

    public Employee() {
    }

    /**
     * Every key is required: a missing one makes getString or getInt throw JSONException, which
     * aborts the whole parse.
     */
    public Employee(JSONObject employeeObject) throws JSONException {
        this.id = employeeObject.getString("id");
        this.employeeID = employeeObject.getString("company_employee_id");
        this.name = employeeObject.getString("name");
        this.tripID = employeeObject.getString("trip_id");
        this.employeeStatus = employeeObject.getString("trip_status");
        this.gender = employeeObject.getString("gender");
        this.tripDelaay = employeeObject.getInt("trip_delay");
    }


    /**
     * Leaves trip id, gender and status null and the delay at 0.
     */
    public Employee(String name, String id, String eid) {
        this.id = id;
        this.employeeID = eid;
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmployeeID() {
        return this.employeeID;
    }


    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTripID() {
        return this.tripID;
    }

    public void setStatus(String status) {
        this.employeeStatus = status;
    }

    public String getStatus() {
        return this.employeeStatus;
    }

    public String getEmployeeStatus() {
        return employeeStatus;
    }

    public void setEmployeeStatus(String employeeStatus) {
        this.employeeStatus = employeeStatus;
    }

    public boolean isCancelled() {
        return (this.employeeStatus.equals(EMPLOYEE_STATUS_CANCELLED));
    }

    public boolean isPending() {
        return (this.employeeStatus.equals(EMPLOYEE_STATUS_PENDING));
    }

    public boolean isHandled() {
        // True only for picked or dropped. Pending, cancelled and no_show all give false. The
        // non-short-circuit | evaluates both comparisons, but the result is the same as ||.
        return (this.employeeStatus.equals(EMPLOYEE_STATUS_PICKED) | this.employeeStatus.equals(EMPLOYEE_STATUS_DROPPED));
    }

    public boolean isNoShow() {
        return this.employeeStatus.equals(EMPLOYEE_STATUS_NO_SHOW);
    }

    public boolean isPicked() {
        return this.employeeStatus.equals(EMPLOYEE_STATUS_PICKED);
    }

    public boolean isDropped() {
        return this.employeeStatus.equals(EMPLOYEE_STATUS_DROPPED);
    }

    public String getGender() {
        return gender;
    }

    public int getTripDelaay() {
        return tripDelaay;
    }
}
