/*
 * Login request that posts the driver's mobile number, auth service provider and auth credentials
 * to the login endpoint.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;
import com.zenlero.driver.models.Driver;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestObject extends RequestObject {

    private final Driver driver;

    public LoginRequestObject(final Driver driver) {
        this.driver = driver;
    }

    @Override
    public String getUrl() {
        return Constants.getApiUrl() + "/driver/login";
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        final JSONObject jObject =new JSONObject();
        // Each key takes its Driver getter's value as returned; with org.json, a null value leaves
        // that key out of the body.
        jObject.put("mobile_number", driver.getMobile());
        jObject.put("auth_service_provider", driver.getServiceProvider());
        jObject.put("auth_header", driver.getAuthCredentials());

        return jObject;
    }
}
