/*
 * Request aimed at the bare API base URL, with no path appended, and with null in place of a JSON
 * body.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutCartrrequestObject extends RequestObject {
    @Override
    public String getUrl() {
        return Constants.getApiUrl();
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        return null;
    }
}
