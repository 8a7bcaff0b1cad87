/*
 * Pairs a stop with the employees listed for it in one JSON object. The boarded and no-show
 * counters start at zero and change only through their setters.
 */
package com.zenlero.driver.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteLocation implements Serializable {

    private final Stop place;
    private int employeeCount;
    private ArrayList<Employee> employeesList = new ArrayList<Employee>();
    private int boardedCount = 0, nShowCount = 0;

    public RouteLocation(JSONObject routeLocationObject) throws JSONException {
        // The Stop is parsed from the same object, then its id is replaced with the "stop_id"
        // value.
        place = new Stop(routeLocationObject);
        place.setID(routeLocationObject.getString("stop_id"));

        JSONArray employeesArray = routeLocationObject.getJSONArray("employees");
        for (int i = 0; i < employeesArray.length(); i += 1) {
            Employee employee = new Employee(employeesArray.getJSONObject(i));
            this.employeesList.add(employee);
            // Ends equal to the array length, or 0 for an empty array. Unlike getEmployeesSize, it
            // does not follow a list passed to setEmployeesList.
            employeeCount = i + 1;

        }
    }

    public int getBoardedCount() {
        return boardedCount;
    }

    public void setBoardedCount(int boardedCount) {
        this.boardedCount = boardedCount;
    }

    public int getnShowCount() {
        return nShowCount;
    }

    public void setnoShowCount(int nShowCount) {
        this.nShowCount = nShowCount;
    }

    public Stop getPlace() {
        return place;
    }

    public ArrayList<Employee> getEmployeesList() {
        return employeesList;
    }

    public void setEmployeesList(ArrayList<Employee> employeesList) {
        this.employeesList = employeesList;
    }

    public int getEmployeesSize() {
        return this.employeesList.size();
    }

    public int getEmployeeCount() {
        return this.employeeCount;
    }

}
