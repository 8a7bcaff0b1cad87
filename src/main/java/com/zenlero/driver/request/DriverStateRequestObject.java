/*
 * Sends the driver's state to the status endpoint as a body of the form {"status": state}.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverStateRequestObject extends RequestObject {

    private final String state;

    public DriverStateRequestObject(final String state) {
        this.state = state;
    }

    @Override
    public String getUrl() {
        return Constants.getApiUrl() + "/driver/status";
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        final JSONObject request = new JSONObject();
        // The state goes in as given; with org.json, a null state removes the key and leaves an
        // empty body.
        request.put("status", state);

        return request;
    }
}
