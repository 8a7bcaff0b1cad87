/*
 * Fetches one share trip by appending its ID to the share_trips path. The ID is concatenated as
 * given, so a null ID puts the text null into the path.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTripRequestObject extends RequestObject {

    private final String shareTripId;

    public ShareTripRequestObject(final String shareTripId) {
        this.shareTripId = shareTripId;
    }

    @Override
    public String getUrl() {
        return Constants.getApiUrl() + "/share_trips/" + shareTripId;
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        return null;
    }
}
