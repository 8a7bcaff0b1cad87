/*
 * Reports an employee's new state on a share trip by posting the current location plus a status
 * derived from the employee.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;
import com.zenlero.driver.models.Employee;
import com.zenlero.driver.models.locations.MyLocations;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverTripStatusUpdateRequestObject extends RequestObject {

    private final String shareTripID;
    private final Employee employee;

    public DriverTripStatusUpdateRequestObject(final String shareTripID, final Employee employee) {
        this.shareTripID = shareTripID;
        this.employee = employee;
    }

    @Override
    public String getUrl() {
        // The path uses the employee's own trip ID together with the share trip ID.
        return Constants.getUpdateEmployeeStatusURL(shareTripID, employee.getTripID());
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        final JSONObject jobj =
                MyLocations.getInstance().getLocationObject();

        // The order of the checks sets priority: no-show wins even if picked is also true, and an
        // employee who is neither is reported as drop.
        if (employee.isNoShow()) {
            jobj.put("status", "no_show");
        } else if (employee.isPicked()) {
            jobj.put("status", "pickup");
        } else {
            jobj.put("status", "drop");
        }

        return jobj;
    }
}
