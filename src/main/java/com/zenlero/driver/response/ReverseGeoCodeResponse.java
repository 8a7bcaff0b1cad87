/*
 * Reads a geocoding reply and keeps the formatted address of its first result.
 */
package com.zenlero.driver.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeoCodeResponse {
    private static final String OK = "OK";
    private String status;
    private String address;


    public ReverseGeoCodeResponse(JSONObject jsonObject) throws JSONException {
        status = jsonObject.getString("status");
        // The address is set only when status is "OK" and results is non-empty. Otherwise
        // getAddress returns null.
        if (status.equals(OK)) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            if (jsonArray.length() > 0) address = jsonArray.getJSONObject(0).getString("formatted_address");
        }

    }

    public String getAddress() {
        return address;
    }


}
