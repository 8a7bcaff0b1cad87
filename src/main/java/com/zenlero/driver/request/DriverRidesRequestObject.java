/*
 * Request for one page of the driver's rides; Constants.getRidesURL builds the whole URL, paging
 * included, and no JSON body is supplied.
 */
package com.zenlero.driver.request;

import com.android.volley.refactor.RequestObject;
import com.zenlero.driver.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverRidesRequestObject extends RequestObject {

    /**
     * Both paging values pass to the URL builder unchecked, so zero or negative values reach it as
     * given.
     */
    private final int pageNumber;
    private final int perPage;

    public DriverRidesRequestObject(final int pageNumber, final int perPage) {
        this.pageNumber = pageNumber;
        this.perPage = perPage;
    }

    @Override
    public String getUrl() {
        return Constants.getRidesURL(pageNumber, perPage);
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        return null;
    }
}
