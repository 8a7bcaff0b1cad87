/*
 * Reports that the driver reached a stop: the URL is built from the stop and the share trip ID,
 * and the body is the current location.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;
import com.zenlero.driver.models.Stop;
import com.zenlero.driver.models.locations.MyLocations;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverTripReachedRequestObject extends RequestObject {

    private final Stop place;
    private final String shareTripID;

    public DriverTripReachedRequestObject(final Stop place, final String shareTripID) {
        this.place = place;
        this.shareTripID = shareTripID;
    }

    @Override
    public String getUrl() {
        return Constants.getUpdatePlaceStatusURL(place, shareTripID);
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        // The location is read when the body is requested, not when the object is constructed.
        return MyLocations.getInstance().getLocationObject();
    }
}
