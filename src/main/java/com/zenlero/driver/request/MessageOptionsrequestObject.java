/*
 * Request object whose URL and body are both null, so it names no endpoint and supplies no body.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageOptionsrequestObject extends RequestObject {
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        return null;
    }
}
