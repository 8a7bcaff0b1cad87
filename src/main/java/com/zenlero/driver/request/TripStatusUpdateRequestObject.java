/*
 * Starts or completes a share trip: the URL names the trip, and the body is the current location
 * plus a status chosen from the trip's state.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;
import com.zenlero.driver.meter.Meter;
import com.zenlero.driver.models.SharedTrip;
import com.zenlero.driver.models.locations.MyLocations;

import org.json.JSONException;
import org.json.JSONObject;

public class TripStatusUpdateRequestObject extends RequestObject {

    private final SharedTrip shareTrip;
    private final Meter meterObject;

    public TripStatusUpdateRequestObject(final SharedTrip shareTrip, final Meter meterObject) {
        this.shareTrip = shareTrip;
        this.meterObject = meterObject;
    }

    @Override
    public String getUrl() {
        return Constants.getTripStatusUpdateURL(shareTrip.getShareTripID());
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        final JSONObject jsonObject =
                MyLocations.getInstance().getLocationObject();

        // A trip that is driver-assigned or pending gets start, and a started trip gets complete.
        // In any other state the body carries only the location, with no status.
        if (shareTrip.isDriverAssigned() || shareTrip.isTripPending()) {
            jsonObject.put("status", "start");
        } else if (shareTrip.isTripStarted()){
            jsonObject.put("status", "complete");
            // The meter distance string is scaled by 1000, so "2.5" is sent as 2500.0. A
            // non-numeric string throws NumberFormatException, and a null distance sends 0.
            if(meterObject.getDistance() != null) {
                final float dist = Float.parseFloat(meterObject.getDistance()) * 1000;
                jsonObject.put("distance", dist);
            } else {
                jsonObject.put("distance", 0);
            }
        }

        return jsonObject;
    }
}
