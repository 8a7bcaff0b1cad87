/*
 * Posts device details to the drivers device_details endpoint. It sends the very JSONObject passed
 * to the constructor, so any edits the caller makes to it afterwards appear in the body.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;

import org.json.JSONObject;

public class UpdateDeviceDetailsRequestObject extends RequestObject {

    private final JSONObject deviceDetails;

    public UpdateDeviceDetailsRequestObject(final JSONObject deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    @Override
    public String getUrl() {
        return Constants.getApiUrl() + "/drivers/device_details";
    }

    @Override
    public JSONObject getRequestBody() throws Exception {
        return deviceDetails;
    }
}
