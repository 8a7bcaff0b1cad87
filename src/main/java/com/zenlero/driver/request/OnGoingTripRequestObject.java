/*
 * Request for the driver's ongoing trip endpoint under the API base URL; getRequestBody returns
 * null, so no JSON body is supplied.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class OnGoingTripRequestObject extends RequestObject {
    @Override
    public String getUrl() {
        return Constants.getApiUrl() + "/driver/ongoing_trip";
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        return null;
    }
}
