/*
 * Base for events: the public toLocationList and getlocString forward to the protected methods
 * each subclass implements. getGroupId returns null unless a subclass overrides it.
 */
package com.zenlero.driver.async.events;

import com.veldatec.location.DriverLocation;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class EventBase {

    protected abstract ArrayList<DriverLocation> toLocations() throws JSONException;
    protected abstract String getLocationStriong() throws Exception;

    public ArrayList<DriverLocation> toLocationList() throws JSONException {
        return toLocations();
    }

    public String getlocString() throws Exception
    {
        return getLocationStriong();
    }

    public String getGroupId() {
        return null;
    }
}
