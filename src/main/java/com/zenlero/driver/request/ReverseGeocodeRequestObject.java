package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the geocoder for the address at a point. The point goes into the URL; there is no body.
 */
public class ReverseGeocodeRequestObject extends RequestObject {

    private final double lat;
    private final double lng;

    public ReverseGeocodeRequestObject(final double lat, final double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String getUrl() {
        return Constants.getGeocodeUrl() + "?latlng=" + lat + "," + lng;
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        return null;
    }
}
